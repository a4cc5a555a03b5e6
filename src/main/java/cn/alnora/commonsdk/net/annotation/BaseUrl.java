/*
 * Declares a method annotation, kept at runtime, that carries one baseUrl string readable through
 * reflection.
 */
package cn.alnora.commonsdk.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 动态切换baseUrl
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
    String baseUrl();
}
