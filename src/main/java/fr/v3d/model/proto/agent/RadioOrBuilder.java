/*
 * Read-only accessors for optional readings, each held in a protobuf wrapper so that an unset
 * value stays distinct from zero or empty. Every getter pairs with a has method that tells whether
 * the value was sent, which the getter alone cannot do.
 */
package fr.v3d.model.proto.agent;

import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;
import com.google.protobuf.StringValue;

public interface RadioOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  boolean hasCellIdentity();

  /**
   * Cell identity is an Int64Value, unlike the other integer readings, which are Int32Value.
   */
  com.google.protobuf.Int64Value getCellIdentity();

  boolean hasLacTac();

  com.google.protobuf.Int32Value getLacTac();

  boolean hasRnc();

  com.google.protobuf.Int32Value getRnc();

  boolean hasEnodeB();

  com.google.protobuf.Int32Value getEnodeB();

  boolean hasBearer();

  com.google.protobuf.Int32Value getBearer();

  boolean hasRssi();

  com.google.protobuf.Int32Value getRssi();

  boolean hasServedSignal();

  com.google.protobuf.FloatValue getServedSignal();

  boolean hasSignalQuality();

  com.google.protobuf.FloatValue getSignalQuality();

  boolean hasImsi();

  com.google.protobuf.StringValue getImsi();

  boolean hasMsisdn();

  com.google.protobuf.StringValue getMsisdn();

  boolean hasMcc();

  com.google.protobuf.Int32Value getMcc();

  boolean hasMnc();

  com.google.protobuf.Int32Value getMnc();
}
