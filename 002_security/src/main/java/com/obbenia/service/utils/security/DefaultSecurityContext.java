/*
 * Reads the current authentication from the Reactor subscriber context that Spring Security fills
 * in, and returns either the whole Authentication or just its SecurityPrincipal.
 */
package com.obbenia.service.utils.security;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.ReactiveSecurityContextHolder;
import org.springframework.security.core.context.SecurityContext;

import reactor.core.publisher.Mono;

public class DefaultSecurityContext implements ISecurityContext {

    @Override
    public Mono<SecurityPrincipal> getPrincipal() {
        // The result is empty when no security context is present, and the cast signals an error
        // if the principal is of another type.
        return ReactiveSecurityContextHolder.getContext().map(SecurityContext::getAuthentication)
                .map(Authentication::getPrincipal)
                .map(SecurityPrincipal.class::cast);
    }

    @Override
    public Mono<Authentication> getAuthentication() {
        return ReactiveSecurityContextHolder.getContext()
                .map(SecurityContext::getAuthentication);
    }
}
