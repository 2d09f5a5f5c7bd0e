/*
 * Wraps a single optional Boolean at tag 1 in an immutable message, so a set false can be told
 * apart from an unset null. It has a Builder and an ADAPTER that sizes, encodes, decodes and
 * redacts it. Unknown tags read from the wire are kept and written back after the value.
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

public final class BoolValue extends Message<BoolValue, BoolValue.Builder> {
  public static final ProtoAdapter<BoolValue> ADAPTER = new ProtoAdapter_BoolValue();

  private static final long serialVersionUID = 0L;

  public static final Boolean DEFAULT_VALUE = false;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#BOOL"
  )
  public final Boolean value;

  /**
   * Builds in code with no unknown fields; a null value means unset.
   */
  public BoolValue(Boolean value) {
    this(value, ByteString.EMPTY);
  }

  public BoolValue(Boolean value, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.value = value;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.value = value;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof BoolValue)) return false;
    BoolValue o = (BoolValue) other;
    // Unknown bytes take part in equality, and Internal.equals lets two null values match.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(value, o.value);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, 0 meaning not computed; with unknown hash U, a set
    // value adds Boolean.hashCode() to U*37 and null adds 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (value != null ? value.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (value != null) builder.append(", value=").append(value);
    // With value null the builder is empty, so replace gives "BoolValue{}".
    return builder.replace(0, 2, "BoolValue{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<BoolValue, Builder> {
    public Boolean value;

    public Builder() {
    }

    public Builder value(Boolean value) {
      this.value = value;
      return this;
    }

    @Override
    public BoolValue build() {
      // Collects unknown fields added to the builder; value may stay null.
      return new BoolValue(value, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_BoolValue extends ProtoAdapter<BoolValue> {
    ProtoAdapter_BoolValue() {
      super(FieldEncoding.LENGTH_DELIMITED, BoolValue.class);
    }

    @Override
    public int encodedSize(BoolValue value) {
      // Only a non-null value is counted, so a set false still takes space while null takes none.
      return (value.value != null ? ProtoAdapter.BOOL.encodedSizeWithTag(1, value.value) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, BoolValue value) throws IOException {
      // A set false is written under tag 1; only null is omitted.
      if (value.value != null) ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.value);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public BoolValue decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads until nextTag returns -1; a repeated tag 1 keeps the last boolean read.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.value(ProtoAdapter.BOOL.decode(reader)); break;
          default: {
            // Other tags are stored raw with their encoding so encode can emit them again.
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
    public BoolValue redact(BoolValue value) {
      // Only the unknown fields are cleared; the boolean itself is kept unchanged.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
