package com.obbenia.service.utils.db.annotation;

import com.obbenia.service.utils.db.converter.TypeConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Picks the TypeConverter class for a field. It is kept at runtime so it can be read by
 * reflection.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Type {

  Class<? extends TypeConverter> converter();

  /**
   * Empty means unset, and JsonTypeConverter then falls back to the field's canonical class name.
   */
  String typeName() default "";
}
