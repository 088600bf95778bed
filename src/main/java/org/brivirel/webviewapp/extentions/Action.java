/*
 * Runtime-retained type annotation naming an action, with an optional list of Parameter entries
 * that defaults to none.
 */
package org.brivirel.webviewapp.extentions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Action {
  String name();

  Parameter[] parameters() default {};
}
