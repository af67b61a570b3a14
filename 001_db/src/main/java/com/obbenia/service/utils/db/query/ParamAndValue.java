package com.obbenia.service.utils.db.query;

import io.vavr.API;
import io.vavr.collection.List;
import io.vavr.control.Option;

import java.util.UUID;

import lombok.Getter;
import lombok.Value;

@Value
public class ParamAndValue {

    @Getter private String paramName;
    @Getter private Object paramValue;

    public static List<ParamAndValue> params(String paramName, Object paramValue) {
        // A null value yields an empty list, so null is never bound as a parameter.
        return Option.of(paramValue)
                .map(v -> new ParamAndValue(uniqueParamName(paramName), paramValue))
                .map(API::List)
                .getOrElse(API::List);
    }

    // Appends a random suffix so the same column can be bound more than once in a query.
    private static String uniqueParamName(String paramName) {
        // substring(1) drops the first character: hash -123456 gives "123456", hash 987 gives
        // "87".
        return paramName.concat("_")
                .concat(String.valueOf(UUID.randomUUID().hashCode()).substring(1));
    }
}
