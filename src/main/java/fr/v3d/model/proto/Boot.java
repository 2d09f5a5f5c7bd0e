/*
 * Wire protocol-buffer message with one optional field, boot_event_id. The field is a nested
 * Int32Value message rather than a bare int32, so null (absent) and any present value, zero
 * included, stay distinct on the wire. ADAPTER reads and writes the message, keeping unknown tags
 * for re-encoding, and newBuilder with build derives changed copies of this immutable type.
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
 * The event of a boot KPI, by its code.
 */
public final class Boot extends Message<Boot, Boot.Builder> {
  public static final ProtoAdapter<Boot> ADAPTER = new ProtoAdapter_Boot();

  private static final long serialVersionUID = 0L;

  /**
   * Tag 1 is this field's wire identity; its bytes are an embedded Int32Value written with a
   * length prefix.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value boot_event_id;

  public Boot(Int32Value boot_event_id) {
    this(boot_event_id, ByteString.EMPTY);
  }

  public Boot(Int32Value boot_event_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.boot_event_id = boot_event_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.boot_event_id = boot_event_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Boot)) return false;
    Boot o = (Boot) other;
    // Unknown fields count, so the same boot_event_id with different unknown bytes is unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(boot_event_id, o.boot_event_id);
  }

  @Override
  public int hashCode() {
    // Computed once and cached in Message's hashCode field, where 0 stands for not yet computed.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (boot_event_id != null ? boot_event_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (boot_event_id != null) builder.append(", boot_event_id=").append(boot_event_id);
    // A null id leaves the builder empty and gives "Boot{}"; otherwise the leading ", " is
    // replaced, giving "Boot{boot_event_id=...}".
    return builder.replace(0, 2, "Boot{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Boot, Builder> {
    public Int32Value boot_event_id;

    public Builder() {
    }

    public Builder boot_event_id(Int32Value boot_event_id) {
      this.boot_event_id = boot_event_id;
      return this;
    }

    @Override
    public Boot build() {
      return new Boot(boot_event_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Boot extends ProtoAdapter<Boot> {
    ProtoAdapter_Boot() {
      super(FieldEncoding.LENGTH_DELIMITED, Boot.class);
    }

    @Override
    public int encodedSize(Boot value) {
      // A present id costs its tag byte, the length prefix and the nested encoding; null costs
      // nothing beyond the unknown bytes.
      return (value.boot_event_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.boot_event_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Boot value) throws IOException {
      if (value.boot_event_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.boot_event_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Boot decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Tag 1 fills the id, and a repeated tag 1 keeps the last one. Any other tag is kept raw as
      // an unknown field.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.boot_event_id(Int32Value.ADAPTER.decode(reader)); break;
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
    public Boot redact(Boot value) {
      Builder builder = value.newBuilder();
      // The nested id is redacted by Int32Value's adapter, and unknown fields are dropped.
      if (builder.boot_event_id != null) builder.boot_event_id = Int32Value.ADAPTER.redact(builder.boot_event_id);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
