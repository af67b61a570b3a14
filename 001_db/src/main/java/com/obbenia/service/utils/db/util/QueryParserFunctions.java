package com.obbenia.service.utils.db.util;

import com.obbenia.service.utils.db.annotation.Column;
import com.obbenia.service.utils.db.annotation.Id;
import com.obbenia.service.utils.db.annotation.Table;

import io.vavr.Function1;
import io.vavr.collection.List;
import io.vavr.control.Option;

import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;

/**
 * Names read from the annotations. An empty annotation name counts as unset, so callers fall back
 * to the snake_case name.
 */
public final class QueryParserFunctions {

  public static final Function1<List<String>, String> COLUMNS = columns -> columns.mkString(", ");

  /**
   * Named placeholders for the insert, one :column for each column, so QueryParameterResolver's
   * keys fill them.
   */
  public static final Function1<List<String>, String> INSERT_COLUMNS = columns -> columns.map(c -> ":" + c).mkString(", ");

  public static final Function1<Class<?>, Option<String>> TABLE_NAME = clazz -> Option.of(clazz.getAnnotation(Table.class))
      .map(Table::name)
      .filter(StringUtils::isNotEmpty);

  public static final Function1<Field, Option<String>> GET_COLUMN_NAME = field -> Option.of(field.getAnnotation(Column.class))
      .map(Column::name)
      .filter(StringUtils::isNotEmpty);

  public static final Function1<Field, Option<String>> GET_ID_COLUMN_NAME = field -> Option.of(field.getAnnotation(Id.class))
      .map(Id::name)
      .filter(StringUtils::isNotEmpty);

  private QueryParserFunctions() {
  }
}
