/*
 * Reply of the resources list endpoint: resource items, each with an id, an image, task and
 * courseware references, and a selection flag.
 */
package cn.alnora.classactivity.data.model;

import java.io.Serializable;
import java.util.List;

public class ResourceListResponse implements Serializable {
    public List<ResourceItem> activityResourceList;

    public static class ResourceItem implements Serializable {
        public String name;
        public Integer id;
        public String imgUrl;
        public String taskId;
        public String taskName;
        public String courseWareId;
        /**
         * Primitive, so it is false when the reply omits it.
         */
        public boolean selected;
    }
}
