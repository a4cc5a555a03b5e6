/*
 * Serializable tutorial directory: a tutorial's name and id plus its list of units.
 */
package cn.alnora.commonsdk.entity.book;

import java.io.Serializable;
import java.util.List;

public class BookDirectory implements Serializable {

    public String tutorialName;
    public String tutorialId;
    public List<BookUnit> units;
}
