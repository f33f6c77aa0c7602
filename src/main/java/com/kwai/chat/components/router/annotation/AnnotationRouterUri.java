/*
 * Route marker with CLASS retention, so it cannot be read by reflection at run time. Routes reach
 * the handler only through the generated table.
 */
package com.kwai.chat.components.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an Activity as the target of a route under the root handler's scheme and host; the route
 * table in router.generated.AnnotationRouterUriInit lists each marked class.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AnnotationRouterUri {
    String path();
}
