/*
 * Wraps an object as a PostgreSQL json-typed PGobject by serializing it with Jackson, with the
 * object given first and the ObjectMapper later.
 */
package com.obbenia.service.utils.db.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.API;
import io.vavr.CheckedFunction2;
import io.vavr.Function1;

import java.sql.SQLException;

import org.postgresql.util.PGobject;

public class JsonUtils {

  public static Function1<ObjectMapper, PGobject> buildJsonPg(final Object obj) {
    // Applying obj yields a function of the mapper, and serialization runs only when that is
    // applied, with its checked exceptions rethrown unchecked.
    return API.unchecked((CheckedFunction2<Object, ObjectMapper, PGobject>) JsonUtils::buildJson)
        .apply(obj);
  }

  private static PGobject buildJson(final Object obj, final ObjectMapper mapper)
      throws SQLException, JsonProcessingException {
    PGobject jsonObject = new PGobject();
    jsonObject.setType("json");
    jsonObject.setValue(mapper.writeValueAsString(obj));
    return jsonObject;
  }
}
