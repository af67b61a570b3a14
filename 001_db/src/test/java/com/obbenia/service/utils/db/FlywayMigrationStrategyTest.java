/*
 * Checks each FlywayMigrationStrategy against a schema that is cleaned before every test: NONE
 * leaves it empty, VALIDATE fails while migrations are pending, MIGRATE applies them, and VALIDATE
 * then passes.
 */
package com.obbenia.service.utils.db;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.obbenia.service.utils.db.flyway.FlywayMigrationStrategy;
import com.obbenia.service.utils.db.flyway.FlywayMigrationStrategy.Strategy;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;
import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class FlywayMigrationStrategyTest {

  /**
   * Scoped to the flyway_test schema and the db/flyway-test scripts, so clean never touches the
   * people table.
   */
  private final Flyway flyway = Flyway.configure()
      .dataSource(AbstractJdbcCrudRepositoryTest.dataSource())
      .schemas("flyway_test")
      .locations("classpath:db/flyway-test")
      .load();

  private final JdbcTemplate jdbcTemplate = new JdbcTemplate(AbstractJdbcCrudRepositoryTest.dataSource());

  @Before
  public void setUp() {
    flyway.clean();
  }

  private boolean noteTableExists() {
    // to_regclass yields NULL for an unknown relation, so this answers false instead of raising an
    // error.
    return jdbcTemplate.queryForObject("SELECT to_regclass('flyway_test.flyway_note') IS NOT NULL", Boolean.class);
  }

  @Test
  public void strategiesLeaveValidateOrMigrate() {
    new FlywayMigrationStrategy(Strategy.NONE).migrate(flyway);
    assertThat(noteTableExists()).isFalse();
    // Expected to throw, because the scripts on the classpath have not been applied to the cleaned
    // schema.
    assertThatThrownBy(() -> new FlywayMigrationStrategy(Strategy.VALIDATE).migrate(flyway)).isInstanceOf(FlywayException.class);
    new FlywayMigrationStrategy(Strategy.MIGRATE).migrate(flyway);
    assertThat(noteTableExists()).isTrue();
    new FlywayMigrationStrategy(Strategy.VALIDATE).migrate(flyway);
  }
}
