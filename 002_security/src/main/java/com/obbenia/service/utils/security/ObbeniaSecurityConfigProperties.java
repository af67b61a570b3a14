/*
 * Immutable settings holding the IMS base URL and the vavr list of roles given to guests.
 */
package com.obbenia.service.utils.security;

import io.vavr.collection.List;
import lombok.Builder;
import lombok.Value;

@Builder
@Value
public class ObbeniaSecurityConfigProperties {
    String imsBaseUrl;
    List<String> guestRoles;
}
