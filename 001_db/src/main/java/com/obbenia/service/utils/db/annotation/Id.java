/*
 * Declares a second field-level marker, shaped like Column, with an optional name string that can
 * be read through reflection at runtime.
 */
package com.obbenia.service.utils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {

    String name() default "";
}
