/*
 * Field names used as keys in request bodies built by the view models. For example, classId is the
 * key for class actions, and sex, nickName, phone, email and imgUrl are the keys for single-field
 * profile updates.
 */
package cn.alnora.my.constants;

public class ModifyParamKeys {
    /**
     * 通用关键字
     */
    public static final String TYPE_KEY = "type";
    public static final String VALUE_KEY = "value";
    public static final String FEEDBACK_KEY = "feedback";
    public static final String CONTACT_KEY = "contact";
    public static final String IMAGES_KEY = "images";
    public static final String STUDENT_ID_KEY ="studentId";
    public static final String SCHOOL_ID_KEY ="schoolId";
    public static final String ASSIGNMENT_ID_KEY ="assignmentId";
    public static final String NICK_NAME_KEY = "nickName";
    public static final String IMG_URL_KEY = "imgUrl";
    public static final String EMAIL_KEY = "email";
    public static final String PHONE_KEY = "phone";
    public static final String SEX_KEY = "sex";
    public static final String CLASS_ID_KEY = "classId";
    /**
     * Unbind requests put their value under classId, not this key, even when the value is named
     * code.
     */
    public static final String CLASS_CODE_KEY = "classCode";
}
