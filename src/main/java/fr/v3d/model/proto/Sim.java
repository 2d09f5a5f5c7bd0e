/*
 * Holds one SIM record as an immutable protobuf message and converts it to and from the wire
 * format through the Wire runtime. Each of the ten fields is an optional wrapper message, so a
 * null field means the tag was absent and nothing is written for it. Instances are made by the
 * constructors, by Builder.build, or by the adapter's decode, which fills a Builder tag by tag and
 * keeps unrecognised tags as unknown fields. encode and encodedSize walk the fields in tag order
 * and append the unknown fields last, and redact rebuilds a copy through newBuilder.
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

/**
 * The SIM card of a KPI. Statuses are the ordinals of the SDK enums.
 */
public final class Sim extends Message<Sim, Sim.Builder> {
  /**
   * Single shared adapter, passed to the superclass by every constructor and used by the base
   * class for encoding and by other messages whose field annotations name this class's ADAPTER, in
   * the same way the annotations below name the wrapper adapters.
   */
  public static final ProtoAdapter<Sim> ADAPTER = new ProtoAdapter_Sim();

  private static final long serialVersionUID = 0L;

  /**
   * Tag numbers in these annotations fix the wire layout; they must stay equal to the numbers used
   * in encodedSize, encode and decode, or a value written under one tag would be read back into
   * another field.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value sim_status_id;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mcc;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mnc;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue msisdn;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue imsi;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.BoolValue#ADAPTER"
  )
  public final BoolValue user_preference_data;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.BoolValue#ADAPTER"
  )
  public final BoolValue user_preference_message;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.BoolValue#ADAPTER"
  )
  public final BoolValue user_preference_voice;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value slot_number;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue operator_label;

  /**
   * Convenience form with no unknown fields; it passes ByteString.EMPTY so the message never holds
   * a null unknown-field buffer.
   */
  public Sim(Int32Value sim_status_id, Int32Value mcc, Int32Value mnc, StringValue msisdn, StringValue imsi, BoolValue user_preference_data, BoolValue user_preference_message, BoolValue user_preference_voice, Int32Value slot_number, StringValue operator_label) {
    this(sim_status_id, mcc, mnc, msisdn, imsi, user_preference_data, user_preference_message, user_preference_voice, slot_number, operator_label, ByteString.EMPTY);
  }

  /**
   * Stores references as given with no null or range checks, so any field may be null and the
   * message is still valid.
   */
  public Sim(Int32Value sim_status_id, Int32Value mcc, Int32Value mnc, StringValue msisdn, StringValue imsi, BoolValue user_preference_data, BoolValue user_preference_message, BoolValue user_preference_voice, Int32Value slot_number, StringValue operator_label, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.sim_status_id = sim_status_id;
    this.mcc = mcc;
    this.mnc = mnc;
    this.msisdn = msisdn;
    this.imsi = imsi;
    this.user_preference_data = user_preference_data;
    this.user_preference_message = user_preference_message;
    this.user_preference_voice = user_preference_voice;
    this.slot_number = slot_number;
    this.operator_label = operator_label;
  }

