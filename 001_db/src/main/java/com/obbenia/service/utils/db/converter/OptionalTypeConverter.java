/*
 * Maps a java.util.Optional field to a nullable column value and back.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;

import java.sql.ResultSet;
import java.util.Optional;

public class OptionalTypeConverter extends GenericTypeConverter {

  @Override
  public Object toDb(ColumnDetail columnDetail, Object columnValue) {
    return ((Optional) columnValue).orElse(null);
  }

  @Override
  public Object fromDb(ColumnDetail columnDetail, ResultSet resultSet) {
    // Reads as the Optional's type argument class; a null column gives Optional.empty().
    return Optional.ofNullable(fromDb(resultSet, columnDetail.getColumnName(),
        (Class<?>) columnDetail.getColumnParameterizedType().getActualTypeArguments()[0]));
  }
}
