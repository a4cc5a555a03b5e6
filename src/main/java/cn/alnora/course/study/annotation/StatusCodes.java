/*
 * Defines two source-only int state codes, none and ready; the annotation is discarded after
 * compilation.
 */
package cn.alnora.course.study.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>ClassName:StatusCodes
 * <p>Description:状态码定义
 */
@Retention(RetentionPolicy.SOURCE)
public @interface StatusCodes {
    int STATE_NONE = 0x0;
    int STATE_READY = 0x1;
}
