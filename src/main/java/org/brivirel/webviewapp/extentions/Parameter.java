/*
 * Runtime-retained annotation pairing a name with optional string values; Action and Extension2
 * use it as an element type.
 */
package org.brivirel.webviewapp.extentions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Parameter {
  String name();

  String[] values() default {};
}
