package com.obbenia.service.utils.db.util;

/**
 * String.format patterns for restrictions: the column first, then each parameter name, written as
 * a :name placeholder. OR and AND take two restriction texts.
 */
public final class QueryConstants {

  public static final String EQUAL = "%s = :%s";

  public static final String IS_NULL = "%s IS NULL";

  public static final String IS_NOT_NULL = "%s IS NOT NULL";

  public static final String LIKE = "%s LIKE :%s";

  public static final String BETWEEN = "%s BETWEEN :%s AND :%s";

  /**
   * The whole collection is bound to one parameter, which the named parameter template expands.
   */
  public static final String IN = "%s IN (:%s)";

  public static final String OR = "(%s OR %s)";

  public static final String AND = "(%s AND %s)";

  private QueryConstants() {
  }
}
