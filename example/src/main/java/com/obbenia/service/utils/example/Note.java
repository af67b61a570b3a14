/*
 * Immutable note row with an id and text, built by Jackson through its builder.
 */
package com.obbenia.service.utils.example;

import lombok.Builder;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

@Value
@Builder
@Jacksonized
public class Note {
  Long id;
  String text;
}
