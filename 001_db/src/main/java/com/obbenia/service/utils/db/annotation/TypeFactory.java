/*
 * Runtime field annotation naming a TypeConverterFactory class, with an optional type name
 * defaulting to empty.
 */
package com.obbenia.service.utils.db.annotation;

import com.obbenia.service.utils.db.converter.TypeConverterFactory;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeFactory {

  Class<? extends TypeConverterFactory> value();

  String typeName() default "";
}
