/*
 * An entity that covers each mapping the repository supports: annotated table, id and column
 * names, plain and enum fields, Option and Optional fields, JSON through @Type, and a converter
 * built by a @TypeFactory. Lombok makes it immutable with a builder, and @Jacksonized lets Jackson
 * build it through that builder.
 */
package com.obbenia.service.utils.db;

import com.obbenia.service.utils.db.annotation.Column;
import com.obbenia.service.utils.db.annotation.Id;
import com.obbenia.service.utils.db.annotation.Table;
import com.obbenia.service.utils.db.annotation.Type;
import com.obbenia.service.utils.db.annotation.TypeFactory;
import com.obbenia.service.utils.db.converter.JsonTypeConverter;
import com.obbenia.service.utils.db.converter.PostgresJsonTypeConverter;
import com.obbenia.service.utils.db.converter.TypeConverter;
import com.obbenia.service.utils.db.converter.TypeConverterFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

/**
 * The caller's entity: one column of each kind that the repository maps.
 */
@Value
@Builder(toBuilder = true)
@Jacksonized
@Table(name = "people")
public class Person {
  /**
   * The id column is person_id; tests compare ids read back with ids from save.
   */
  @Id(name = "person_id")
  Long id;
  @Column(name = "full_name")
  String name;
  /**
   * Has no annotation, so the repository falls back to the snake_case name birth_year.
   */
  Integer birthYear;
  Status status;
  Option<String> nickname;
  Optional<String> email;
  @Type(converter = JsonTypeConverter.class)
  Address address;
  @Type(converter = JsonTypeConverter.class, typeName = "java.util.List")
  List<String> tags;
  @Type(converter = JsonTypeConverter.class)
  List<BigDecimal> scores;
  @TypeFactory(HomeConverterFactory.class)
  Address home;

  public enum Status { ACTIVE, RETIRED }

  @Value
  @Builder
  @Jacksonized
  public static class Address {
    String city;
    String street;
  }

  /**
   * Builds the converter the way a caller's factory does: from the ObjectMapper the repository
   * passes in the params.
   */
  public static class HomeConverterFactory implements TypeConverterFactory {
    @Override
    public TypeConverter createConverter(final Map<String, Object> params) {
      // params.get answers a vavr Option, and get() throws if no objectMapper entry is present;
      // the cast assumes the value is an ObjectMapper.
      return new PostgresJsonTypeConverter<>((ObjectMapper) params.get("objectMapper").get(), "home", Address.class);
    }
  }
}
