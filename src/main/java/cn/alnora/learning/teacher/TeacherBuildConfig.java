/*
 * Build constants for the teacher app: a release build with DEBUG off, no flavor, version code -1
 * and an empty version name.
 */
package cn.alnora.learning.teacher;

public final class TeacherBuildConfig {
  public static final boolean DEBUG = false;
  /**
   * LEGACY_APPLICATION_ID below carries the same value and is deprecated in favour of this field.
   */
  public static final String APPLICATION_ID = "cn.alnora.learning.teacher";
  /**
   * @deprecated Use {@link #APPLICATION_ID} instead
   */
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "cn.alnora.learning.teacher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
