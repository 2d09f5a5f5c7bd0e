/*
 * Holds five optional wrapped numeric measurements (elapsed milliseconds, a legacy 32-bit
 * throughput, a 64-bit throughput, CPU load and memory load percentages) as an immutable Wire
 * protobuf message, and keeps any unrecognized fields as raw bytes. Instances are assembled
 * through the nested Builder, whose build() is also what the adapter's decode and redact call to
 * produce results. newBuilder() copies an instance back into a Builder for edits. The shared
 * ADAPTER writes each non-null field under its tag 1 to 5, followed by the retained unknown bytes,
 * and reads them back by tag. The tags in the annotations, encode, encodedSize and decode must
 * stay identical.
 */
package fr.v3d.model.proto.da;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.Int64Value;

import java.io.IOException;

import okio.ByteString;

public final class Common extends Message<Common, Common.Builder> {
  /**
   * Single shared codec, created during class initialization and handed to every instance through
   * super(ADAPTER, ...).
   */
  public static final ProtoAdapter<Common> ADAPTER = new ProtoAdapter_Common();

  private static final long serialVersionUID = 0L;

  /**
   * A null wrapper means the field is absent: it is not encoded, not counted in encodedSize, not
   * printed, and two nulls compare equal.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value time_elapsed_ms;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value throughput_legacy;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value throughput;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value cpu_load_percent;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value memory_load_percent;

  /**
   * Convenience constructor for messages built in code, which have no unknown fields to carry.
   */
  public Common(Int64Value time_elapsed_ms, Int32Value throughput_legacy, Int64Value throughput,
      Int32Value cpu_load_percent, Int32Value memory_load_percent) {
    this(time_elapsed_ms, throughput_legacy, throughput, cpu_load_percent, memory_load_percent, ByteString.EMPTY);
  }

  /**
   * Stores the references as given, and any of the five may be null; unknownFields holds undecoded
   * tag/value bytes that encode writes back verbatim after the known fields.
   */
  public Common(Int64Value time_elapsed_ms, Int32Value throughput_legacy, Int64Value throughput,
      Int32Value cpu_load_percent, Int32Value memory_load_percent, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.time_elapsed_ms = time_elapsed_ms;
    this.throughput_legacy = throughput_legacy;
    this.throughput = throughput;
    this.cpu_load_percent = cpu_load_percent;
    this.memory_load_percent = memory_load_percent;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.time_elapsed_ms = time_elapsed_ms;
    builder.throughput_legacy = throughput_legacy;
    builder.throughput = throughput;
    builder.cpu_load_percent = cpu_load_percent;
    builder.memory_load_percent = memory_load_percent;
    // Carries the unknown bytes over so that a message rebuilt from this builder re-encodes them
    // unchanged.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Common)) return false;
    Common o = (Common) other;
    // Unknown bytes take part in equality, so two messages with identical known fields but
    // different preserved extras are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(time_elapsed_ms, o.time_elapsed_ms)
        && Internal.equals(throughput_legacy, o.throughput_legacy)
        && Internal.equals(throughput, o.throughput)
        && Internal.equals(cpu_load_percent, o.cpu_load_percent)
        && Internal.equals(memory_load_percent, o.memory_load_percent);
  }

