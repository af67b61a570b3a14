/*
 * Builds SQL strings for one table from its TableMetaData: insert, update, select, delete and
 * count. Column and table names are inserted into the text as given, and each named parameter uses
 * the column name as its key, which QueryParameterResolver fills.
 */
package com.obbenia.service.utils.db.builder;

import com.obbenia.service.utils.db.data.ColumnDetail;
import com.obbenia.service.utils.db.data.ColumnMetaData;
import com.obbenia.service.utils.db.data.TableMetaData;
import com.obbenia.service.utils.db.util.QueryParserFunctions;

import io.vavr.collection.List;

import java.util.stream.Collectors;

public final class QueryResolver<T> {

  private final TableMetaData<T> metaData;

  public QueryResolver(final TableMetaData<T> metaData) {
    this.metaData = metaData;
  }

  public String saveQuery() {
    String name = metaData.getTableName();
    List<String> columns = metaData.getColumnMetaDataList()
        .filter(c -> !c.isIdColumn())
        .map(ColumnMetaData::getColumnDetail)
        .map(ColumnDetail::getColumnName);
    // The id column is left out of the insert, and the generated key comes back through RETURNING
    // the id column.
    return String.format("INSERT INTO %s ( %s ) VALUES ( %s ) RETURNING %s", name,
        QueryParserFunctions.COLUMNS.apply(columns), QueryParserFunctions.INSERT_COLUMNS.apply(columns),
        metaData.getIdColumnName());
  }

  public String updateQuery() {
    String name = metaData.getTableName();
    String updateColumns = metaData.getColumnMetaDataList()
        .filter(c -> !c.isIdColumn())
        .map(ColumnMetaData::getColumnDetail)
        .map(ColumnDetail::getColumnName)
        .map((s) -> String.format("%s = :%s", s, s))
        .collect(Collectors.joining(", "));

    // Example: table users, columns name and email, id column id gives "UPDATE users SET name =
    // :name, email = :email WHERE id = :id".
    return String.format("UPDATE %s SET %s WHERE %s = :%s", name, updateColumns,
        metaData.getIdColumnName(), metaData.getIdColumnName());
  }

  /**
   * The column name serves as both the SQL column and the parameter key, so the caller must bind a
   * value under that exact name.
   */
  public String findByQuery(final String columnName) {
    return String.format("SELECT * FROM %s WHERE %s = :%s", metaData.getTableName(), columnName, columnName);
  }

  public String deleteByIdQuery() {
    return String.format("DELETE FROM %s WHERE %s = :%s", metaData.getTableName(),
        metaData.getIdColumnName(), metaData.getIdColumnName());
  }

  /**
   * Same rule as findByQuery: the parameter key equals the column name.
   */
  public String deleteByQuery(final String columnName) {
    return String.format("DELETE FROM %s WHERE %s = :%s", metaData.getTableName(),
        columnName, columnName);
  }

  public String deleteAllQuery() {
    // DELETE rather than TRUNCATE, which reports no row count for deleteAll to return.
    return String.format("DELETE FROM %s", metaData.getTableName());
  }

  public String countQuery() {
    return String.format("select count(*) from %s", metaData.getTableName());
  }
}
