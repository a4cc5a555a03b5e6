/*
 * Serializable, cloneable book unit holding ordered nodes plus enrollment and counting data. clone
 * gives the copy its own nodes list of Node copies, which in turn own copied group lists, while
 * enrollData and tagList are still shared with the original.
 */
package cn.alnora.commonsdk.entity.book;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookUnit implements Serializable, Cloneable {
    @NonNull
    @Override
    public BookUnit clone() throws CloneNotSupportedException {
        BookUnit bookUnit = (BookUnit) super.clone();
        if (bookUnit.nodes != null) {
            bookUnit.nodes = new ArrayList<>();
            for (BookSection.Node node : this.nodes) {
                bookUnit.nodes.add(node.clone());
            }
        }
        return bookUnit;
    }

    public String name;
    public String image;
    public String url;
    public int sort;
    public boolean lock;
    public String cardGroupId;
    public EnrollData enrollData;
    public List<BookSection.Node> nodes;
    public List<Integer> tagList;
    public long duration;
    public int studyNum;
    public int publishedNum;
    public int singleSelectTaskNum;
}
