/*
 * Checks a table against its metadata by reading the column names of a SELECT * on the named table
 * and throwing a RuntimeException at the first one with no entry in the metadata list, ignoring
 * case. Only table columns are matched against the list, not the reverse. Checked SQLExceptions
 * from metadata calls are wrapped as unchecked so the stream lambdas can use them.
 */
package com.obbenia.service.utils.db.util;

import com.obbenia.service.utils.db.data.ColumnMetaData;
import com.obbenia.service.utils.db.data.TableMetaData;

import io.vavr.collection.List;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.stream.IntStream;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public final class DBResolver {

  public static void assertTableAndColumns(
      final TableMetaData tableMetaData, final NamedParameterJdbcOperations jdbcTemplate) {
    String query = String.format("SELECT * FROM %s", tableMetaData.getTableName());
    // The extractor returns only the result set metadata, so column names are known even when the
    // table has no rows.
    ResultSetMetaData resultSetMetaData =
        jdbcTemplate.query(query, ResultSet::getMetaData);

    // JDBC column indexes start at 1, so the range is closed up to the count.
    IntStream.rangeClosed(1, getColumnCount(resultSetMetaData))
        .mapToObj(value -> getColumnName(resultSetMetaData, value))
        .forEach(column -> assertColumn(tableMetaData.getColumnMetaDataList(), column));
  }

  private static String getColumnName(ResultSetMetaData resultSetMetaData, int value) {
    try {
      return resultSetMetaData.getColumnName(value);
    } catch (SQLException e) {
      throw new RuntimeException("DB Error", e);
    }
  }

  private static int getColumnCount(ResultSetMetaData resultSetMetaData) {
    try {
      return resultSetMetaData.getColumnCount();
    } catch (SQLException e) {
      throw new RuntimeException("DB Error", e);
    }
  }

  private static void assertColumn(
      final List<ColumnMetaData> columnMetaDataList, final String columnName) {
    columnMetaDataList
        .find(
            columnMetaData ->
                columnMetaData.getColumnDetail().getColumnName().equalsIgnoreCase(columnName))
        .getOrElseThrow(() -> new RuntimeException("Column not found " + columnName));
  }
}
