/*
 * Absolute endpoint addresses for the class-activity features. The model classes pass each one as
 * the @Url argument of a ClassActivityApi method, so Retrofit uses it in place of any base URL.
 */
package cn.alnora.classactivity.api;

public final class ApiUrls {
    public static final String resourcesListUrl = "https://portal.example/tm/classRoomActivity/resourcesList";
    public static final String publishUrl = "https://portal.example/tm/classRoomActivity/publish";
    public static final String publishedCourseListUrl = "https://portal.example/tm/classRoomActivity/published/classCourseList";
    public static final String listToCourseUrl = "https://portal.example/tm/classRoomActivity/listToClassCourse";
    public static final String pageListUrl = "https://portal.example/tm/classRoomActivity/pageList";
    public static final String enrollUrl = "https://portal.example/tm/classRoomActivity/enroll";
    /**
     * Unlike the other addresses, this one sits under the class course exercise path, and
     * PublishTargetModel fetches it with GET.
     */
    public static final String canPublishCourseListUrl = "https://portal.example/tm/classCourse/exercise/getCanPublishClassCourseList";
}
