/*
 * Repository for Note, which gets all its CRUD operations from AbstractJdbcCrudRepository.
 */
package com.obbenia.service.utils.example;

import com.obbenia.service.utils.db.AbstractJdbcCrudRepository;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.stereotype.Repository;

@Repository
public class NoteRepository extends AbstractJdbcCrudRepository<Note, Long> {

  /**
   * Hands the base class the Note type and the application's ObjectMapper, from which it works out
   * the table and its columns.
   */
  public NoteRepository(final NamedParameterJdbcOperations jdbcTemplate, final ObjectMapper objectMapper) {
    super(jdbcTemplate, Note.class, objectMapper);
  }
}
