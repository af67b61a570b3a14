/*
 * Maps one JDBC result row to an entity of type T using parsed table metadata. For each row it
 * reads the result set's column names and keeps only the metadata columns present there. It
 * converts each value through that column's TypeConverter and collects the values under Java field
 * names. Jackson's ObjectMapper then builds the target class from that map.
 */
package com.obbenia.service.utils.db.mapper;

import com.obbenia.service.utils.db.data.ColumnMetaData;
import com.obbenia.service.utils.db.data.TableMetaData;

import io.vavr.API;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;

public class GenericRowMapper<T> implements RowMapper<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(GenericRowMapper.class);

  private final TableMetaData<T> tableMetaData;

  public GenericRowMapper(final TableMetaData<T> tableMetaData) {
    this.tableMetaData = tableMetaData;
  }

  @Override
  public T mapRow(final ResultSet rs, final int rowNum) throws SQLException {
    final Map<String, Object> columnValues = new HashMap<>();
    // Holds the column names the query actually returned, so a narrower select still maps.
    final List<String> columnInQuery = new ArrayList<>();
    final ResultSetMetaData rsmd = rs.getMetaData();
    final int columns = rsmd.getColumnCount();
    // JDBC column indexes start at 1, so the loop runs from 1 through the count inclusive.
    for (int x = 1; x <= columns; x++) {
      columnInQuery.add(rsmd.getColumnName(x));
    }
    // A metadata column missing from the select is skipped, so its field is simply absent from the
    // map handed to Jackson.
    tableMetaData.getColumnMetaDataList()
        .filter(c -> columnInQuery.contains(c.getColumnDetail().getColumnName()))
        .map(columnMetaData -> API.Tuple(columnMetaData, getValue(columnMetaData, rs)))
        .forEach(field -> {
          columnValues.put(field._1.getColumnDetail().getFieldName(), field._2);
        });
    LOGGER.debug("Rows converted into map {}", columnValues);
    return tableMetaData.getObjectMapper().convertValue(columnValues, tableMetaData.getClazz());
  }

  @SuppressWarnings("PMD")
  private Object getValue(final ColumnMetaData columnMetaData, final ResultSet rs) {
    return columnMetaData.getTypeConverter().fromDb(columnMetaData.getColumnDetail(), rs);
  }
}
