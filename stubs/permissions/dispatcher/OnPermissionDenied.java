/*
 * Stand-in for PermissionsDispatcher's annotation of the same name (library not served here). It only marks the
 * code; the dispatcher class that the library's processor would generate is part of the sources.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value();
}
