/*
 * Read-only accessors for a position: DoubleValue coordinates and StringValue address parts, each
 * with a has method that reports presence.
 */
package fr.v3d.model.proto.agent;

import com.google.protobuf.DoubleValue;
import com.google.protobuf.StringValue;

public interface PositionOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * The wrapper lets an unset latitude differ from a latitude of zero.
   */
  boolean hasLatitude();

  DoubleValue getLatitude();

  boolean hasLongitude();

  DoubleValue getLongitude();

  boolean hasRadius();

  DoubleValue getRadius();

  boolean hasAddress();

  StringValue getAddress();

  boolean hasZipCode();

  StringValue getZipCode();

  boolean hasCity();

  StringValue getCity();

  boolean hasCountryCode();

  StringValue getCountryCode();
}
