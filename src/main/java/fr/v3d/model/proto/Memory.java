/*
 * Defines a protobuf message with no declared fields, so every field read from the wire is kept
 * only as unknown-field bytes and written back unchanged. The adapter's decode collects each tag
 * into a Builder, and encode and encodedSize simply reuse those stored bytes.
 */
package fr.v3d.model.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

/**
 * Memory part of a ticket. No field is set by the agent: its content travels as unknown fields.
 */
public final class Memory extends Message<Memory, Memory.Builder> {
  public static final ProtoAdapter<Memory> ADAPTER = new ProtoAdapter_Memory();

  private static final long serialVersionUID = 0L;

  public Memory() {
    this(ByteString.EMPTY);
  }

  public Memory(ByteString unknownFields) {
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
    if (!(other instanceof Memory)) return false;
    // Two instances are equal exactly when their stored unknown-field bytes match, as they are the
    // whole content.
    return unknownFields().equals(((Memory) other).unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    // The content is never printed, since the message only holds opaque unknown fields.
    return "Memory{}";
  }

  public static final class Builder extends Message.Builder<Memory, Builder> {
    public Builder() {
    }

    @Override
    public Memory build() {
      return new Memory(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Memory extends ProtoAdapter<Memory> {
    ProtoAdapter_Memory() {
      super(FieldEncoding.LENGTH_DELIMITED, Memory.class);
    }

    @Override
    public int encodedSize(Memory value) {
      // The encoded size is just the stored byte count, because nothing else is written.
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Memory value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Memory decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        // There is no declared tag to match, so every field, whatever its number, goes into the
        // unknown fields with its wire type.
        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
        builder.addUnknownField(tag, fieldEncoding, value);
      }
      // Ending the message checks that the reader finished at the message boundary opened by
      // beginMessage.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Memory redact(Memory value) {
      Builder builder = value.newBuilder();
      // Clearing the unknown fields removes all content, so a redacted Memory always encodes to
      // zero bytes.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
