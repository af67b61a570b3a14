/*
 * Passes values through unchanged on write and reads columns by asking the JDBC driver for the
 * field's class.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericTypeConverter implements TypeConverter {

  private static final Logger LOGGER = LoggerFactory.getLogger(GenericTypeConverter.class.getName());

  @Override
  public Object toDb(ColumnDetail columnDetail, final Object data) {
    LOGGER.debug("Return same value as it as is {}", data);
    return data;
  }

  @Override
  public Object fromDb(ColumnDetail columnDetail, final ResultSet resultSet) {
    // Delegates to the three-argument overload with the field's own class.
    return fromDb(resultSet, columnDetail.getColumnName(), columnDetail.getColumnType());
  }

  /**
   * Shared by subclasses that wrap a value, which pass the generic argument class instead of the
   * field class. SQLException is logged and rethrown unchecked.
   */
  public Object fromDb(ResultSet rs, String columnName, Class<?> clazz) {
    try {
      return rs.getObject(columnName, clazz);
    } catch (SQLException e) {
      LOGGER.error("Exception occurred while reading from database {}", e.getMessage());
      throw new RuntimeException(e);
    }
  }
}
