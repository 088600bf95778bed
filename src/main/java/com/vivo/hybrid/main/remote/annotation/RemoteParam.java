/*
 * Runtime-retained parameter annotation that pairs each handler argument with a request key and a
 * numeric paramType. In the handlers shown, 1 goes with String, 2 with int, 3 with boolean, 5 with
 * long and 6 with String[].
 */
package com.vivo.hybrid.main.remote.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.PARAMETER)
public @interface RemoteParam {
    String key() default "";

    int paramType() default 0;

    String name() default "";

    int type() default 0;

    boolean required() default false;
}
