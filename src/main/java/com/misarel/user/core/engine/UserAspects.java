/*
 * Maps the backend's aspect type ids to constants: 1 is PROVINCE and 2 is INTEREST.
 */
package com.misarel.user.core.engine;

import java.util.Objects;

/**
 * The kinds of user aspect lists that the backend serves, by their type id.
 */
public enum UserAspects {
  PROVINCE(1),
  INTEREST(2);

  /**
   * The id is boxed, and get compares it with Objects.equals, which accepts a null type id without
   * throwing.
   */
  private final Integer id;

  UserAspects(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  /**
   * Null for an unknown or null id.
   */
  public static UserAspects get(Integer typeId) {
    for (UserAspects aspect : values()) if (Objects.equals(aspect.id, typeId)) return aspect;
    return null;
  }
}
