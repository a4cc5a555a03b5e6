/*
 * Holds the user's tag ids and derives a static permission type shared by all instances from
 * whether two given tag ids are present.
 */
package cn.alnora.commonsdk.entity;

import java.util.List;

public class UserTagPermission {


    public List<Integer> tagList;

    //0默认 1仅满足第一个标签 2仅满足第二个标签 3同时满足
    public static volatile Integer permissionType;

    public UserTagPermission() {
    }

    /**
     * Each call overwrites the shared static value, so the last call wins; e.g. tagList [5, 9]
     * with essay 5 and speech 7 gives 1, and a null or empty list gives 0.
     */
    public void refreshPermissionType(Integer tagIdEssay, Integer tagIdSpeech) {

        if (null == tagList || tagList.size() == 0) {
            permissionType = 0;
            return;
        }
        if (tagList.contains(tagIdEssay) && tagList.contains(tagIdSpeech)) {
            permissionType = 3;
        } else if (tagList.contains(tagIdEssay)) {
            permissionType = 1;
        } else if (tagList.contains(tagIdSpeech)) {
            permissionType = 2;
        } else {
            permissionType = 0;
        }

    }
}
