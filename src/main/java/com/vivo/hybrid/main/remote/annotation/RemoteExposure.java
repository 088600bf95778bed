/*
 * Runtime-retained class annotation carrying a visibility level that can be read by reflection;
 * classes that give no value get SYSTEM.
 */
package com.vivo.hybrid.main.remote.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface RemoteExposure {
    enum Visibility {
        SYSTEM,
        EXPORTED,
        INTERNAL
    }

    Visibility visibility() default Visibility.SYSTEM;
}
