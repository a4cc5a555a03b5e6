/*
 * Plain data holder for one entry in a tree of book content; each entry can nest its own child
 * entries and carries tags and score details.
 */
package cn.alnora.commonsdk.entity.book;

import java.util.List;


public class BookChild  {


        public String id;
        public String name;
        public String url;
        public String image;
        public String desc;
        public BookRole tags;
        public List<BookChild> children;
        public String tab_type;
        public String caption;
        public String role;

        public String suggestedDuration;

        public String summary;
        public List<Integer> scoreDetail;
}
