/*
 * Reply of both activity list endpoints: one page of activities plus paging metadata and a class
 * name. All three classes are Serializable, so a reply can be put into a Bundle or Intent.
 */
package cn.alnora.classactivity.data.model;

import java.io.Serializable;
import java.util.List;

public class ActivityListResponse implements Serializable {
    public List<ActivityItem> activityList;
    public PageInfo pageInfo;
    public String commonClassName;

    public static class ActivityItem implements Serializable {
        public String name;
        public Integer id;
        public String imgUrl;
        /**
         * Boxed types are null when the server omits a field, so check them before unboxing.
         */
        public Long startTime;
        public Long endTime;
        public Integer type;
        public String typeName;
        public Integer status;
        public Long publishTime;
        public Integer publishStatus;
    }

    /**
     * Paging metadata for the page held in activityList.
     */
    public static class PageInfo implements Serializable {
        public Integer pageNum;
        public Integer pages;
        public Integer total;
        public Boolean firstPage;
        public Boolean lastPage;
        public Integer size;
    }
}
