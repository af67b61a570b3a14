/*
 * Placed on a configuration class, this annotation imports SecurityConfiguration. It is retained
 * at runtime and inherited, so subclasses of that class also get the import.
 */
package com.obbenia.service.utils.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(SecurityConfiguration.class)
public @interface EnableObbeniaSecurity {
}
