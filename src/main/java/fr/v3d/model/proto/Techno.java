/*
 * Carries a bearer technology as two optional integer wrappers: techno_id at tag 1 and
 * techno_norm_id at tag 2, each nested as its own Int32Value message. ProtoAdapter_Techno sizes,
 * writes and reads both through Int32Value.ADAPTER and skips null fields. Its Builder collects
 * decoded fields until build freezes them together with any unknown fields. newBuilder and build
 * together form the copy path for changing an instance.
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
 * The bearer technology at the start or the end of a KPI: its key and its detailed generation.
 */
public final class Techno extends Message<Techno, Techno.Builder> {
  /**
   * Single adapter instance that every encode, decode and redact of Techno goes through.
   */
  public static final ProtoAdapter<Techno> ADAPTER = new ProtoAdapter_Techno();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value techno_id;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value techno_norm_id;

  public Techno(Int32Value techno_id, Int32Value techno_norm_id) {
    this(techno_id, techno_norm_id, ByteString.EMPTY);
  }

  /**
   * unknownFields holds the bytes of tags this class does not know; the two-argument form passes
   * ByteString.EMPTY.
   */
  public Techno(Int32Value techno_id, Int32Value techno_norm_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.techno_id = techno_id;
    this.techno_norm_id = techno_norm_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.techno_id = techno_id;
    builder.techno_norm_id = techno_norm_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Techno)) return false;
    // Null-safe comparison. Two instances are equal only when both wrappers and the raw unknown
    // bytes match, so an absent techno_id differs from a present one.
    Techno o = (Techno) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(techno_id, o.techno_id)
        && Internal.equals(techno_norm_id, o.techno_norm_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Folds, in order, unknown fields, techno_id and techno_norm_id with multiplier 37. A null
      // field contributes 0, and the result is cached in the inherited field.
      result = unknownFields().hashCode();
      result = result * 37 + (techno_id != null ? techno_id.hashCode() : 0);
      result = result * 37 + (techno_norm_id != null ? techno_norm_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (techno_id != null) builder.append(", techno_id=").append(techno_id);
    if (techno_norm_id != null) builder.append(", techno_norm_id=").append(techno_norm_id);
    return builder.replace(0, 2, "Techno{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Techno, Builder> {
    public Int32Value techno_id;

    public Int32Value techno_norm_id;

    public Builder() {
    }

    public Builder techno_id(Int32Value techno_id) {
      this.techno_id = techno_id;
      return this;
    }

    public Builder techno_norm_id(Int32Value techno_norm_id) {
      this.techno_norm_id = techno_norm_id;
      return this;
    }

    @Override
    public Techno build() {
      return new Techno(techno_id, techno_norm_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Techno extends ProtoAdapter<Techno> {
    ProtoAdapter_Techno() {
      super(FieldEncoding.LENGTH_DELIMITED, Techno.class);
    }

    @Override
    public int encodedSize(Techno value) {
      // Each present field costs a one-byte key (tag 1 gives 0x0A and tag 2 gives 0x12, both
      // length-delimited), a length varint and the nested message bytes. The raw unknown bytes are
      // added on top.
      return (value.techno_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.techno_id) : 0)
          + (value.techno_norm_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.techno_norm_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Techno value) throws IOException {
      if (value.techno_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.techno_id);
      if (value.techno_norm_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.techno_norm_id);
      // Unknown fields are written after the known ones, so a decoded message re-encodes with them
      // moved to the end.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Techno decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed to endMessage so the reader returns to the
      // enclosing bounds; nextTag gives -1 at the end of this message.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.techno_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.techno_norm_id(Int32Value.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognised tags are read with the raw adapter for their wire type and kept, so the
            // message can be passed on without losing them.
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
    public Techno redact(Techno value) {
      Builder builder = value.newBuilder();
      // Each nested wrapper is redacted by its own adapter before the unknown fields at this level
      // are cleared.
      if (builder.techno_id != null) builder.techno_id = Int32Value.ADAPTER.redact(builder.techno_id);
      if (builder.techno_norm_id != null) builder.techno_norm_id = Int32Value.ADAPTER.redact(builder.techno_norm_id);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
