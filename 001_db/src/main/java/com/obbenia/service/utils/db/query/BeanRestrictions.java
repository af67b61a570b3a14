/*
 * Describes a condition on an entity field rather than a column: the field name, a QueryConstants
 * format string and the named parameters. Factories only record these values. BeanQueryBuilder
 * later fills the format with the field's column name and the parameter names.
 */
package com.obbenia.service.utils.db.query;

import com.obbenia.service.utils.db.util.QueryConstants;

import io.vavr.collection.List;

import lombok.Value;

@Value
public class BeanRestrictions {
    String fieldName;
    String conditionFormat;
    List<ParamAndValue> params;

    private BeanRestrictions(final String fieldName, final String conditionFormat, final List<ParamAndValue> params) {
        this.fieldName = fieldName;
        this.conditionFormat = conditionFormat;
        this.params = params;
    }

    private static BeanRestrictions of(final String field, final String conditionFormat, final List<ParamAndValue> params) {
        return new BeanRestrictions(field, conditionFormat, params);
    }

    /**
     * Single-value conditions name their one parameter after the field itself.
     */
    private static BeanRestrictions columnAsParam(final String field, final String conditionFormat, final Object value) {
        return of(field, conditionFormat, ParamAndValue.params(field, value));
    }

    public static BeanRestrictions equal(final String field, final Object value) {
        return columnAsParam(field, QueryConstants.EQUAL, value);
    }

    /**
     * The parameter is still recorded, with a null value.
     */
    public static BeanRestrictions isNull(final String field) {
        return columnAsParam(field, QueryConstants.IS_NULL, null);
    }

    public static BeanRestrictions isNotNull(final String field) {
        return columnAsParam(field, QueryConstants.IS_NOT_NULL, null);
    }

    public static BeanRestrictions like(final String field, final String value) {
        return columnAsParam(field, QueryConstants.LIKE, value);
    }

    /**
     * For field price, this gives parameters price_from then price_to, in that order for the
     * format.
     */
    public static BeanRestrictions between(final String field, final Object from, final Object to) {
        final List<ParamAndValue> params = ParamAndValue.params(field + "_from", from).appendAll(ParamAndValue.params(field + "_to", to));
        return of(field, QueryConstants.BETWEEN, params);
    }

    /**
     * The whole Iterable is bound as one parameter value.
     */
    public static BeanRestrictions in(final String field, final Iterable<?> params) {
        return columnAsParam(field, QueryConstants.IN, params);
    }
}
