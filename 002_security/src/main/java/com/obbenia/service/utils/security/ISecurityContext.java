/*
 * Reactive lookup of the current Authentication and its SecurityPrincipal, implemented by
 * DefaultSecurityContext.
 */
package com.obbenia.service.utils.security;

import org.springframework.security.core.Authentication;

import reactor.core.publisher.Mono;

public interface ISecurityContext {
    Mono<SecurityPrincipal> getPrincipal();
    Mono<Authentication> getAuthentication();
}
