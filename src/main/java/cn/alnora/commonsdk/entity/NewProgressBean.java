package cn.alnora.commonsdk.entity;

import java.io.Serializable;
import java.util.HashMap;

public class NewProgressBean implements Serializable {

    /**
     * taskProgress : {"test03-01":{"itemSHashMap":{"Resource_Discuss@6.45!":{"lock":0},"Resource_Discuss@6.46!":{"lock":1}}}}
     * lock : 0
     */

    public int lock;
    public HashMap<String, NewTaskBean> taskProgress;

    /**
     * Java serialization of NewProgressBean includes taskProgress, so NewTaskBean
     * and ItemS are Serializable.
     */
    public static class NewTaskBean implements Serializable {
        public HashMap<String, ItemS> itemSHashMap;
    }
    public static class ItemS implements Serializable {
        public int lock;
    }
}
