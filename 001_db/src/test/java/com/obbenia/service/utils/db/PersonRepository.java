/*
 * A repository for Person whose custom finders wrap one restriction into a query and run it
 * through the base class.
 */
package com.obbenia.service.utils.db;

import com.obbenia.service.utils.db.query.BeanRestrictions;
import com.obbenia.service.utils.db.query.SqlRestrictions;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * A caller's repository with custom queries.
 */
public class PersonRepository extends AbstractJdbcCrudRepository<Person, Long> {

  public PersonRepository(final NamedParameterJdbcOperations jdbcTemplate, final ObjectMapper objectMapper) {
    super(jdbcTemplate, Person.class, objectMapper);
  }

  public Flux<Person> findWhere(final BeanRestrictions restriction) {
    // queryBuilder resolves bean property names, whereas sqlQueryBuilder in findUniqueWhere takes
    // column names as written.
    return findListOfRecords(queryBuilder().add(restriction).build());
  }

  public Flux<Person> findEither(final BeanRestrictions one, final BeanRestrictions two) {
    // The two restrictions are joined with OR, so a row matching either one is returned.
    return findListOfRecords(queryBuilder().or(one, two).build());
  }

  public Mono<Person> findUniqueWhere(final SqlRestrictions restriction) {
    // The test expects exactly one matching row here.
    return findUniqueRecord(sqlQueryBuilder().add(restriction).build());
  }
}
