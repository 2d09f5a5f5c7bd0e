/*
 * Maps TelephonyManager call-state codes to enum values in both directions, through getId() and a
 * lookup table keyed by those ids.
 */
package com.misarel.mx.android.environmentUtil;

import android.telephony.TelephonyManager;

import com.misarel.mx.java.IdOps;
import com.misarel.mx.java.interfaces.IHasId;
import com.misarel.mx.java.interfaces.IReadableTable;

public enum CallState implements IHasId {

  /**
   * -1 is outside the TelephonyManager codes, so UNKNOWN never clashes with a platform state.
   */
  UNKNOWN(-1),
  IDLE(TelephonyManager.CALL_STATE_IDLE),
  RINGING(TelephonyManager.CALL_STATE_RINGING),
  OFFHOOK(TelephonyManager.CALL_STATE_OFFHOOK);

  CallState(int associatedTelephonyManagerCode) {
    this.associatedTelephonyManagerCode = associatedTelephonyManagerCode;
  }

  /**
   * Looks the code up in the table built from each constant's getId(); for example,
   * TelephonyManager.CALL_STATE_RINGING yields RINGING.
   */
  public static CallState fromCode(int code) {
    return ASSOCIATED_CODE_BINDINGS.get(code);
  }

  @Override
  public int getId() {
    return associatedTelephonyManagerCode;
  }

  /**
   * Declared after the constants, so getId() already returns the right code when the table is
   * built.
   */
  private static final IReadableTable<Integer, CallState> ASSOCIATED_CODE_BINDINGS =
      IdOps.generateEnumLookupTable(CallState.class);

  private final int associatedTelephonyManagerCode;

}
