/*
 * Spring Boot host for the security tests: it enables the library, supplies the WebClient and vavr
 * Jackson module beans, and exposes endpoints that return the current principal, list its
 * authorities and guard a write behind method security.
 */
package com.obbenia.service.utils.security;

import io.vavr.jackson.datatype.VavrModule;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * The host that the library expects: it declares the WebClient and vavr's Jackson module.
 */
@SpringBootApplication
@EnableObbeniaSecurity
public class TestApplication {

    /**
     * Built from Boot's WebClient.Builder so the client gets the codecs configured for the
     * application.
     */
    @Bean
    public WebClient webClient(final WebClient.Builder builder) {
        return builder.build();
    }

    /**
     * Registered as a bean so Boot adds it to the shared ObjectMapper, which then handles vavr
     * types such as the principal's scopes list.
     */
    @Bean
    public VavrModule vavrModule() {
        return new VavrModule();
    }

    @RestController
    public static class TestController {

        private final ISecurityContext securityContext;

        public TestController(final ISecurityContext securityContext) {
            this.securityContext = securityContext;
        }

        @GetMapping("/me")
        public Mono<SecurityPrincipal> me() {
            return securityContext.getPrincipal();
        }

        @GetMapping("/authorities")
        public Mono<List<String>> authorities() {
            // Turns each granted authority into its string, which the tests compare with the guest
            // roles or with the token's scopes.
            return securityContext.getAuthentication()
                    .map(authentication -> authentication.getAuthorities().stream()
                            .map(GrantedAuthority::getAuthority)
                            .collect(Collectors.toList()));
        }

        /**
         * Method security allows this only for an authentication holding the write authority;
         * otherwise the test expects 403.
         */
        @PostMapping("/write")
        @PreAuthorize("hasAuthority('write')")
        public Mono<String> write() {
            return Mono.just("written");
        }
    }
}
