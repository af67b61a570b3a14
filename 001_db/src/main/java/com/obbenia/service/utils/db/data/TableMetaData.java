/*
 * Immutable description of a table mapped to class T, holding its column metadata and an
 * ObjectMapper, with lookups by field name and for the id column.
 */
package com.obbenia.service.utils.db.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.vavr.collection.List;
import io.vavr.control.Option;
import lombok.Builder;
import lombok.Value;

@Builder(toBuilder = true)
@Value
public class TableMetaData<T> {
    String tableName;
    Class<T> clazz;
    List<ColumnMetaData> columnMetaDataList;
    ObjectMapper objectMapper;

    /**
     * Matches on the field name, not the column name, and returns the first match.
     */
    public Option<ColumnMetaData> getColumnData(String fieldName) {
        return columnMetaDataList.find(c -> c.getColumnDetail().getFieldName().equals(fieldName));
    }

    public Option<ColumnMetaData> getIdColumn() {
        return columnMetaDataList.find(ColumnMetaData::isIdColumn);
    }

    /**
     * Throws if no column is flagged as the id.
     */
    public String getIdColumnName() {
        return getIdColumn().get().getColumnDetail().getColumnName();
    }
}
