/*
 * Represents a SQL condition fragment together with its named parameters, built directly from
 * column names. Factories fill a QueryConstants format with the column followed by the parameter
 * names. The or and and factories format two fragments' strings together and concatenate their
 * parameter lists in order, so conditions can be nested to any depth.
 */
package com.obbenia.service.utils.db.query;

import com.obbenia.service.utils.db.util.QueryConstants;

import io.vavr.collection.List;

import lombok.Value;

@Value
public class SqlRestrictions {
    String queryString;
    List<ParamAndValue> params;

    private SqlRestrictions(final String queryString, final List<ParamAndValue> params) {
        this.queryString = queryString;
        this.params = params;
    }


    public static SqlRestrictions of(final String queryString, final List<ParamAndValue> params) {
        return new SqlRestrictions(queryString, params);
    }

    /**
     * The column name also serves as the parameter name, so two conditions on one column produce
     * the same name.
     */
    private static SqlRestrictions columnAsParam(final String column, final String condition, final Object paramValue) {
        return queryStringFromParams(column, condition, ParamAndValue.params(column, paramValue));
    }

    private static SqlRestrictions queryStringFromParams(final String column, final String conditionFormat, final List<ParamAndValue> params) {
        // The first placeholder receives the column and the rest the parameter names. For between
        // on price, the arguments are price, price_from and price_to.
        final var paramArray = params
                .map(ParamAndValue::getParamName)
                .prepend(column)
                .toJavaArray();
        return of(String.format(conditionFormat, paramArray), params);
    }

    public static SqlRestrictions equal(final String column, final Object value) {
        return columnAsParam(column, QueryConstants.EQUAL, value);
    }

    public static SqlRestrictions isNull(final String column) {
        return columnAsParam(column, QueryConstants.IS_NULL, null);
    }

    public static SqlRestrictions isNotNull(final String column) {
        return columnAsParam(column, QueryConstants.IS_NOT_NULL, null);
    }

    public static SqlRestrictions like(final String column, final String value) {
        return columnAsParam(column, QueryConstants.LIKE, value);
    }

    /**
     * The from and to bounds get distinct parameter names derived from the column.
     */
    public static SqlRestrictions between(final String column, final Object from, final Object to) {
        final List<ParamAndValue> params = ParamAndValue.params(column + "_from", from).appendAll(ParamAndValue.params(column + "_to", to));
        return queryStringFromParams(column, QueryConstants.BETWEEN, params);
    }

    public static SqlRestrictions in(final String column, final Iterable<?> params) {
        return columnAsParam(column, QueryConstants.IN, params);
    }

    /**
     * Parameters are kept first side then second side, with no merging of repeated names.
     */
    public static SqlRestrictions or(final SqlRestrictions restrictionOne, final SqlRestrictions restrictionTwo) {
        return of(String.format(QueryConstants.OR, restrictionOne.queryString, restrictionTwo.queryString), restrictionOne.params.appendAll(restrictionTwo.params));
    }

    /**
     * Combined the same way as or, using the AND format instead.
     */
    public static SqlRestrictions and(final SqlRestrictions restrictionOne, final SqlRestrictions restrictionTwo) {
        return of(String.format(QueryConstants.AND, restrictionOne.queryString, restrictionTwo.queryString), restrictionOne.params.appendAll(restrictionTwo.params));
    }
}
