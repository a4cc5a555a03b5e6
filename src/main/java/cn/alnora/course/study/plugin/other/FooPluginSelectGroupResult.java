/*
 * Plain holder pairing a string code with a string result.
 */
package cn.alnora.course.study.plugin.other;

public class FooPluginSelectGroupResult {

    public String code;
    public String result;

}
