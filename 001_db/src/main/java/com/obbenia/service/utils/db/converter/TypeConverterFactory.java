/*
 * Creates a TypeConverter from a map of named parameters.
 */
package com.obbenia.service.utils.db.converter;

import io.vavr.collection.Map;

public interface TypeConverterFactory {

  TypeConverter createConverter(Map<String, Object> params);
}
