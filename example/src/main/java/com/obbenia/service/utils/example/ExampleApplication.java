/*
 * Runnable Spring Boot application that hosts both libraries: it supplies the beans they take from
 * their host and runs Flyway with MIGRATE at startup. It serves the note endpoints in
 * NoteController.
 */
package com.obbenia.service.utils.example;

import com.obbenia.service.utils.db.flyway.FlywayMigrationStrategy;
import com.obbenia.service.utils.db.flyway.FlywayMigrationStrategy.Strategy;
import com.obbenia.service.utils.security.EnableObbeniaSecurity;

import io.vavr.jackson.datatype.VavrModule;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Hosts both libraries, declaring the beans they take from their host.
 */
@SpringBootApplication
@EnableObbeniaSecurity
public class ExampleApplication {

  public static void main(final String[] args) {
    SpringApplication.run(ExampleApplication.class, args);
  }

  /**
   * The WebClient bean the host has to provide.
   */
  @Bean
  public WebClient webClient(final WebClient.Builder builder) {
    return builder.build();
  }

  /**
   * SecurityPrincipal's scopes are a vavr List.
   */
  @Bean
  public VavrModule vavrModule() {
    return new VavrModule();
  }

  /**
   * MIGRATE applies pending migrations at startup, as FlywayMigrationStrategyTest shows it
   * creating the migrated table.
   */
  @Bean
  public FlywayMigrationStrategy flywayMigrationStrategy() {
    return new FlywayMigrationStrategy(Strategy.MIGRATE);
  }
}