  /**
   * Copies every field and the unknown-field bytes, so newBuilder().build() yields a message equal
   * to this one; redact relies on this copy.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.sim_status_id = sim_status_id;
    builder.mcc = mcc;
    builder.mnc = mnc;
    builder.msisdn = msisdn;
    builder.imsi = imsi;
    builder.user_preference_data = user_preference_data;
    builder.user_preference_message = user_preference_message;
    builder.user_preference_voice = user_preference_voice;
    builder.slot_number = slot_number;
    builder.operator_label = operator_label;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  /**
   * Unknown fields take part in equality, so two messages with identical known fields but
   * different unrecognised tags are not equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Sim)) return false;
    Sim o = (Sim) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(sim_status_id, o.sim_status_id)
        && Internal.equals(mcc, o.mcc)
        && Internal.equals(mnc, o.mnc)
        && Internal.equals(msisdn, o.msisdn)
        && Internal.equals(imsi, o.imsi)
        && Internal.equals(user_preference_data, o.user_preference_data)
        && Internal.equals(user_preference_message, o.user_preference_message)
        && Internal.equals(user_preference_voice, o.user_preference_voice)
        && Internal.equals(slot_number, o.slot_number)
        && Internal.equals(operator_label, o.operator_label);
  }

  @Override
  public int hashCode() {
    // The computed hash is cached in the inherited hashCode field, with 0 meaning not yet
    // computed; a message whose hash really is 0 is recomputed on every call, which is harmless
    // because the fields never change.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Each step multiplies by 37 and adds the next field's hash, or 0 when null; for example a
      // running value of 5 followed by a field hash of 2 gives 5 * 37 + 2 = 187.
      result = result * 37 + (sim_status_id != null ? sim_status_id.hashCode() : 0);
      result = result * 37 + (mcc != null ? mcc.hashCode() : 0);
      result = result * 37 + (mnc != null ? mnc.hashCode() : 0);
      result = result * 37 + (msisdn != null ? msisdn.hashCode() : 0);
      result = result * 37 + (imsi != null ? imsi.hashCode() : 0);
      result = result * 37 + (user_preference_data != null ? user_preference_data.hashCode() : 0);
      result = result * 37 + (user_preference_message != null ? user_preference_message.hashCode() : 0);
      result = result * 37 + (user_preference_voice != null ? user_preference_voice.hashCode() : 0);
      result = result * 37 + (slot_number != null ? slot_number.hashCode() : 0);
      result = result * 37 + (operator_label != null ? operator_label.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field adds a leading ", " separator, and null fields are skipped entirely.
    if (sim_status_id != null) builder.append(", sim_status_id=").append(sim_status_id);
    if (mcc != null) builder.append(", mcc=").append(mcc);
    if (mnc != null) builder.append(", mnc=").append(mnc);
    if (msisdn != null) builder.append(", msisdn=").append(msisdn);
    if (imsi != null) builder.append(", imsi=").append(imsi);
    if (user_preference_data != null) builder.append(", user_preference_data=").append(user_preference_data);
    if (user_preference_message != null) builder.append(", user_preference_message=").append(user_preference_message);
    if (user_preference_voice != null) builder.append(", user_preference_voice=").append(user_preference_voice);
    if (slot_number != null) builder.append(", slot_number=").append(slot_number);
    if (operator_label != null) builder.append(", operator_label=").append(operator_label);
    // The first two characters, always the separator of the first present field, are replaced by
    // "Sim{"; with only mcc set, ", mcc=X" becomes "Sim{mcc=X}", and with no fields set the empty
    // buffer becomes "Sim{}".
    return builder.replace(0, 2, "Sim{").append('}').toString();
  }

  /**
   * Mutable staging area; its public fields can be set directly or through the chained setters,
   * and decode and redact use both.
   */
  public static final class Builder extends Message.Builder<Sim, Builder> {
    public Int32Value sim_status_id;

    public Int32Value mcc;

    public Int32Value mnc;

    public StringValue msisdn;

    public StringValue imsi;

    public BoolValue user_preference_data;

    public BoolValue user_preference_message;

    public BoolValue user_preference_voice;

    public Int32Value slot_number;

    public StringValue operator_label;

    public Builder() {
    }

    /**
     * Setters overwrite without merging, so when decode meets the same tag twice the later value
     * wins.
     */
    public Builder sim_status_id(Int32Value sim_status_id) {
      this.sim_status_id = sim_status_id;
      return this;
    }

    public Builder mcc(Int32Value mcc) {
      this.mcc = mcc;
      return this;
    }

    public Builder mnc(Int32Value mnc) {
      this.mnc = mnc;
      return this;
    }

    public Builder msisdn(StringValue msisdn) {
      this.msisdn = msisdn;
      return this;
    }

    public Builder imsi(StringValue imsi) {
      this.imsi = imsi;
      return this;
    }

    public Builder user_preference_data(BoolValue user_preference_data) {
      this.user_preference_data = user_preference_data;
      return this;
    }

    public Builder user_preference_message(BoolValue user_preference_message) {
      this.user_preference_message = user_preference_message;
      return this;
    }

    public Builder user_preference_voice(BoolValue user_preference_voice) {
      this.user_preference_voice = user_preference_voice;
      return this;
    }

    public Builder slot_number(Int32Value slot_number) {
      this.slot_number = slot_number;
      return this;
    }

    public Builder operator_label(StringValue operator_label) {
      this.operator_label = operator_label;
      return this;
    }

