/*
 * Converts values to and from a PostgreSQL JSON column with a Jackson ObjectMapper. On write, the
 * object is serialized into a PGobject typed "json". On read, the configured column's text is
 * parsed into the configured class, and empty or SQL-null text yields null.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.CheckedFunction2;
import io.vavr.Function1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.postgresql.util.PGobject;

@RequiredArgsConstructor
public class PostgresJsonTypeConverter<T> implements TypeConverter {

  private final ObjectMapper objectMapper;
  private final String columnName;
  private final Class<T> clazz;

  protected static Function1<ObjectMapper, PGobject> buildJsonPg(Object object) {
    CheckedFunction2<Object, ObjectMapper, PGobject> buildJson = PostgresJsonTypeConverter::buildJson;
    // unchecked() lets buildJson's checked exceptions propagate without a throws clause, and
    // applying only the object curries it, leaving the mapper to be supplied later.
    return buildJson.unchecked().apply(object);
  }

  private static PGobject buildJson(Object object, ObjectMapper mapper) throws SQLException,
      JsonProcessingException {
    PGobject jsonObject = new PGobject();
    jsonObject.setType("json");
    jsonObject.setValue(mapper.writeValueAsString(object));

    return jsonObject;
  }

  @Override
  public Object toDb(final ColumnDetail columnDetail, final Object object) {
    return buildJsonPg(object).apply(objectMapper);
  }

  @Override
  public T fromDb(final ColumnDetail columnDetail, final ResultSet resultSet)  {
    try {
      // Reads by the stored columnName; the ColumnDetail argument is not consulted.
      var data = resultSet.getString(columnName);
      if (StringUtils.isNotEmpty(data)) {
        return objectMapper.readValue(data, clazz);
      }
    } catch (IOException | SQLException e) {
      // Wraps read and parse failures so callers get an unchecked exception.
      throw new RuntimeException(e);
    }
    return null;
  }
}
