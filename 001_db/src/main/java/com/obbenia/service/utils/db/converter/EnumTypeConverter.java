/*
 * Stores an enum as its constant name and reads it back by matching that name against the field
 * type's constants.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;

import io.vavr.API;

import java.sql.ResultSet;
import java.util.Arrays;

public class EnumTypeConverter implements TypeConverter {

  @Override
  public Object toDb(ColumnDetail columnDetail, Object value) {
    return ((Enum) value).name();
  }

  @Override
  public Object fromDb(ColumnDetail columnDetail, ResultSet rs) {
    String columnValue = API.unchecked(() -> rs.getString(columnDetail.getColumnName())).get();
    // Scans the constants of the column's type; an unknown name or a null column gives null.
    return Arrays.stream(columnDetail.getColumnType().getEnumConstants())
        .filter(t -> ((Enum<?>) t).name().equals(columnValue))
        .findFirst()
        .orElse(null);
  }
}
