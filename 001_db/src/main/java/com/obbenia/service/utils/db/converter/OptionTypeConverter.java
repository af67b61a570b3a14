/*
 * Maps a vavr Option field to a nullable column value and back.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;

import io.vavr.control.Option;

import java.sql.ResultSet;

public class OptionTypeConverter extends GenericTypeConverter {

  @Override
  public Object toDb(ColumnDetail columnDetail, Object columnValue) {
    return ((Option) columnValue).getOrElse(() -> null);
  }

  @Override
  public Object fromDb(ColumnDetail columnDetail, ResultSet resultSet) {
    // Reads as the Option's type argument class; a null column gives an empty Option.
    return Option.of(fromDb(resultSet, columnDetail.getColumnName(),
        (Class<?>) columnDetail.getColumnParameterizedType().getActualTypeArguments()[0]));
  }
}
