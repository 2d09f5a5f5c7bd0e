/*
 * Represents one sample as an ordered list of string values plus an optional Common block of
 * measurements, with values under tag 1 and common under tag 2. DeviceAgentSamples nests these
 * under its own tag 2, so this ADAPTER serves both standalone messages and each element there.
 * Instances come from the Builder or from decode, and unknown fields are carried through to
 * re-encoding.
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

public final class DeviceAgentSample extends Message<DeviceAgentSample, DeviceAgentSample.Builder> {
  public static final ProtoAdapter<DeviceAgentSample> ADAPTER = new ProtoAdapter_DeviceAgentSample();

  private static final long serialVersionUID = 0L;

  /**
   * Dereferenced without null checks in equals, hashCode, toString and encoding, so every instance
   * needs a non-null list. Each element becomes its own tag-1 entry, and an empty list writes
   * nothing.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING",
      label = WireField.Label.REPEATED
  )
  public final List<String> values;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.da.Common#ADAPTER"
  )
  public final Common common;

  public DeviceAgentSample(List<String> values, Common common) {
    this(values, common, ByteString.EMPTY);
  }

  public DeviceAgentSample(List<String> values, Common common, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.values = Internal.immutableCopyOf("values", values);
    this.common = common;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.values = Internal.copyOf("values", values);
    builder.common = common;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DeviceAgentSample)) return false;
    DeviceAgentSample o = (DeviceAgentSample) other;
    return unknownFields().equals(o.unknownFields())
        && values.equals(o.values)
        && Internal.equals(common, o.common);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // values contributes its List.hashCode, which depends on element order; common adds 0 when
      // absent.
      result = result * 37 + values.hashCode();
      result = result * 37 + (common != null ? common.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // An empty values list is left out, so a sample with neither field prints as
    // "DeviceAgentSample{}".
    if (!values.isEmpty()) builder.append(", values=").append(values);
    if (common != null) builder.append(", common=").append(common);
    return builder.replace(0, 2, "DeviceAgentSample{").append('}').toString();
  }

  private static final class ProtoAdapter_DeviceAgentSample extends ProtoAdapter<DeviceAgentSample> {
    ProtoAdapter_DeviceAgentSample() {
      super(FieldEncoding.LENGTH_DELIMITED, DeviceAgentSample.class);
    }

    @Override
    public int encodedSize(DeviceAgentSample value) {
      // The repeated STRING adapter sizes each element as a separate tag-1 field; this sum must
      // match what encode writes.
      return ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.values)
          + (value.common != null ? Common.ADAPTER.encodedSizeWithTag(2, value.common) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DeviceAgentSample value) throws IOException {
      ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.values);
      if (value.common != null) Common.ADAPTER.encodeWithTag(writer, 2, value.common);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DeviceAgentSample decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence appends one string, keeping wire order. This relies on the
          // Builder constructor having set a mutable list.
          case 1: builder.values.add(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.common(Common.ADAPTER.decode(reader)); break;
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
    public DeviceAgentSample redact(DeviceAgentSample value) {
      // Only common is redacted: the strings in values are kept as they are, and unknown bytes are
      // removed.
      Builder builder = value.newBuilder();
      if (builder.common != null) builder.common = Common.ADAPTER.redact(builder.common);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<DeviceAgentSample, Builder> {
    public List<String> values;

    public Common common;

    public Builder() {
      // Starts with an empty mutable list so that decode can append to it directly.
      values = Internal.newMutableList();
    }

    /**
     * Rejects null elements but keeps a reference to the caller's list, so the caller's later
     * edits to that list before build show up in the result.
     */
    public Builder values(List<String> values) {
      Internal.checkElementsNotNull(values);
      this.values = values;
      return this;
    }

    public Builder common(Common common) {
      this.common = common;
      return this;
    }

    @Override
    public DeviceAgentSample build() {
      return new DeviceAgentSample(values, common, super.buildUnknownFields());
    }
  }
}
