/*
 * Builds queries for an entity in terms of its Java field names rather than column names.
 * Bean-level restrictions are translated into SQL restrictions through the table metadata and
 * passed to a wrapped SqlQueryBuilder. Each add or or returns a new BeanQueryBuilder around
 * whatever queryBuilder.add returns, sharing the same metadata, and build delegates to the wrapped
 * builder.
 */
package com.obbenia.service.utils.db.query;

import com.obbenia.service.utils.db.data.TableMetaData;
import com.obbenia.service.utils.db.mapper.GenericRowMapper;
import com.obbenia.service.utils.db.parser.MetaDataParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.API;
import io.vavr.collection.Map;

public class BeanQueryBuilder<T> {

  private TableMetaData<T> tableMetaData;

  private SqlQueryBuilder<T> queryBuilder;

  private BeanQueryBuilder(final TableMetaData<T> tableMetaData) {
    this.tableMetaData = tableMetaData;
    // Starts a query on the metadata's table name, with rows mapped back through the same
    // metadata.
    this.queryBuilder = SqlQueryBuilder.<T>ofTable(tableMetaData.getTableName(), new GenericRowMapper<>(tableMetaData));
  }

  public BeanQueryBuilder(final TableMetaData<T> tableMetaData, final SqlQueryBuilder<T> queryBuilder) {
    this.tableMetaData = tableMetaData;
    this.queryBuilder = queryBuilder;
  }

  public static <T> BeanQueryBuilder<T> of(final Class<T> clazz, final ObjectMapper objectMapper) {
    return of(clazz, objectMapper, API.Map());
  }

  public static <T> BeanQueryBuilder<T> of(final Class<T> clazz, final ObjectMapper objectMapper, Map<String, Object> params) {
    return of(MetaDataParser.parseMetaData(clazz, objectMapper, params));
  }

  public static <T> BeanQueryBuilder<T> of(final TableMetaData<T> tableMetaData) {
    return new BeanQueryBuilder<>(tableMetaData);
  }

  public BeanQueryBuilder<T> add(final SqlRestrictions restriction) {
    return new BeanQueryBuilder<>(tableMetaData, queryBuilder.add(restriction));
  }

  public BeanQueryBuilder<T> add(final BeanRestrictions restriction) {
    return add(toSqlRestrictions(restriction));
  }

  /**
   * Both restrictions are translated first, then joined into one OR condition.
   */
  public BeanQueryBuilder<T> or(final BeanRestrictions beanRestrictionsOne, final BeanRestrictions beanRestrictionsTwo) {
    return add(SqlRestrictions.or(toSqlRestrictions(beanRestrictionsOne), toSqlRestrictions(beanRestrictionsTwo)));
  }

  public SqlRestrictions toSqlRestrictions(final BeanRestrictions beanRestrictions) {
    return toSqlRestrictions(beanRestrictions, tableMetaData);
  }

  public static SqlRestrictions toSqlRestrictions(final BeanRestrictions beanRestriction, final TableMetaData<?> tableMetaData) {
    // The format arguments are the field's column name followed by each parameter name in order.
    // For between on price, that gives the price column, then price_from, then price_to. get()
    // fails for a field name the metadata does not know.
    final Object[] paramArray = beanRestriction
        .getParams()
        .map(ParamAndValue::getParamName)
        .prepend(tableMetaData.getColumnData(beanRestriction.getFieldName()).get().getColumnDetail().getColumnName())
        .toJavaArray();
    // Parameter names stay as generated from the field name; only the column placeholder is mapped
    // to the database name.
    final String queryString = String.format(beanRestriction.getConditionFormat(), paramArray);
    return SqlRestrictions.of(queryString, beanRestriction.getParams());
  }

  public Query<T> build() {
    return queryBuilder.build();
  }
}
