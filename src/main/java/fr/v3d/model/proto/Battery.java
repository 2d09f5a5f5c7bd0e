/*
 * Defines an immutable protocol-buffer message with four optional wrapped fields: a StringValue at
 * tag 1 and three Int32Value fields at tags 2 to 4, plus any unknown fields read from the wire.
 * Values are gathered in the nested Builder, either by hand or by the adapter's decode loop, and
 * frozen by build(). newBuilder() copies them back out for editing. The static ADAPTER sizes,
 * writes, reads and redacts instances by handing each set field to the wrapper type's own adapter,
 * and the constructor passes that same adapter to the base class.
 */
package fr.v3d.model.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Battery extends Message<Battery, Battery.Builder> {
  /**
   * Single adapter instance that does all the wire work for this type; the WireField annotations
   * below name the nested types' ADAPTER fields the same way.
   */
  public static final ProtoAdapter<Battery> ADAPTER = new ProtoAdapter_Battery();

  private static final long serialVersionUID = 0L;

  /**
   * Each field is null when unset; null fields are skipped by encodedSize, encode, toString and
   * redact, and count as 0 in hashCode.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue code_msg;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value duration_time_ms;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value battery_status_id;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value battery_power_mode_id;

  /**
   * Convenience constructor for values built in code: there are no unknown fields, so
   * ByteString.EMPTY is passed on.
   */
  public Battery(StringValue code_msg, Int32Value duration_time_ms, Int32Value battery_status_id,
      Int32Value battery_power_mode_id) {
    this(code_msg, duration_time_ms, battery_status_id, battery_power_mode_id, ByteString.EMPTY);
  }

  public Battery(StringValue code_msg, Int32Value duration_time_ms, Int32Value battery_status_id,
      Int32Value battery_power_mode_id, ByteString unknownFields) {
    // The base class keeps the adapter and the unknown bytes; encode writes those bytes back
    // unchanged, so a decode/encode round trip keeps tags this class does not know.
    super(ADAPTER, unknownFields);
    this.code_msg = code_msg;
    this.duration_time_ms = duration_time_ms;
    this.battery_status_id = battery_status_id;
    this.battery_power_mode_id = battery_power_mode_id;
  }

  @Override
  public Builder newBuilder() {
    // Copies the field references and unknown fields into a fresh Builder, so reassigning builder
    // fields leaves this instance unchanged.
    Builder builder = new Builder();
    builder.code_msg = code_msg;
    builder.duration_time_ms = duration_time_ms;
    builder.battery_status_id = battery_status_id;
    builder.battery_power_mode_id = battery_power_mode_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Battery)) return false;
    Battery o = (Battery) other;
    // Unknown fields take part in equality: two messages with the same known fields but different
    // unrecognised bytes are unequal. Internal.equals lets two null fields match.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(code_msg, o.code_msg)
        && Internal.equals(duration_time_ms, o.duration_time_ms)
        && Internal.equals(battery_status_id, o.battery_status_id)
        && Internal.equals(battery_power_mode_id, o.battery_power_mode_id);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache inherited from Message in which 0 means not yet computed, so a result
    // that is really 0 is recomputed on each call. For example, with unknown-field hash U and only
    // code_msg set with hash C, the result is (((U*37+C)*37+0)*37+0)*37+0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (code_msg != null ? code_msg.hashCode() : 0);
      result = result * 37 + (duration_time_ms != null ? duration_time_ms.hashCode() : 0);
      result = result * 37 + (battery_status_id != null ? battery_status_id.hashCode() : 0);
      result = result * 37 + (battery_power_mode_id != null ? battery_power_mode_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Each present field adds a leading ", ", and the final replace swaps the first separator for
    // the type prefix.
    StringBuilder builder = new StringBuilder();
    if (code_msg != null) builder.append(", code_msg=").append(code_msg);
    if (duration_time_ms != null) builder.append(", duration_time_ms=").append(duration_time_ms);
    if (battery_status_id != null) builder.append(", battery_status_id=").append(battery_status_id);
    if (battery_power_mode_id != null) builder.append(", battery_power_mode_id=").append(battery_power_mode_id);
    // With no field set the builder is empty, replace clamps its end to 0, and the result is
    // "Battery{}".
    return builder.replace(0, 2, "Battery{").append('}').toString();
  }

  /**
   * Mutable holder whose public fields may be set directly or through the chained setters; unknown
   * fields added with addUnknownField are carried into build().
   */
  public static final class Builder extends Message.Builder<Battery, Builder> {
    public StringValue code_msg;

    public Int32Value duration_time_ms;

    public Int32Value battery_status_id;

    public Int32Value battery_power_mode_id;

    public Builder() {
    }

    /**
     * Each setter overwrites the previous value and returns this for chaining; passing null clears
     * the field.
     */
    public Builder code_msg(StringValue code_msg) {
      this.code_msg = code_msg;
      return this;
    }

    public Builder duration_time_ms(Int32Value duration_time_ms) {
      this.duration_time_ms = duration_time_ms;
      return this;
    }

    public Builder battery_status_id(Int32Value battery_status_id) {
      this.battery_status_id = battery_status_id;
      return this;
    }

    public Builder battery_power_mode_id(Int32Value battery_power_mode_id) {
      this.battery_power_mode_id = battery_power_mode_id;
      return this;
    }

    @Override
    public Battery build() {
      // buildUnknownFields() collects the bytes added through addUnknownField(s); no field is
      // required, so an empty builder yields a message with all fields null.
      return new Battery(code_msg, duration_time_ms, battery_status_id, battery_power_mode_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Battery extends ProtoAdapter<Battery> {
    ProtoAdapter_Battery() {
      // LENGTH_DELIMITED because a message is nested inside another as a length-prefixed run of
      // bytes.
      super(FieldEncoding.LENGTH_DELIMITED, Battery.class);
    }

    @Override
    public int encodedSize(Battery value) {
      // Must agree with encode byte for byte: each present field contributes its tag, length and
      // payload through encodedSizeWithTag, and unknown fields add their raw length.
      return (value.code_msg != null ? StringValue.ADAPTER.encodedSizeWithTag(1, value.code_msg) : 0)
          + (value.duration_time_ms != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.duration_time_ms) : 0)
          + (value.battery_status_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(3, value.battery_status_id) : 0)
          + (value.battery_power_mode_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.battery_power_mode_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Battery value) throws IOException {
      // Fields are written in tag order 1 to 4 and then the saved unknown bytes, so unknown tags
      // always follow the known ones in the output.
      if (value.code_msg != null) StringValue.ADAPTER.encodeWithTag(writer, 1, value.code_msg);
      if (value.duration_time_ms != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.duration_time_ms);
      if (value.battery_status_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 3, value.battery_status_id);
      if (value.battery_power_mode_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.battery_power_mode_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Battery decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage is needed by endMessage to close this message's bounds;
      // nextTag returns -1 once the end of the message is reached.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag that appears twice replaces the earlier value, because the setter overwrites.
          case 1: builder.code_msg(StringValue.ADAPTER.decode(reader)); break;
          case 2: builder.duration_time_ms(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.battery_status_id(Int32Value.ADAPTER.decode(reader)); break;
          case 4: builder.battery_power_mode_id(Int32Value.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the raw adapter for their wire type and stored, so
            // encode can write them back.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Battery redact(Battery value) {
      // Works on a copy, so the input is untouched; nested values are redacted by their own
      // adapters, and unknown fields are dropped because their content cannot be inspected.
      Builder builder = value.newBuilder();
      if (builder.code_msg != null) builder.code_msg = StringValue.ADAPTER.redact(builder.code_msg);
      if (builder.duration_time_ms != null) builder.duration_time_ms = Int32Value.ADAPTER.redact(builder.duration_time_ms);
      if (builder.battery_status_id != null) builder.battery_status_id = Int32Value.ADAPTER.redact(builder.battery_status_id);
      if (builder.battery_power_mode_id != null) builder.battery_power_mode_id = Int32Value.ADAPTER.redact(builder.battery_power_mode_id);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
