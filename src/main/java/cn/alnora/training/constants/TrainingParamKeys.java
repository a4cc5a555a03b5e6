/*
 * Holds string keys for a tag list, a plan id and listening and speaking tag ids; the last three
 * match TrainingApi query parameter names.
 */
package cn.alnora.training.constants;

public class TrainingParamKeys {
    public static final String TAGS_LIST = "tagsList";
    public static final String PLAN_ID = "planId";
    public static final String LISTENING_TAG_ID = "listeningTagId";
    public static final String SPEAKING_TAG_ID = "speakingTagId";
}
