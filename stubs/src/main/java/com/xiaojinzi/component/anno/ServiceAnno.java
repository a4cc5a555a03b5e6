/*
 * Stand-in for the component router (served by no registry here), written from the app's calls:
 * marks a class as the provider of the service interface(s) in value (the app writes a single
 * class, which Java accepts for a Class[] element). singleTon: one shared instance, or a new
 * instance per ServiceManager.get. The services themselves are read from the generated
 * *ServiceGenerated tables; the annotation is kept at run time so that a test can compare the two.
 */
package com.xiaojinzi.component.anno;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceAnno {
    Class<?>[] value();

    boolean singleTon() default true;
}
