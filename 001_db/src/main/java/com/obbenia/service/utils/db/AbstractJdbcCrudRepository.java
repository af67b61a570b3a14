/*
 * Provides CRUD operations over one table by combining metadata parsed from an entity class, SQL
 * strings from QueryResolver, parameter maps from QueryParameterResolver and a GenericRowMapper.
 * All of these are built once in the constructor from the same TableMetaData and shared by every
 * method. save, update, both delete overloads and deleteAll run their statement on jdbcTemplate as
 * soon as they are called and wrap the outcome in Mono.just. Reads go through findListOfRecords,
 * which defers the query until subscription and streams the returned list as a Flux.
 */
package com.obbenia.service.utils.db;

import com.obbenia.service.utils.db.builder.QueryParameterResolver;
import com.obbenia.service.utils.db.builder.QueryResolver;
import com.obbenia.service.utils.db.data.TableMetaData;
import com.obbenia.service.utils.db.mapper.GenericRowMapper;
import com.obbenia.service.utils.db.mapper.JdbcDaoUtils;
import com.obbenia.service.utils.db.parser.MetaDataParser;
import com.obbenia.service.utils.db.query.BeanQueryBuilder;
import com.obbenia.service.utils.db.query.BeanRestrictions;
import com.obbenia.service.utils.db.query.Query;
import com.obbenia.service.utils.db.query.SqlQueryBuilder;
import com.obbenia.service.utils.db.query.SqlRestrictions;
import com.obbenia.service.utils.db.util.DBResolver;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.API;
import io.vavr.collection.Map;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public abstract class AbstractJdbcCrudRepository<T, ID extends Serializable> implements CrudRepository<T, ID> {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractJdbcCrudRepository.class.getName());

  private final NamedParameterJdbcOperations jdbcTemplate;

  /**
   * Single source for table name, id column and column list; the resolver and row mapper are built
   * from this same instance so their SQL and mapping agree.
   */
  private final TableMetaData<T> metaData;

  private final GenericRowMapper<T> rowMapper;

  private final QueryResolver<T> queryResolver;

  protected AbstractJdbcCrudRepository(final NamedParameterJdbcOperations jdbcTemplate,
      final Class<T> clazz,
      final ObjectMapper objectMapper,
      final Map<String, Object> params) {
    this.jdbcTemplate = jdbcTemplate;
    this.metaData = MetaDataParser.parseMetaData(clazz, objectMapper, params);
    this.queryResolver = new QueryResolver<>(metaData);
    this.rowMapper = new GenericRowMapper<>(this.metaData);
    // Runs after metadata, resolver and row mapper are assigned, so it sees the fully parsed
    // metadata.
    DBResolver.assertTableAndColumns(metaData, jdbcTemplate);
  }

  protected AbstractJdbcCrudRepository(final NamedParameterJdbcOperations jdbcTemplate,
      final Class<T> clazz,
      final ObjectMapper objectMapper) {
    this(jdbcTemplate, clazz, objectMapper, API.Map());
  }

  public BeanQueryBuilder<T> queryBuilder() {
    return BeanQueryBuilder.of(metaData);
  }

  public SqlQueryBuilder<T> sqlQueryBuilder() {
    return SqlQueryBuilder.ofTable(metaData.getTableName(), rowMapper);
  }

  public SqlRestrictions toSqlRestriction(BeanRestrictions restrictions) {
    return queryBuilder().toSqlRestrictions(restrictions);
  }

  @Override
  public Mono<T> save(final T entity) {
    // The insert returns one row holding the generated id, because saveQuery ends in RETURNING on
    // the id column; the value is looked up under the id column name.
    Object idValue = jdbcTemplate.queryForMap(queryResolver.saveQuery(), QueryParameterResolver.queryParams(metaData, entity))
        .get(metaData.getIdColumnName());
    // JdbcDaoUtils.updateID gets the generated id and the entity, and its result is emitted.
    return Mono.just(JdbcDaoUtils.updateID(idValue, metaData, entity));
  }

  @Override
  public Mono<T> update(T entity) {
    // updateQuery names the id placeholder after the id column, so the id value is added under
    // that same key. It is read through the column's converter like the other values. The row
    // count is not checked; the given entity is emitted as is.
    jdbcTemplate.update(queryResolver.updateQuery(), QueryParameterResolver.queryParams(metaData, entity)
        .addValue(metaData.getIdColumnName(),
            metaData.getIdColumn().map(c -> QueryParameterResolver.readValue(c, entity)).get()));
    return Mono.just(entity);
  }

  @Override
  public Mono<T> findOne(final ID id) {
    // Matches on the id field name, not the column name. With no matching row the Mono completes
    // empty.
    return findUniqueRecord(queryBuilder()
        .add(BeanRestrictions.equal(metaData.getIdColumn().get().getColumnDetail().getFieldName(), id))
        .build());
  }

  @Override
  public Mono<Boolean> exists(final ID id) {
    // A found row maps to true and an empty result to false, so the Mono always emits a value.
    return findOne(id).map(Objects::nonNull).switchIfEmpty(Mono.just(false));
  }

  @Override
  public Flux<T> findAll() {
    return findListOfRecords(queryBuilder().build());
  }

  @Override
  public Flux<T> findAll(final Iterable<ID> ids) {
    return findListOfRecords(queryBuilder()
        .add(BeanRestrictions.in(metaData.getIdColumn().get().getColumnDetail().getFieldName(), ids))
        .build());
  }

  @Override
  public Mono<Long> count() {
    // Builds the statement directly and reads the first column as a long; API.unchecked lets the
    // SQLException from getLong escape without a checked declaration.
    return findUniqueRecord(SqlQueryBuilder.<Long>of("select count(1) from " + metaData.getTableName(),
        (rs, idx) -> API.unchecked(() -> rs.getLong(1)).get()).build());
  }

  @Override
  public Mono<Boolean> delete(final ID id) {
    // The parameter key is the id column name, matching the placeholder in deleteByIdQuery. Emits
    // true when at least one row was removed.
    int updatedRows = jdbcTemplate.update(queryResolver.deleteByIdQuery(), API.Map(metaData.getIdColumnName(), id).toJavaMap());
    LOGGER.debug("{} number of rows deleted", updatedRows);
    return Mono.just(updatedRows > 0);
  }

  @Override
  @SuppressWarnings("unchecked")
  public Mono<Boolean> delete(final T entity) {
    // The id is read through the column's type converter, so the cast only holds when that
    // converter returns a value of type ID.
    return delete((ID) metaData.getIdColumn().map(c -> QueryParameterResolver.readValue(c, entity)).get());
  }

  @Override
  public Mono<Integer> deleteAll() {
    int updatedRows = jdbcTemplate.update(queryResolver.deleteAllQuery(), new MapSqlParameterSource());
    LOGGER.debug("{} number of rows deleted", updatedRows);
    return Mono.just(updatedRows);
  }

  protected <R> Mono<R> findUniqueRecord(Query<R> query) {
    // Takes the first mapped row; further rows are ignored.
    return findListOfRecords(query).next();
  }

  protected <R> Flux<R> findListOfRecords(Query<R> query) {
    LOGGER.debug("Query executed - {}", query);
    // The query runs inside the supplier, so nothing touches the database until subscription; the
    // resulting list is then flattened into single elements.
    return withJdbcScheduler(() -> jdbcTemplate.query(query.getQueryString(),
        query.toParamMap().toJavaMap(), query.getRowMapper()))
        .flatMapIterable(Function.identity());
  }

  protected <U> Mono<U> withJdbcScheduler(final Supplier<U> supplier) {
    return Mono.fromSupplier(supplier);
  }
}
