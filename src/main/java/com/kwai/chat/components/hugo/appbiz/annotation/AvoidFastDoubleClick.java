/*
 * Marker kept at runtime on methods, carrying the minimum interval between executions, 500
 * milliseconds unless given.
 */
package com.kwai.chat.components.hugo.appbiz.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注的方法在intervalMillis内只执行一次（由AvoidFastDoubleClickAspect在编译期织入）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AvoidFastDoubleClick {
    int intervalMillis() default 500;
}
