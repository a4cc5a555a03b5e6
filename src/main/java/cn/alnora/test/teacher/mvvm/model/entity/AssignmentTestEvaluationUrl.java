/*
 * Wraps the single url string that getIwriteUrl emits.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

public class AssignmentTestEvaluationUrl {

    public String url;

}
