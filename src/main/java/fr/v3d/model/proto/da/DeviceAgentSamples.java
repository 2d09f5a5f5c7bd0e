/*
 * Groups a list of string keys with a list of DeviceAgentSample records into one Wire protobuf
 * message, with keys under tag 1 and samples under tag 2. Each sample is encoded as a nested
 * length-delimited message through DeviceAgentSample.ADAPTER. Decode fills both lists element by
 * element, in the order the tags appear, and keeps unknown tags for re-encoding. Nothing here
 * checks that the number of keys matches the number of values inside each sample.
 */
package fr.v3d.model.proto.da;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class DeviceAgentSamples extends Message<DeviceAgentSamples, DeviceAgentSamples.Builder> {
  public static final ProtoAdapter<DeviceAgentSamples> ADAPTER = new ProtoAdapter_DeviceAgentSamples();

  private static final long serialVersionUID = 0L;

  /**
   * Dereferenced without null checks in equals, hashCode, toString and encoding, so every instance
   * needs a non-null list.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> keys;

  /**
   * Each element is written as its own tag-2 entry holding a whole encoded DeviceAgentSample, and
   * the order survives encode and decode.
   */
  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.da.DeviceAgentSample#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<DeviceAgentSample> samples;

  public DeviceAgentSamples(List<String> keys, List<DeviceAgentSample> samples) {
    this(keys, samples, ByteString.EMPTY);
  }

  public DeviceAgentSamples(List<String> keys, List<DeviceAgentSample> samples,
      ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.keys = Internal.immutableCopyOf("keys", keys);
    this.samples = Internal.immutableCopyOf("samples", samples);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.keys = Internal.copyOf("keys", keys);
    builder.samples = Internal.copyOf("samples", samples);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DeviceAgentSamples)) return false;
    DeviceAgentSamples o = (DeviceAgentSamples) other;
    // Lists are compared element-wise in order, so the same samples in a different order make two
    // messages unequal.
    return unknownFields().equals(o.unknownFields())
        && keys.equals(o.keys)
        && samples.equals(o.samples);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + keys.hashCode();
      result = result * 37 + samples.hashCode();
      // Cached in the inherited field like the other messages, so a real hash of 0 is recomputed
      // on each call.
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!keys.isEmpty()) builder.append(", keys=").append(keys);
    if (!samples.isEmpty()) builder.append(", samples=").append(samples);
    // When both lists are empty the result is "DeviceAgentSamples{}"; otherwise the leading ", "
    // is replaced by the header.
    return builder.replace(0, 2, "DeviceAgentSamples{").append('}').toString();
  }

  private static final class ProtoAdapter_DeviceAgentSamples extends ProtoAdapter<DeviceAgentSamples> {
    ProtoAdapter_DeviceAgentSamples() {
      super(FieldEncoding.LENGTH_DELIMITED, DeviceAgentSamples.class);
    }

    @Override
    public int encodedSize(DeviceAgentSamples value) {
      // The size of each sample covers its tag, length prefix and nested bytes through the
      // repeated adapter; the total must equal what encode emits.
      return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.keys)
          + DeviceAgentSample.ADAPTER.asRepeated().encodedSizeWithTag(2, value.samples)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DeviceAgentSamples value) throws IOException {
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.keys);
      DeviceAgentSample.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.samples);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DeviceAgentSamples decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.keys.add(ProtoAdapter.STRING.decode(reader)); break;
          // Decodes one full nested sample per tag-2 entry and appends it. Any exception from the
          // nested decode also ends this decode.
          case 2: builder.samples.add(DeviceAgentSample.ADAPTER.decode(reader)); break;
          default: {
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
    public DeviceAgentSamples redact(DeviceAgentSamples value) {
      Builder builder = value.newBuilder();
      // Replaces each sample in the builder's list with its form after DeviceAgentSample's own
      // redact. Keys stay unchanged, and the unknown bytes are dropped next.
      Internal.redactElements(builder.samples, DeviceAgentSample.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DeviceAgentSamples, Builder> {
    public List<String> keys;

    public List<DeviceAgentSample> samples;

    /**
     * Both lists start empty and mutable because decode appends to them directly.
     */
    public Builder() {
      keys = Internal.newMutableList();
      samples = Internal.newMutableList();
    }

    public Builder keys(List<String> keys) {
      Internal.checkElementsNotNull(keys);
      this.keys = keys;
      return this;
    }

    /**
     * Rejects null elements and keeps the caller's list by reference, so the caller's edits to
     * that list before build show up in the result.
     */
    public Builder samples(List<DeviceAgentSample> samples) {
      Internal.checkElementsNotNull(samples);
      this.samples = samples;
      return this;
    }

    @Override
    public DeviceAgentSamples build() {
      return new DeviceAgentSamples(keys, samples, super.buildUnknownFields());
    }
  }
}
