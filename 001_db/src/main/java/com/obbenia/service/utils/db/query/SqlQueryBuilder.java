/*
 * Assembles a SQL query from a fixed prefix plus restrictions, joining each restriction's fragment
 * with " and " and gathering their params into a Query with the row mapper. Each add returns a new
 * builder and leaves the old one unchanged, so a builder can serve as the base for several
 * queries.
 */
package com.obbenia.service.utils.db.query;

import io.vavr.API;
import io.vavr.collection.List;

import java.util.stream.Collectors;

import org.springframework.jdbc.core.RowMapper;

public class SqlQueryBuilder<T> {

    /**
     * The "1 = 1" lets build join every restriction after it with " and "; build strips it again
     * afterwards.
     */
    private static final String TABLE_QUERY = "select * from %s where 1 = 1";

    private String queryPrefix;
    private List<SqlRestrictions> queryRestrictions;
    private RowMapper<T> rowMapper;

    private SqlQueryBuilder(String queryPrefix, RowMapper<T> rowMapper) {
        this(queryPrefix, API.List(), rowMapper);
    }

    public SqlQueryBuilder(String queryPrefix, List<SqlRestrictions> queryRestrictions, RowMapper<T> rowMapper) {
        this.queryPrefix = queryPrefix;
        this.queryRestrictions = queryRestrictions;
        this.rowMapper = rowMapper;
    }

    public static <T> SqlQueryBuilder<T> ofTable(String tableName, RowMapper<T> rowMapper) {
        return of(String.format(TABLE_QUERY, tableName), rowMapper);
    }

    public static <T> SqlQueryBuilder<T> of(String queryPrefix, RowMapper<T> rowMapper) {
        return new SqlQueryBuilder<>(queryPrefix, rowMapper);
    }

    public SqlQueryBuilder<T> add(SqlRestrictions restriction) {
        return new SqlQueryBuilder<>(queryPrefix, queryRestrictions.append(restriction), rowMapper);
    }

    public Query<T> build() {
        String queryString = queryRestrictions
                .map(SqlRestrictions::getQueryString)
                .prepend(queryPrefix)
                .collect(Collectors.joining(" and "));

        // Drop the "where 1 = 1" placeholder: entirely if no restriction follows, otherwise just the "1 = 1 and" part.
        if (queryString.endsWith("where 1 = 1")) {
            // With no restrictions the whole clause goes, leaving "select * from t " with a
            // trailing space.
            queryString = queryString.replace("where 1 = 1", "");
        } else if (queryString.contains("where 1 = 1")) {
            // For example "select * from t where 1 = 1 and a = :a" becomes "select * from t where
            // a = :a".
            queryString = queryString.replace("where 1 = 1 and", "where");
        }

        // Params follow the order in which restrictions were added.
        return new Query<T>(
                queryString,
                queryRestrictions.flatMap(SqlRestrictions::getParams),
                rowMapper
        );
    }

}
