/*
 * Build constants for a release build: debug is off, the application id is fixed, the flavor and
 * version name are empty, and the version code is -1.
 */
package cn.alnora.my;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.alnora.my";
  /**
   * @deprecated Same value as {@link #APPLICATION_ID}.
   */
  @Deprecated
  public static final String APPLICATION_ID_LEGACY = "cn.alnora.my";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
