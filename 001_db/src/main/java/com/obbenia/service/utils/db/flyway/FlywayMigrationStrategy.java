/*
 * Adapts Spring Boot's Flyway migration hook to a chosen action. The constructor stores one
 * Strategy constant, and migrate hands the Flyway instance to it, so the startup step can do
 * nothing, only validate, or apply pending migrations.
 */
package com.obbenia.service.utils.db.flyway;

import org.flywaydb.core.Flyway;

public class FlywayMigrationStrategy implements org.springframework.boot.autoconfigure.flyway.FlywayMigrationStrategy {

  private final Strategy strategy;

  public FlywayMigrationStrategy(Strategy strategy) {
    this.strategy = strategy;
  }

  @Override
  public void migrate(Flyway flyway) {
    strategy.execute(flyway);
  }

  public enum Strategy {
    /**
     * Leaves the schema untouched and unchecked.
     */
    NONE {
      @Override
      public void execute(final Flyway flyway) {

      }
    },
    VALIDATE {
      @Override
      public void execute(final Flyway flyway) {
        flyway.validate();
      }
    },
    MIGRATE {
      @Override
      public void execute(final Flyway flyway) {
        flyway.migrate();
      }
    };

    public abstract void execute(final Flyway flyway);
  }
}
