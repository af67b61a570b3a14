/*
 * Wires reactive web security so that every request must be authenticated, with the security
 * context loaded by an IMS-backed repository that uses the configured properties and the injected
 * WebClient. Basic auth, form login, CSRF and logout are all turned off, so identity comes only
 * from that repository plus the lenient authentication manager below. The properties bean built
 * here feeds both.
 */
package com.obbenia.service.utils.security;

import io.vavr.collection.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.ReactiveAuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.method.configuration.EnableReactiveMethodSecurity;
import org.springframework.security.config.annotation.web.reactive.EnableWebFluxSecurity;
import org.springframework.security.config.web.server.ServerHttpSecurity;
import org.springframework.security.web.server.SecurityWebFilterChain;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

@Configuration
@EnableWebFluxSecurity
@EnableReactiveMethodSecurity
public class SecurityConfiguration {
    @Bean
    public SecurityWebFilterChain springSecurityFilterChain(ServerHttpSecurity http,
                                                            ObbeniaSecurityConfigProperties obbeniaSecurityConfigProperties,
                                                            WebClient webClient) {
        // anyExchange().authenticated() rejects each exchange whose resolved Authentication is not
        // flagged authenticated, so the repository and manager decide access.
        return http.httpBasic()
                   .disable()
                   .formLogin()
                   .disable()
                   .csrf()
                   .disable()
                   .logout()
                   .disable()
                   .authenticationManager(getReactiveAuthenticationManager(obbeniaSecurityConfigProperties))
                   .securityContextRepository(new IMSServerSecurityContextRepository(obbeniaSecurityConfigProperties, webClient))
                   .authorizeExchange()
                   .anyExchange()
                   .authenticated()
                   .and()
                   .build();
    }

    /**
     * Performs no credential check; it only sets the authenticated flag on two token types and
     * echoes every token back.
     */
    private ReactiveAuthenticationManager getReactiveAuthenticationManager(ObbeniaSecurityConfigProperties obbeniaSecurityConfigProperties) {
        return authentication -> {
            // Tokens of any other type pass through unchanged, so they count as authenticated only
            // if the repository already flagged them.
            if (authentication instanceof AnonymousAuthenticationToken
                    || authentication instanceof UsernamePasswordAuthenticationToken) {
                authentication.setAuthenticated(true);
            }
            return Mono.just(authentication);
        };
    }

    @Bean
    public ISecurityContext securityContext() {
        return new DefaultSecurityContext();
    }

    /**
     * Guest roles come from a comma-separated property that defaults to empty, while the IMS base
     * URL has no default and must be configured.
     */
    @Bean
    public ObbeniaSecurityConfigProperties obbeniaSecurityConfigProperties(@Value("${obbenia.security.imsBaseUrl}") String imsBaseUrl,
                                                                           @Value("${obbenia.security.guest.roles:}") String[] guestRoles) {
        return ObbeniaSecurityConfigProperties.builder()
                                              .guestRoles(List.of(guestRoles))
                                              .imsBaseUrl(imsBaseUrl)
                                              .build();
    }
}
