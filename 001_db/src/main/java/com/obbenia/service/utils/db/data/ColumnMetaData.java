/*
 * Immutable pairing of one column's details with its type converter and a flag marking the id
 * column.
 */
package com.obbenia.service.utils.db.data;

import com.obbenia.service.utils.db.converter.TypeConverter;

import lombok.Builder;
import lombok.Value;

@Builder(toBuilder = true)
@Value
public class ColumnMetaData {
    boolean isIdColumn;
    ColumnDetail columnDetail;
    TypeConverter typeConverter;
}
