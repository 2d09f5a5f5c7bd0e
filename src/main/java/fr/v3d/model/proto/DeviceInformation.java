/*
 * A message with no declared fields: every tag read from the wire is kept as unknown bytes, and
 * those bytes alone drive equality, hashing, size and encoding. Decoding and then encoding writes
 * back the bytes that were read. redact returns an instance equal to new DeviceInformation().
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
 * The device information part of a KPI; the part holds no value yet.
 */
public final class DeviceInformation extends Message<DeviceInformation, DeviceInformation.Builder> {
  /**
   * Codec handed to Message by both constructors.
   */
  public static final ProtoAdapter<DeviceInformation> ADAPTER = new ProtoAdapter_DeviceInformation();

  private static final long serialVersionUID = 0L;

  public DeviceInformation() {
    this(ByteString.EMPTY);
  }

  public DeviceInformation(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof DeviceInformation)) return false;
    DeviceInformation o = (DeviceInformation) other;
    return unknownFields().equals(o.unknownFields());
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    return builder.replace(0, 2, "DeviceInformation{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<DeviceInformation, Builder> {
    public Builder() {
    }

    @Override
    public DeviceInformation build() {
      return new DeviceInformation(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_DeviceInformation extends ProtoAdapter<DeviceInformation> {
    ProtoAdapter_DeviceInformation() {
      super(FieldEncoding.LENGTH_DELIMITED, DeviceInformation.class);
    }

    @Override
    public int encodedSize(DeviceInformation value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, DeviceInformation value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public DeviceInformation decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // The switch has only a default branch, so every field goes to unknownFields whatever its
        // tag.
        switch (tag) {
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
    public DeviceInformation redact(DeviceInformation value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
