/*
 * Runtime-retained type annotation whose value groups several Extension2 declarations so one type
 * can carry them all.
 */
package org.brivirel.webviewapp.extentions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Extensions {
  Extension2[] value();
}
