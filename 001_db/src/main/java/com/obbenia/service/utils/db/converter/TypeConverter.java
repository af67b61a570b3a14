package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;

import java.sql.ResultSet;

/**
 * Converts one column's value in both directions. QueryParameterResolver uses toDb when it binds
 * parameters.
 */
public interface TypeConverter {

  /**
   * Convert java object type to database value
   *
   * @param columnDetail A column detail mapped from type
   * @param value A incoming parameter
   * @return Database Type
   */
  Object toDb(final ColumnDetail columnDetail, final Object value);

  /**
   * Convert database type to java object value
   *
   * @param columnDetail A column detail mapped from type
   * @param resultSet Resultset from database
   * @return Java object value
   */
  Object fromDb(final ColumnDetail columnDetail, final ResultSet resultSet);
}
