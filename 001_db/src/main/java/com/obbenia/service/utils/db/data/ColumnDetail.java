/*
 * Immutable value describing one mapped column: its database name, matching field name, Java type
 * and type name.
 */
package com.obbenia.service.utils.db.data;

import java.lang.reflect.ParameterizedType;

import lombok.Builder;
import lombok.Value;

@Builder(toBuilder = true)
@Value
public class ColumnDetail {
    String columnName;
    String fieldName;
    Class<?> columnType;
    ParameterizedType columnParameterizedType;
    String typeName;
}
