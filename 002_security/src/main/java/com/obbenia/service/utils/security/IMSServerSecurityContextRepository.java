/*
 * Builds a security context for each request from its Authorization header. A request without the
 * header becomes an anonymous guest with the configured roles. A request with the header is
 * resolved by calling the IMS introspection endpoint and passing the same header on.
 */
package com.obbenia.service.utils.security;

import java.util.UUID;

import org.springframework.http.HttpHeaders;
import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.web.server.context.ServerSecurityContextRepository;
import org.springframework.web.reactive.function.client.WebClient;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class IMSServerSecurityContextRepository implements ServerSecurityContextRepository {
    private ObbeniaSecurityConfigProperties config;
    private WebClient webClient;

    IMSServerSecurityContextRepository(ObbeniaSecurityConfigProperties config, WebClient webClient) {
        this.config = config;
        this.webClient = webClient;
    }

    @Override
    public Mono<Void> save(ServerWebExchange exchange, SecurityContext context) {
        return null;
    }

    @Override
    public Mono<SecurityContext> load(ServerWebExchange exchange) {
        ServerHttpRequest request = exchange.getRequest();
        String authorization = request.getHeaders().getFirst(HttpHeaders.AUTHORIZATION);
        // With no header, each call builds a new guest principal and a random UUID key for the
        // anonymous token, and its authorities are the configured guest roles.
        if (authorization == null) {
            SecurityPrincipal principal = SecurityPrincipal.builder()
                    .name("Guest")
                    .applicationScopes(config.getGuestRoles())
                    .build();

            return Mono.just(new SecurityContextImpl(
                new AnonymousAuthenticationToken(
                    UUID.randomUUID().toString(),
                    principal,
                    principal.getApplicationScopes().map(SimpleGrantedAuthority::new).toJavaList()
                )
            ));
        }

        // A mutated copy of the injected WebClient is built on each call, with base URL imsBaseUrl
        // plus "/introspect". The caller's header is forwarded unchanged, and a non-2xx reply
        // becomes an error signal from retrieve().
        return webClient
                .mutate()
                .baseUrl(config.getImsBaseUrl() + "/introspect")
                .build()
                .get()
                .header(HttpHeaders.AUTHORIZATION, authorization)
                .retrieve()
                .bodyToMono(SecurityPrincipal.class)
                .map(introspectedPrincipal -> new UsernamePasswordAuthenticationToken(introspectedPrincipal, authorization,
                        introspectedPrincipal.getApplicationScopes().map(SimpleGrantedAuthority::new).toJavaList())
                )
                .map(SecurityContextImpl::new);
    }
}
