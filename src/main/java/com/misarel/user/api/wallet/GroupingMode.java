/*
 * Maps the server's integer grouping ids 0 to 3 to constants, with UNSPECIFIED standing for a null
 * id.
 */
package com.misarel.user.api.wallet;

import java.util.Objects;

/**
 * How the server grouped a transaction: one booking, or all of a day or a month together.
 */
public enum GroupingMode {
  UNSPECIFIED(null),
  NOT_COMMITTED(0),
  NO_GROUPING(1),
  GROUPING_BY_DAY(2),
  GROUPING_BY_MONTH(3);

  private final Integer id;

  GroupingMode(Integer id) {
    this.id = id;
  }

  /**
   * A linear scan with Objects.equals: a null id matches UNSPECIFIED's own null id, and an unknown
   * id such as 7 falls through to UNSPECIFIED as well.
   */
  public static GroupingMode fromId(Integer id) {
    for (GroupingMode v : values()) if (Objects.equals(v.id, id)) return v;
    return GroupingMode.UNSPECIFIED;
  }
}