  @Override
  public int hashCode() {
    // The hashCode field inherited from Message caches the result, and 0 means not yet computed. A
    // hash that really is 0 is therefore recomputed on every call. The caching relies on the
    // fields being final.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // A null field contributes 0 before the next multiply. For example, with all five fields
      // null the result is the unknown-bytes hash h multiplied by 37 five times, i.e. h*69343957
      // with int overflow.
      result = result * 37 + (time_elapsed_ms != null ? time_elapsed_ms.hashCode() : 0);
      result = result * 37 + (throughput_legacy != null ? throughput_legacy.hashCode() : 0);
      result = result * 37 + (throughput != null ? throughput.hashCode() : 0);
      result = result * 37 + (cpu_load_percent != null ? cpu_load_percent.hashCode() : 0);
      result = result * 37 + (memory_load_percent != null ? memory_load_percent.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field is prefixed with ", " so that the first two characters can be swapped
    // for the header below.
    if (time_elapsed_ms != null) builder.append(", time_elapsed_ms=").append(time_elapsed_ms);
    if (throughput_legacy != null) builder.append(", throughput_legacy=").append(throughput_legacy);
    if (throughput != null) builder.append(", throughput=").append(throughput);
    if (cpu_load_percent != null) builder.append(", cpu_load_percent=").append(cpu_load_percent);
    if (memory_load_percent != null) builder.append(", memory_load_percent=").append(memory_load_percent);
    // With only throughput set this yields "Common{throughput=X}". With no field set the builder
    // is empty, replace clamps its end index to the length, and the result is "Common{}".
    return builder.replace(0, 2, "Common{").append('}').toString();
  }

  /**
   * Treats the message as length-delimited when it is nested in another message, and delegates
   * each wrapper to the Int32Value or Int64Value adapter.
   */
  private static final class ProtoAdapter_Common extends ProtoAdapter<Common> {
    ProtoAdapter_Common() {
      super(FieldEncoding.LENGTH_DELIMITED, Common.class);
    }

    @Override
    public int encodedSize(Common value) {
      // Must add up to exactly what encode writes: the tagged size of each present field, nothing
      // for null fields, and the raw unknown bytes.
      return (value.time_elapsed_ms != null ? Int64Value.ADAPTER.encodedSizeWithTag(1, value.time_elapsed_ms) : 0)
          + (value.throughput_legacy != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.throughput_legacy) : 0)
          + (value.throughput != null ? Int64Value.ADAPTER.encodedSizeWithTag(3, value.throughput) : 0)
          + (value.cpu_load_percent != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.cpu_load_percent) : 0)
          + (value.memory_load_percent != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.memory_load_percent) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Common value) throws IOException {
      if (value.time_elapsed_ms != null) Int64Value.ADAPTER.encodeWithTag(writer, 1, value.time_elapsed_ms);
      if (value.throughput_legacy != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.throughput_legacy);
      if (value.throughput != null) Int64Value.ADAPTER.encodeWithTag(writer, 3, value.throughput);
      if (value.cpu_load_percent != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.cpu_load_percent);
      if (value.memory_load_percent != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.memory_load_percent);
      // Unknown fields are appended after all known fields wherever they appeared in the input, so
      // the byte order can differ from the source while the content is kept.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Common decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token pairs with the endMessage call after the loop; nextTag returns -1 once this
      // message's bytes are used up.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a singular tag repeats, the setter overwrites the earlier value, so the last
          // occurrence wins.
          case 1: builder.time_elapsed_ms(Int64Value.ADAPTER.decode(reader)); break;
          case 2: builder.throughput_legacy(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.throughput(Int64Value.ADAPTER.decode(reader)); break;
          case 4: builder.cpu_load_percent(Int32Value.ADAPTER.decode(reader)); break;
          case 5: builder.memory_load_percent(Int32Value.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the generic adapter for their wire type and kept, so
            // they survive a decode/encode round trip.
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
    public Common redact(Common value) {
      // Works on a copy. Each present wrapper is replaced by its adapter's redacted form, and all
      // unknown bytes are dropped.
      Builder builder = value.newBuilder();
      if (builder.time_elapsed_ms != null) builder.time_elapsed_ms = Int64Value.ADAPTER.redact(builder.time_elapsed_ms);
      if (builder.throughput_legacy != null) builder.throughput_legacy = Int32Value.ADAPTER.redact(builder.throughput_legacy);
      if (builder.throughput != null) builder.throughput = Int64Value.ADAPTER.redact(builder.throughput);
      if (builder.cpu_load_percent != null) builder.cpu_load_percent = Int32Value.ADAPTER.redact(builder.cpu_load_percent);
      if (builder.memory_load_percent != null) builder.memory_load_percent = Int32Value.ADAPTER.redact(builder.memory_load_percent);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  /**
   * Mutable staging area whose fields are public; redact rewrites them directly, and each setter
   * returns this for chaining.
   */
  public static final class Builder extends Message.Builder<Common, Builder> {
    public Int64Value time_elapsed_ms;

    public Int32Value throughput_legacy;

    public Int64Value throughput;

    public Int32Value cpu_load_percent;

    public Int32Value memory_load_percent;

    public Builder() {
    }

    public Builder time_elapsed_ms(Int64Value time_elapsed_ms) {
      this.time_elapsed_ms = time_elapsed_ms;
      return this;
    }

    public Builder throughput_legacy(Int32Value throughput_legacy) {
      this.throughput_legacy = throughput_legacy;
      return this;
    }

    public Builder throughput(Int64Value throughput) {
      this.throughput = throughput;
      return this;
    }

    public Builder cpu_load_percent(Int32Value cpu_load_percent) {
      this.cpu_load_percent = cpu_load_percent;
      return this;
    }

    public Builder memory_load_percent(Int32Value memory_load_percent) {
      this.memory_load_percent = memory_load_percent;
      return this;
    }

    @Override
    public Common build() {
      // buildUnknownFields gathers whatever was added through addUnknownField or addUnknownFields.
      // The builder is not reset, so calling build again gives an equal message.
      return new Common(time_elapsed_ms, throughput_legacy, throughput, cpu_load_percent, memory_load_percent, super.buildUnknownFields());
    }
  }
}
