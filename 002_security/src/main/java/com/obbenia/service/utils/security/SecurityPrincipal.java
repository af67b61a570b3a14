/*
 * Immutable identity of a signed-in user, deserialized by Jackson through its Lombok builder and
 * copyable via toBuilder.
 */
package com.obbenia.service.utils.security;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import io.vavr.collection.List;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(toBuilder = true)
@JsonDeserialize(builder = SecurityPrincipal.SecurityPrincipalBuilder.class)
public class SecurityPrincipal {
    private Long profileId;
    private String name;
    private String email;
    private List<String> applicationScopes;

    /**
     * The empty prefix lets Jackson match JSON fields to builder methods named exactly like the
     * fields.
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class SecurityPrincipalBuilder {

    }
}