    /**
     * Performs no required-field check, so a builder with nothing set produces a message with
     * every field null.
     */
    @Override
    public Sim build() {
      return new Sim(sim_status_id, mcc, mnc, msisdn, imsi, user_preference_data, user_preference_message, user_preference_voice, slot_number, operator_label, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Sim extends ProtoAdapter<Sim> {
    /**
     * LENGTH_DELIMITED makes an enclosing message write a Sim as a length-prefixed block of its
     * encoded fields.
     */
    ProtoAdapter_Sim() {
      super(FieldEncoding.LENGTH_DELIMITED, Sim.class);
    }

    /**
     * Must count exactly the bytes encode writes: the same null skips, the same tags and the
     * unknown-field bytes. A writer uses this size as the length prefix of a nested Sim, so any
     * mismatch corrupts the surrounding stream.
     */
    @Override
    public int encodedSize(Sim value) {
      return (value.sim_status_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.sim_status_id) : 0)
          + (value.mcc != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.mcc) : 0)
          + (value.mnc != null ? Int32Value.ADAPTER.encodedSizeWithTag(3, value.mnc) : 0)
          + (value.msisdn != null ? StringValue.ADAPTER.encodedSizeWithTag(4, value.msisdn) : 0)
          + (value.imsi != null ? StringValue.ADAPTER.encodedSizeWithTag(5, value.imsi) : 0)
          + (value.user_preference_data != null ? BoolValue.ADAPTER.encodedSizeWithTag(6, value.user_preference_data) : 0)
          + (value.user_preference_message != null ? BoolValue.ADAPTER.encodedSizeWithTag(7, value.user_preference_message) : 0)
          + (value.user_preference_voice != null ? BoolValue.ADAPTER.encodedSizeWithTag(8, value.user_preference_voice) : 0)
          + (value.slot_number != null ? Int32Value.ADAPTER.encodedSizeWithTag(9, value.slot_number) : 0)
          + (value.operator_label != null ? StringValue.ADAPTER.encodedSizeWithTag(10, value.operator_label) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Sim value) throws IOException {
      if (value.sim_status_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.sim_status_id);
      if (value.mcc != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.mcc);
      if (value.mnc != null) Int32Value.ADAPTER.encodeWithTag(writer, 3, value.mnc);
      if (value.msisdn != null) StringValue.ADAPTER.encodeWithTag(writer, 4, value.msisdn);
      if (value.imsi != null) StringValue.ADAPTER.encodeWithTag(writer, 5, value.imsi);
      if (value.user_preference_data != null) BoolValue.ADAPTER.encodeWithTag(writer, 6, value.user_preference_data);
      if (value.user_preference_message != null) BoolValue.ADAPTER.encodeWithTag(writer, 7, value.user_preference_message);
      if (value.user_preference_voice != null) BoolValue.ADAPTER.encodeWithTag(writer, 8, value.user_preference_voice);
      if (value.slot_number != null) Int32Value.ADAPTER.encodeWithTag(writer, 9, value.slot_number);
      if (value.operator_label != null) StringValue.ADAPTER.encodeWithTag(writer, 10, value.operator_label);
      // Unknown fields are written raw after all known tags, so tags that decode could not
      // recognise are carried through a decode and encode round trip.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Sim decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage; nextTag returns -1 once the
      // bytes of this message are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.sim_status_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.mcc(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.mnc(Int32Value.ADAPTER.decode(reader)); break;
          case 4: builder.msisdn(StringValue.ADAPTER.decode(reader)); break;
          case 5: builder.imsi(StringValue.ADAPTER.decode(reader)); break;
          case 6: builder.user_preference_data(BoolValue.ADAPTER.decode(reader)); break;
          case 7: builder.user_preference_message(BoolValue.ADAPTER.decode(reader)); break;
          case 8: builder.user_preference_voice(BoolValue.ADAPTER.decode(reader)); break;
          case 9: builder.slot_number(Int32Value.ADAPTER.decode(reader)); break;
          case 10: builder.operator_label(StringValue.ADAPTER.decode(reader)); break;
          // An unrecognised tag is read with the raw adapter for its wire encoding and stored in
          // the builder instead of being dropped, so its bytes reappear when the message is
          // encoded again.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // Closes the nested read so the reader resumes at the enclosing message's next field.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Sim redact(Sim value) {
      Builder builder = value.newBuilder();
      if (builder.sim_status_id != null) builder.sim_status_id = Int32Value.ADAPTER.redact(builder.sim_status_id);
      if (builder.mcc != null) builder.mcc = Int32Value.ADAPTER.redact(builder.mcc);
      if (builder.mnc != null) builder.mnc = Int32Value.ADAPTER.redact(builder.mnc);
      if (builder.msisdn != null) builder.msisdn = StringValue.ADAPTER.redact(builder.msisdn);
      if (builder.imsi != null) builder.imsi = StringValue.ADAPTER.redact(builder.imsi);
      if (builder.user_preference_data != null) builder.user_preference_data = BoolValue.ADAPTER.redact(builder.user_preference_data);
      if (builder.user_preference_message != null) builder.user_preference_message = BoolValue.ADAPTER.redact(builder.user_preference_message);
      if (builder.user_preference_voice != null) builder.user_preference_voice = BoolValue.ADAPTER.redact(builder.user_preference_voice);
      if (builder.slot_number != null) builder.slot_number = Int32Value.ADAPTER.redact(builder.slot_number);
      if (builder.operator_label != null) builder.operator_label = StringValue.ADAPTER.redact(builder.operator_label);
      // Unknown fields are discarded during redaction because their content cannot be inspected
      // field by field.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
