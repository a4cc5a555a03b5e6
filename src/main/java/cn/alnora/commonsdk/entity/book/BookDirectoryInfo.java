/*
 * Tutorial directory whose units are BookChild trees, carrying two separate long version numbers.
 */
package cn.alnora.commonsdk.entity.book;

import java.util.List;

public class BookDirectoryInfo {

    public String tutorialId;
    public String tutorialName;
    public String suggestedDuration;

    public List<BookChild> units;

    public long publish_version;
    public long struct_version;

}
