/*
 * Holds a finished SQL string, its named parameters and the row mapper for results. toParamMap
 * keys values by name, and the later entry wins when names repeat.
 */
package com.obbenia.service.utils.db.query;

import io.vavr.collection.List;
import io.vavr.collection.Map;

import lombok.Value;

import org.springframework.jdbc.core.RowMapper;

@Value
public class Query<T> {
    String queryString;
    List<ParamAndValue> paramAndValues;
    RowMapper<T> rowMapper;

    public Map<String, Object> toParamMap() {
        return paramAndValues.toMap(ParamAndValue::getParamName, ParamAndValue::getParamValue);
    }
}
