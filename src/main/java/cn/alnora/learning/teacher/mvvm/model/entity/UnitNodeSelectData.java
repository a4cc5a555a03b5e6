/*
 * Holds book units with total and selected task counts, and supports a copy whose unit list is
 * cloned entry by entry.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import androidx.annotation.NonNull;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.ArrayList;
import java.util.List;

public class UnitNodeSelectData implements Cloneable {

    public List<BookUnit> bookUnitList;

    public int totalTaskNum;

    public int totalSelectTaskNum;

    @NonNull
    @Override
    public UnitNodeSelectData clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the list is replaced with a new one holding a
        // clone of each BookUnit; the loop still reads the original list through this. A null list
        // stays null.
        UnitNodeSelectData data = (UnitNodeSelectData) super.clone();
        if (data.bookUnitList != null) {
            data.bookUnitList = new ArrayList<>();
            for(BookUnit bookUnit: bookUnitList) {
                data.bookUnitList.add(bookUnit.clone());
            }
        }
        return data;
    }
}
