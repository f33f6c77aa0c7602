package com.kwai.chat.components.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an Activity as the target of a route; the route table in
 * router.generated.AnnotationRouterUriInit lists each marked class. Empty scheme and host stand
 * for the root handler's defaults; a route that is not exported refuses external requests.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AnnotationRouterUri {
    String scheme() default "";

    String host() default "";

    String path();

    boolean exported() default false;
}
