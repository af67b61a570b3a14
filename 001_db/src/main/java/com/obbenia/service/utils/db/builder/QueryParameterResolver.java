/*
 * Turns an entity into named SQL parameters by reading each mapped field reflectively and passing
 * its value through the column's TypeConverter.
 */
package com.obbenia.service.utils.db.builder;

import com.obbenia.service.utils.db.data.ColumnMetaData;
import com.obbenia.service.utils.db.data.TableMetaData;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

public final class QueryParameterResolver {

  private static final Logger LOGGER = LoggerFactory.getLogger(QueryParameterResolver.class.getName());

  public static <T> MapSqlParameterSource queryParams(final TableMetaData<T> metadata, final T entity) {
    MapSqlParameterSource mapSqlParameterSource = new MapSqlParameterSource();
    // The id column is skipped, and keys are column names, matching the named placeholders written
    // by QueryResolver's insert and update statements.
    metadata.getColumnMetaDataList()
        .filter(tColumnMetaData -> !tColumnMetaData.isIdColumn())
        .forEach(field -> mapSqlParameterSource.addValue(field.getColumnDetail().getColumnName(), readValue(field, entity)));
    LOGGER.debug("Generated input map {}", mapSqlParameterSource);
    return mapSqlParameterSource;
  }

  public static Object readValue(final ColumnMetaData field, final Object entity) {
    try {
      // Looks only at fields declared on the entity's runtime class itself; a field inherited from
      // a superclass is not found and fails as NoSuchFieldException, rethrown as RuntimeException.
      Field declaredField = entity.getClass().getDeclaredField(field.getColumnDetail().getFieldName());
      declaredField.setAccessible(true);
      Object value = declaredField.get(entity);
      LOGGER.debug("Value from object {}", value);
      // The raw field value is handed to the column's converter, so the database sees its toDb
      // output.
      return field.getTypeConverter().toDb(field.getColumnDetail(), value);
    } catch (IllegalAccessException | NoSuchFieldException e) {
      LOGGER.error("Error occurred during read value from object {}", e.getMessage());
      throw new RuntimeException(e);
    }
  }
}
