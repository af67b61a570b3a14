/*
 * Chooses the Jackson target type for a JSON column, keeping generic element types for Java and
 * vavr collections and maps.
 */
package com.obbenia.service.utils.db.converter;

import com.obbenia.service.utils.db.data.ColumnDetail;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.API;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsonTypeConverter extends AbstractJsonTypeConverter {

  public JsonTypeConverter(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public JavaType javaType(ColumnDetail columnDetail) {
    ParameterizedType parameterizedType = columnDetail.getColumnParameterizedType();
    // An explicit typeName wins; otherwise the field's canonical class name is used.
    String typeName = API.Option(columnDetail.getTypeName()).filter((s) -> !s.isEmpty()).getOrElse(columnDetail.getColumnType().getCanonicalName());
    // Java and vavr List, Set and Map names build collection or map types from the field's type
    // arguments; any other name uses the field's class. Example: a field List<Address> yields a
    // List type with Address elements.
    return API.Match(typeName).of(API.Case(API.$(List.class.getCanonicalName()), () -> getJavaCollectionType(List.class, parameterizedType)), API.Case(API.$(Set.class.getCanonicalName()), () -> getJavaCollectionType(Set.class, parameterizedType)), API.Case(API.$(Map.class.getCanonicalName()), () -> getJavaMapType(Map.class, parameterizedType)), API.Case(API.$(io.vavr.collection.List.class.getCanonicalName()), () -> getJavaCollectionType(io.vavr.collection.List.class, parameterizedType)), API.Case(API.$(io.vavr.collection.Set.class.getCanonicalName()), () -> getJavaCollectionType(io.vavr.collection.Set.class, parameterizedType)), API.Case(API.$(io.vavr.collection.Map.class.getCanonicalName()), () -> getJavaMapType(io.vavr.collection.Map.class, parameterizedType)), API.Case(API.$(), () -> getObjectMapper().getTypeFactory().constructType(columnDetail.getColumnType())));
  }

  private JavaType getJavaCollectionType(Class<?> clazz, ParameterizedType parameterizedType) {
    // Needs a parameterized field type whose first argument is a plain class; a nested generic
    // such as List<List<String>> fails the cast.
    return getObjectMapper().getTypeFactory().constructCollectionLikeType(clazz, (Class<?>) parameterizedType.getActualTypeArguments()[0]);
  }

  private JavaType getJavaMapType(Class<?> clazz, ParameterizedType parameterizedType) {
    // Argument 0 is the key class and argument 1 the value class.
    return getObjectMapper().getTypeFactory().constructMapLikeType(clazz, (Class<?>) parameterizedType.getActualTypeArguments()[0], (Class<?>) parameterizedType.getActualTypeArguments()[1]);
  }
}
