/*
 * Holds constant role id strings, indexed by role; the private constructor prevents instances.
 */
package cn.alnora.commonsdk;

/**
 * Values the app's servers expect from it.
 */
public final class ApiEndpoints {
    /**
     * The role id sent with requests and report pages: [0] for students, [1] for teachers.
     */
    public static final String[] SUBJECT_IDS = {"1", "2"};

    private ApiEndpoints() {
    }
}
