/*
 * Returns a copy of an entity with its id field set, by round-tripping the entity through Jackson.
 * The entity becomes a JSON tree, the id field is overwritten, and the tree is read back into the
 * table's class.
 */
package com.obbenia.service.utils.db.mapper;

import com.obbenia.service.utils.db.data.TableMetaData;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JdbcDaoUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(JdbcDaoUtils.class);

  private JdbcDaoUtils() {
  }

  public static <T, S extends T> T updateID(final Object idValue, final TableMetaData<S> tableMetaData, final S entity) {
    try {
      ObjectMapper objectMapper = tableMetaData.getObjectMapper();
      final ObjectNode jsonNode = objectMapper.valueToTree(entity);
      // The id is written as text, so Jackson must coerce it back to the field's declared type;
      // get() throws when no id column is recorded.
      jsonNode.put(tableMetaData.getIdColumn().get().getColumnDetail().getFieldName(), String.valueOf(idValue));
      return objectMapper.readValue(objectMapper.writeValueAsString(jsonNode), tableMetaData.getClazz());
    } catch (IOException e) {
      LOGGER.error("Conversion from json string to objects failed {}", e.getMessage());
      // The checked IOException is logged and rethrown unchecked, so callers need no handling.
      throw new RuntimeException(e);
    }
  }
}
