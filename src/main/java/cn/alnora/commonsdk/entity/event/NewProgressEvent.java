/*
 * Event wrapping one BookUnit, stored by reference in bean.
 */
package cn.alnora.commonsdk.entity.event;

import cn.alnora.commonsdk.entity.book.BookUnit;

public class NewProgressEvent {
    public BookUnit bean;
    public NewProgressEvent(BookUnit bookUnit) {
        this.bean = bookUnit;
    }
}
