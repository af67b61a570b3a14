/*
 * Converts values to and from JSON columns with a shared Jackson ObjectMapper. Writing delegates
 * to JsonUtils.buildJsonPg, and reading parses the column text into the type chosen by the
 * subclass's javaType.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;
import com.obbenia.service.utils.db.util.JsonUtils;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractJsonTypeConverter implements TypeConverter {

  private ObjectMapper objectMapper;

  public AbstractJsonTypeConverter(ObjectMapper objectMapper) {
    this.objectMapper = objectMapper;
  }

  @Override
  public Object toDb(ColumnDetail columnDetail, Object value) {
    return JsonUtils.buildJsonPg(value).apply(objectMapper);
  }

  abstract public JavaType javaType(ColumnDetail columnDetail);

  @Override
  public Object fromDb(ColumnDetail columnDetail, ResultSet resultSet) {
    try {
      String data = resultSet.getString(columnDetail.getColumnName());
      // A null or empty column string yields null without calling Jackson.
      if (StringUtils.isEmpty(data)) {
        return null;
      }
      // Jackson and SQL failures are rethrown unchecked.
      return objectMapper.readValue(data, javaType(columnDetail));
    } catch (IOException | SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public ObjectMapper getObjectMapper() {
    return objectMapper;
  }
}
