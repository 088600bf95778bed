package org.brivirel.webviewapp.extentions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime for reflection and placed on types. Gives the extension name plus actions,
 * scopes, extra actions, permissions, parameters and results, all empty by default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Extension2 {
  String name();

  Parameter[] actions() default {};

  String[] scopes() default {};

  Parameter[] extraActions() default {};

  String[] permissions() default {};

  Parameter[] parameters() default {};

  Parameter[] results() default {};
}
