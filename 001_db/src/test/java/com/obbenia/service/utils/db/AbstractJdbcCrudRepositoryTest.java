/*
 * Integration tests for AbstractJdbcCrudRepository, run through PersonRepository against a live
 * PostgreSQL. Before each test, setUp drops and recreates the people table, so every test starts
 * with no rows and a fresh id sequence. The save helper and the repository calls block on each
 * Mono or Flux, so each assertion sees a finished write. Some checks read the table with plain SQL
 * beside the repository, to show which column names and stored text the mapping actually produced.
 */
package com.obbenia.service.utils.db;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.obbenia.service.utils.db.Person.Address;
import com.obbenia.service.utils.db.Person.Status;
import com.obbenia.service.utils.db.query.BeanRestrictions;
import com.obbenia.service.utils.db.query.SqlRestrictions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;

import io.vavr.control.Option;
import io.vavr.jackson.datatype.VavrModule;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs each repository operation against the PostgreSQL that .ci/run starts; db.url, db.user and
 * db.password point it elsewhere.
 */
public class AbstractJdbcCrudRepositoryTest {

  /**
   * Registers the vavr and JDK 8 modules because Person holds both an Option and an Optional; the
   * same mapper is passed to every repository built here.
   */
  private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new VavrModule()).registerModule(new Jdk8Module());

  private NamedParameterJdbcTemplate jdbcTemplate;

  private PersonRepository repository;

  /**
   * Static and package-visible so FlywayMigrationStrategyTest connects to the same database; each
   * system property falls back to its local default when unset.
   */
  static DataSource dataSource() {
    return new DriverManagerDataSource(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/obbenia_test"),
        System.getProperty("db.user", "obbenia"), System.getProperty("db.password", "obbenia"));
  }

  @Before
  public void setUp() {
    jdbcTemplate = new NamedParameterJdbcTemplate(dataSource());
    // Dropping the table also drops the BIGSERIAL sequence, so ids restart at 1 in every test; the
    // column names are the ones Person's annotations and snake_case fields must resolve to.
    jdbcTemplate.getJdbcOperations().execute("DROP TABLE IF EXISTS people; CREATE TABLE people (person_id BIGSERIAL PRIMARY KEY,"
        + " full_name VARCHAR(100), birth_year INT, status VARCHAR(20), nickname VARCHAR(50), email VARCHAR(100),"
        + " address JSON, tags JSON, scores JSON, home JSON)");
    repository = new PersonRepository(jdbcTemplate, objectMapper);
  }

  /**
   * A null nickname becomes Option.of(null), which is vavr's none, so passing null stores a row
   * with no nickname.
   */
  private Person save(final String name, final int birthYear, final String nickname) {
    return repository.save(Person.builder().name(name).birthYear(birthYear).status(Status.ACTIVE)
        .nickname(Option.of(nickname)).email(Optional.empty()).build()).block();
  }

  /** An entity without the table's other columns; its table name is the snake_case of People. */
  static class People {
    /**
     * The people table has only person_id, not an id column, which is why building a repository
     * for this class is expected to fail.
     */
    Long id;
  }

  @Test
  public void openUsesAnnotatedNamesAndChecksTheLiveTable() {
    Person saved = save("Ada", 1815, null);
    // Plain SQL with the raw column names proves that @Column gave full_name, @Id gave person_id
    // and the unannotated birthYear became birth_year.
    assertThat(jdbcTemplate.queryForMap("SELECT full_name, birth_year FROM people WHERE person_id = :id", Map.of("id", saved.getId())))
        .containsEntry("full_name", "Ada").containsEntry("birth_year", 1815);
    // An anonymous subclass is needed to instantiate the abstract repository; the failure is
    // expected at construction, before any query runs.
    assertThatThrownBy(() -> new AbstractJdbcCrudRepository<People, Long>(jdbcTemplate, People.class, objectMapper) { })
        .hasMessageStartingWith("Column not found");
  }

  @Test
  public void saveAnswersTheGeneratedId() {
    Person first = save("Ada", 1815, null);
    Person second = save("Grace", 1906, null);
    // The sequence was recreated in setUp, so two saves in a row take consecutive values, for
    // example 1 and then 2.
    assertThat(second.getId()).isEqualTo(first.getId() + 1);
    assertThat(second.getName()).isEqualTo("Grace");
  }

  @Test
  public void updateWritesTheRowWithTheEntitysId() {
    Person ada = save("Ada", 1815, null);
    Person grace = save("Grace", 1906, null);
    // toBuilder keeps the saved id, so the update targets the first row; the unchanged second row
    // is checked afterwards.
    repository.update(ada.toBuilder().name("Ada Lovelace").status(Status.RETIRED).nickname(Option.of("Countess")).build()).block();
    Person updated = repository.findOne(ada.getId()).block();
    assertThat(updated.getName()).isEqualTo("Ada Lovelace");
    assertThat(updated.getStatus()).isEqualTo(Status.RETIRED);
    assertThat(updated.getNickname()).isEqualTo(Option.of("Countess"));
    assertThat(repository.findOne(grace.getId()).block()).isEqualTo(grace);
  }

  @Test
  public void findOneAndExistsById() {
    Person ada = save("Ada", 1815, null);
    assertThat(repository.findOne(ada.getId()).block()).isEqualTo(ada);
    assertThat(repository.exists(ada.getId()).block()).isTrue();
    // The saved row is the only one, so id + 1 matches nothing: findOne completes empty and block
    // returns null.
    assertThat(repository.findOne(ada.getId() + 1).block()).isNull();
    assertThat(repository.exists(ada.getId() + 1).block()).isFalse();
  }

  @Test
  public void findAllAndFindAllByIds() {
    Person ada = save("Ada", 1815, null);
    Person grace = save("Grace", 1906, null);
    Person alan = save("Alan", 1912, null);
    assertThat(repository.findAll().collectList().block()).containsExactlyInAnyOrder(ada, grace, alan);
    assertThat(repository.findAll(List.of(ada.getId(), alan.getId())).collectList().block()).containsExactlyInAnyOrder(ada, alan);
  }

  @Test
  public void countCountsTheRows() {
    assertThat(repository.count().block()).isZero();
    save("Ada", 1815, null);
    save("Grace", 1906, null);
    assertThat(repository.count().block()).isEqualTo(2L);
  }

  @Test
  public void deleteRemovesWhatItSays() {
    Person ada = save("Ada", 1815, null);
    Person grace = save("Grace", 1906, null);
    Person alan = save("Alan", 1912, null);
    // The first delete finds the row and answers true; the repeat finds nothing and answers false.
    assertThat(repository.delete(ada.getId()).block()).isTrue();
    assertThat(repository.delete(ada.getId()).block()).isFalse();
    assertThat(repository.delete(grace).block()).isTrue();
    assertThat(repository.findAll().collectList().block()).containsExactly(alan);
    repository.deleteAll().block();
    assertThat(repository.count().block()).isZero();
  }

  @Test
  public void customQueriesWithBeanAndSqlRestrictions() {
    Person ada = save("Ada", 1815, "Countess");
    Person grace = save("Grace", 1906, null);
    Person alan = save("Alan", 1912, null);
    // BeanRestrictions take property names (name, birthYear, id, nickname), not column names.
    assertThat(repository.findWhere(BeanRestrictions.equal("name", "Grace")).collectList().block()).containsExactly(grace);
    assertThat(repository.findWhere(BeanRestrictions.like("name", "A%")).collectList().block()).containsExactlyInAnyOrder(ada, alan);
    // BETWEEN is inclusive at both ends: 1906 lies in 1900 to 1910, while 1815 and 1912 fall
    // outside.
    assertThat(repository.findWhere(BeanRestrictions.between("birthYear", 1900, 1910)).collectList().block()).containsExactly(grace);
    assertThat(repository.findWhere(BeanRestrictions.in("id", List.of(ada.getId(), grace.getId()))).collectList().block())
        .containsExactlyInAnyOrder(ada, grace);
    // Option.none is stored as SQL NULL, so the two rows saved without a nickname match IS NULL.
    assertThat(repository.findWhere(BeanRestrictions.isNull("nickname")).collectList().block()).containsExactlyInAnyOrder(grace, alan);
    assertThat(repository.findWhere(BeanRestrictions.isNotNull("nickname")).collectList().block()).containsExactly(ada);
    assertThat(repository.findEither(BeanRestrictions.equal("name", "Ada"), BeanRestrictions.equal("name", "Alan")).collectList().block())
        .containsExactlyInAnyOrder(ada, alan);
    // SqlRestrictions take column names; only the 1912 row both starts with A and lies in 1900 to
    // 2000, since the 1815 row fails the range.
    assertThat(repository.findUniqueWhere(SqlRestrictions.and(SqlRestrictions.like("full_name", "A%"),
        SqlRestrictions.between("birth_year", 1900, 2000))).block()).isEqualTo(alan);
    assertThat(repository.findUniqueWhere(SqlRestrictions.or(SqlRestrictions.equal("full_name", "Grace"),
        SqlRestrictions.equal("full_name", "Nobody"))).block()).isEqualTo(grace);
  }

  @Test
  public void columnTypesAreWrittenAndReadBack() {
    // Fills every mapped kind at once: enum, Option, Optional, JSON objects, JSON lists and the
    // factory-built home converter.
    Person full = repository.save(Person.builder().name("Ada").birthYear(1815).status(Status.RETIRED).nickname(Option.of("Countess"))
        .email(Optional.of("ada@example.org")).address(Address.builder().city("London").street("St James's Square").build())
        .tags(List.of("math", "engines")).scores(List.of(new BigDecimal("0.1234567890123456789")))
        .home(Address.builder().city("Marylebone").build()).build()).block();
    Person empty = repository.save(Person.builder().name("Grace").birthYear(1906).status(Status.ACTIVE).nickname(Option.none())
        .email(Optional.empty()).build()).block();
    assertThat(repository.findOne(full.getId()).block()).isEqualTo(full);
    // BigDecimal equality includes scale, so this shows all 19 fractional digits come back
    // unchanged.
    assertThat(repository.findOne(full.getId()).block().getScores()).containsExactly(new BigDecimal("0.1234567890123456789"));
    assertThat(repository.findOne(empty.getId()).block()).isEqualTo(empty);
    // A JSON column keeps its input text as written, so casting to text checks the exact
    // serialized form, including the explicit null street and the enum stored by name.
    assertThat(jdbcTemplate.queryForMap("SELECT status, tags::text, home::text FROM people WHERE person_id = :id", Map.of("id", full.getId())))
        .containsEntry("status", "RETIRED").containsEntry("tags", "[\"math\",\"engines\"]")
        .containsEntry("home", "{\"city\":\"Marylebone\",\"street\":null}");
  }
}
