/*
 * Declares a method annotation, kept at runtime, that holds two path strings, teacherPtah and
 * studentPtah, readable through reflection.
 */
package cn.alnora.commonsdk.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据角色来切换路径
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RolePaths {
    String teacherPtah();
    String studentPtah();
}
