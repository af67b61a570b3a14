/*
 * Derives table metadata for an entity class by reflection. The table name comes from an
 * annotation lookup or the class name in snake case. Each declared field gets a column name, a
 * Java type, any generic type, and a TypeConverter chosen from annotations or the field's type.
 * The id column is then placed first. The ObjectMapper is added to the params map so that JSON
 * converters and converter factories can reach it while they are being built.
 */
package com.obbenia.service.utils.db.parser;

import static com.obbenia.service.utils.db.util.QueryParserFunctions.GET_COLUMN_NAME;
import static com.obbenia.service.utils.db.util.QueryParserFunctions.GET_ID_COLUMN_NAME;
import static com.obbenia.service.utils.db.util.QueryParserFunctions.TABLE_NAME;
import static com.google.common.base.CaseFormat.LOWER_UNDERSCORE;
import static com.google.common.base.CaseFormat.UPPER_CAMEL;
import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.API.Tuple;
import static io.vavr.API.unchecked;

import com.obbenia.service.utils.db.annotation.Id;
import com.obbenia.service.utils.db.annotation.TypeFactory;
import com.obbenia.service.utils.db.converter.AbstractJsonTypeConverter;
import com.obbenia.service.utils.db.converter.EnumTypeConverter;
import com.obbenia.service.utils.db.converter.GenericTypeConverter;
import com.obbenia.service.utils.db.converter.OptionTypeConverter;
import com.obbenia.service.utils.db.converter.OptionalTypeConverter;
import com.obbenia.service.utils.db.converter.TypeConverter;
import com.obbenia.service.utils.db.data.ColumnDetail;
import com.obbenia.service.utils.db.data.ColumnMetaData;
import com.obbenia.service.utils.db.data.TableMetaData;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.Function1;
import io.vavr.Tuple2;
import io.vavr.collection.Array;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Optional;

public final class MetaDataParser {

  public static <T> TableMetaData<T> parseMetaData(final Class<T> clazz, final ObjectMapper objectMapper, final Map<String, Object> params) {
    // vavr maps are immutable, so put returns a new map with the mapper added and leaves the
    // caller's params unchanged.
    final var paramExtended = params.put("objectMapper", objectMapper);
    // if table name present use it otherwise create table name
    final String tableName = TABLE_NAME.apply(clazz).getOrElse(() -> toUnderScore(clazz.getSimpleName()));
    final var declaredFields = clazz.getDeclaredFields();
    // fetch id column or if not present use column with name id as id column
    final var idColumn = Array.of(declaredFields)
        .filter(f -> f.isAnnotationPresent(Id.class) || f.getName().equals("id"))
        .map(field -> getColumnMetaData(field, GET_ID_COLUMN_NAME, paramExtended))
        .map(c -> c.toBuilder().isIdColumn(true).build())
        .get();

    // Every field is built again with the plain column-name function, and the id field is dropped
    // by name. This keeps it from appearing twice once it is prepended.
    final var columnMetaDataList = Array.of(declaredFields)
        .map(field -> getColumnMetaData(field, GET_COLUMN_NAME, paramExtended))
        .filter(c -> !c.getColumnDetail().getFieldName().equals(idColumn.getColumnDetail().getFieldName()))
        .collect(List.collector());
    return TableMetaData.<T>builder()
        .clazz(clazz)
        .tableName(tableName)
        .columnMetaDataList(columnMetaDataList.prepend(idColumn))
        .objectMapper(objectMapper)
        .build();
  }

  /**
   * For example, OrderItem becomes order_item and a field createdAt becomes created_at.
   */
  private static String toUnderScore(final String input) {
    return UPPER_CAMEL.to(LOWER_UNDERSCORE, input);
  }

