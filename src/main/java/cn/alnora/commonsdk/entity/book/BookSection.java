/*
 * Serializable data model for a book section, which holds nodes; each node holds groups, and each
 * group holds an optional summary. Group and Node can both be copied with clone. A Group copy is
 * shallow, so its Summary and other references are shared with the original. A Node copy gets a
 * fresh groups list filled with Group copies, so changing a copied node's groups leaves the
 * original's alone. Other lists, such as tagList, stay shared between a node and its copy.
 */
package cn.alnora.commonsdk.entity.book;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BookSection implements Serializable{

    public long id;
    public String name;
    public String url;

    public List<Node> nodeVOS;
    public int sort;

    public BookRole tags;


    public static class Group implements Serializable, Cloneable {
        /**
         * Field-by-field shallow copy from Object.clone; the summary object is shared rather than
         * duplicated, so edits to it show in both copies.
         */
        @NonNull
        @Override
        public Group clone() throws CloneNotSupportedException {
            return (Group) super.clone();
        }
        public long id;
        public String name;
        public String url;
        public String type;
        public int sort;
        public boolean lock;
        public boolean isComplate;
        public Summary summary;

        public String tabType;
        public Double score;
        public Double scoreSum;
        public String groupId;
        public int pass;
        public long updateTime;
        public long startTime;
        public long endTime;
        public int perm;
        public String joinUrl;
        public int required;
        public int partInternalOrder;
    }

    public static class Node implements Serializable, Cloneable {
        public long id;
        public String name;
        public String url;
        public String image;
        public String desc;
        public long duration;
        public int percent;
        public List<Integer> tagList;
        public boolean enroll;
        public String cardId;
        public boolean isSelected;
        public boolean isSemester;
        public int sort;
        public boolean lock;
        public int rank;
        public int perm;

        public List<BookSection.Group> groups;



        public int suggestedDuration;

        public int studyNum;
        public int publishedNum;

        public long updateTime;

        public long startTime;
        public long endTime;
        public String joinNodeUrl;

        public BookRole tags;

        @NonNull
        @Override
        public Node clone() throws CloneNotSupportedException {
            // super.clone first copies every field by reference, including groups, tags and
            // tagList; only groups is replaced below.
            Node node = (Node) super.clone();
            // A null groups list stays null in the copy, and the original's list is only read,
            // never changed.
            if (node.groups != null) {
                node.groups = new ArrayList<>();
                // Iterates this.groups rather than node.groups, because node.groups was just
                // replaced with an empty list.
                for (Group group : this.groups) {
                    node.groups.add(group.clone());
                }
            }
            return node;
        }
    }

    public static class Summary implements Serializable {
        public String type;
        public int tutorialType;
        public int exerciseType;
        public String exerciseId;
        public String examId;
        public String exerciseName;
        public String paperName;
        public int open;
        public String totalScore;
        public String questionNumber;
        public String tutorialId;
        public int fromApp;
        public List<Integer> scoreDetail;
        public String paperId;

    }


}
