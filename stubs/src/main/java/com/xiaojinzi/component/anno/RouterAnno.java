/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * marks an activity as the target of a route "host/path". The routes themselves are read from the
 * generated *RouterGenerated tables; the annotation is kept at run time so that a test can compare
 * the two.
 */
package com.xiaojinzi.component.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouterAnno {
    String path();

    String desc() default "";
}