  @SuppressWarnings("rawtypes")
  private static ColumnMetaData getColumnMetaData(
      final java.lang.reflect.Field field,
      final Function1<java.lang.reflect.Field, Option<String>> columnNameFunction,
      final Map<String, Object> params) {
    // Falls back to the field name in snake case when the lookup function returns none.
    final String columnName = columnNameFunction.apply(field).getOrElse(() -> toUnderScore(field.getName()));
    final Class<?> columnType = field.getType();
    final Type genericType = field.getGenericType();
    ParameterizedType parameterizedType = null;
    // Stays null for a plain field such as String, and holds the type arguments for one such as
    // Option<String>.
    if (genericType instanceof ParameterizedType) {
      parameterizedType = (ParameterizedType) genericType;
    }
    @SuppressWarnings("unchecked")
    final Tuple2<TypeConverter, String> typeConverter = typeConverter(field, params);
    return ColumnMetaData
        .builder()
        .isIdColumn(false)
        .columnDetail(
            ColumnDetail
                .builder()
                .columnName(columnName)
                .fieldName(field.getName())
                .columnType(columnType)
                .typeName(typeConverter._2)
                .columnParameterizedType(parameterizedType)
                .build())
        .typeConverter(typeConverter._1).build();
  }

  @SuppressWarnings("rawtypes")
  private static Tuple2<TypeConverter, String> typeConverter(final java.lang.reflect.Field field, Map<String, Object> params) {
    // Cases are tried in order and the first match wins. An explicit Type annotation beats
    // TypeFactory, both beat enum, Option and Optional detection, and any other field gets the
    // generic converter. The second element is the type label stored in ColumnDetail.
    return Match(field).of(
        Case($(f -> f.isAnnotationPresent(com.obbenia.service.utils.db.annotation.Type.class)), f -> convertType(f, params)),
        Case($(f -> f.isAnnotationPresent(TypeFactory.class)), f -> convertTypeFactory(f, params)),
        Case($(f -> f.getType().isEnum()), () -> Tuple(new EnumTypeConverter(), "Enum")),
        Case($(f -> Option.class.isAssignableFrom(f.getType())), () -> Tuple(new OptionTypeConverter(), "Option")),
        Case($(f -> Optional.class.isAssignableFrom(f.getType())), () -> Tuple(new OptionalTypeConverter(), "Optional")),
        Case($(), () -> Tuple(new GenericTypeConverter(), "Generic")));
  }

  /**
   * The factory class is built with its public no-arg constructor and then given the params, which
   * carry the ObjectMapper.
   */
  private static Tuple2<TypeConverter, String> convertTypeFactory(final java.lang.reflect.Field field, final Map<String, Object> params) {
    final TypeFactory typeFactory = field.getDeclaredAnnotation(TypeFactory.class);
    return Tuple(newInstance(typeFactory.value()).createConverter(params), typeFactory.typeName());
  }

  @SuppressWarnings("rawtypes")
  private static Tuple2<TypeConverter, String> convertType(final java.lang.reflect.Field field,
                                                           final Map<String, Object> params) {
    final com.obbenia.service.utils.db.annotation.Type type =
        field.getDeclaredAnnotation(com.obbenia.service.utils.db.annotation.Type.class);
    return Tuple(newConverter(type.converter(), params), type.typeName());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static <T extends TypeConverter> T newConverter(final Class<T> converterType, Map<String, Object> params) {
    // JSON converters need the ObjectMapper in their constructor; it comes from the params entry
    // that parseMetaData always adds.
    if (AbstractJsonTypeConverter.class.isAssignableFrom(converterType)) {
      return unchecked(() -> converterType.getConstructor(ObjectMapper.class)
          .newInstance(params.getOrElse("objectMapper", null))).get();
    }
    return newInstance(converterType);
  }

  /**
   * unchecked rethrows reflection failures without wrapping them, so a converter lacking a public
   * no-arg constructor fails while the metadata is parsed.
   */
  @SuppressWarnings({"PMD", "unchecked"})
  private static <T> T newInstance(final Class<T> clazz) {
    return unchecked(() -> clazz.getConstructor().newInstance()).get();
  }
}
