/*
 * Maps the numeric type ids of wallet transactions to enum constants, and fromId turns an id back
 * into its constant.
 */
package com.misarel.user.api.wallet;

import java.util.Objects;

/**
 * <p>Defines the types of {@link UserTransaction} that exist on the
 * server.</p>
 *
 */
public enum TransactionType {
  UNSPECIFIED(null),
  DEBIT(1),
  CREDIT(2),
  MOMENTS(3),
  REFERRALCREDIT(4),
  WELCOMEBONUS(5),
  GIFTVOUCHER(6),
  SPECIALGIFT(7),
  PARTNERREWARD(8),
  HIDDEN(9),
  DEBIT_AUTHORIZATION(10),
  MISAREL_REWARD(11),
  LOTTERY_PRIZE(12),
  MANUAL(99);

  private final Integer id;

  TransactionType(Integer id) {
    this.id = id;
  }

  public Integer getId() {
    return id;
  }

  public static TransactionType fromId(Integer typeId) {
    // Objects.equals lets a null id match UNSPECIFIED, and an id no constant carries, such as 42,
    // also falls through to UNSPECIFIED.
    for (TransactionType v : values()) if (Objects.equals(v.id, typeId)) return v;
    return TransactionType.UNSPECIFIED;
  }

}
