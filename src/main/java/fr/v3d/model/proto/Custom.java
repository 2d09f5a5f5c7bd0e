/*
 * Holds nine optional nested values under field numbers 1 to 9 (three DoubleValue, three
 * Int32Value, three StringValue) and converts them to and from the protobuf wire format through
 * Wire. An instance comes from one of the constructors, from a Builder filled through its setters
 * and closed with build, or from the private adapter's decode, which drives the same Builder while
 * it reads tags. A null field means absent, and it is skipped when sizing, encoding, hashing and
 * printing. Fields the adapter does not recognise are kept as raw bytes in unknownFields. Those
 * bytes count in equals and are written back after the known fields.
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
 * The customer values of a KPI: three doubles, three integers and three strings.
 */
public final class Custom extends Message<Custom, Custom.Builder> {
  /**
   * Shared codec for this message, which every constructor hands to Message. WireField annotations
   * name adapters in the Class#ADAPTER form, as the fields below do, so this field name must stay
   * ADAPTER.
   */
  public static final ProtoAdapter<Custom> ADAPTER = new ProtoAdapter_Custom();

  private static final long serialVersionUID = 0L;

  /**
   * Field number 1 on the wire. Each WireField tag must match its case in decode and the tag
   * passed in encodedSize and encode, or values land in the wrong field or in unknownFields.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue custom_double_1;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue custom_double_2;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue custom_double_3;

  /**
   * Like the other eight fields, this is a nested message written length-delimited under its tag.
   * A present value therefore costs a key byte and a length byte in front of its own bytes.
   */
  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value custom_integer_1;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value custom_integer_2;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value custom_integer_3;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue custom_string_1;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue custom_string_2;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue custom_string_3;

  /**
   * Constructor for values built in code; it passes ByteString.EMPTY so the message carries no
   * unknown fields.
   */
  public Custom(DoubleValue custom_double_1, DoubleValue custom_double_2, DoubleValue custom_double_3, Int32Value custom_integer_1, Int32Value custom_integer_2, Int32Value custom_integer_3, StringValue custom_string_1, StringValue custom_string_2, StringValue custom_string_3) {
    this(custom_double_1, custom_double_2, custom_double_3, custom_integer_1, custom_integer_2, custom_integer_3, custom_string_1, custom_string_2, custom_string_3, ByteString.EMPTY);
  }

  /**
   * Full constructor reached from Builder.build. It stores the references as given without null
   * checks, so any of the nine fields may stay null.
   */
  public Custom(DoubleValue custom_double_1, DoubleValue custom_double_2, DoubleValue custom_double_3, Int32Value custom_integer_1, Int32Value custom_integer_2, Int32Value custom_integer_3, StringValue custom_string_1, StringValue custom_string_2, StringValue custom_string_3, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.custom_double_1 = custom_double_1;
    this.custom_double_2 = custom_double_2;
    this.custom_double_3 = custom_double_3;
    this.custom_integer_1 = custom_integer_1;
    this.custom_integer_2 = custom_integer_2;
    this.custom_integer_3 = custom_integer_3;
    this.custom_string_1 = custom_string_1;
    this.custom_string_2 = custom_string_2;
    this.custom_string_3 = custom_string_3;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.custom_double_1 = custom_double_1;
    builder.custom_double_2 = custom_double_2;
    builder.custom_double_3 = custom_double_3;
    builder.custom_integer_1 = custom_integer_1;
    builder.custom_integer_2 = custom_integer_2;
    builder.custom_integer_3 = custom_integer_3;
    builder.custom_string_1 = custom_string_1;
    builder.custom_string_2 = custom_string_2;
    builder.custom_string_3 = custom_string_3;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Custom)) return false;
    Custom o = (Custom) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(custom_double_1, o.custom_double_1)
        && Internal.equals(custom_double_2, o.custom_double_2)
        && Internal.equals(custom_double_3, o.custom_double_3)
        && Internal.equals(custom_integer_1, o.custom_integer_1)
        && Internal.equals(custom_integer_2, o.custom_integer_2)
        && Internal.equals(custom_integer_3, o.custom_integer_3)
        && Internal.equals(custom_string_1, o.custom_string_1)
        && Internal.equals(custom_string_2, o.custom_string_2)
        && Internal.equals(custom_string_3, o.custom_string_3);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (custom_double_1 != null ? custom_double_1.hashCode() : 0);
      result = result * 37 + (custom_double_2 != null ? custom_double_2.hashCode() : 0);
      result = result * 37 + (custom_double_3 != null ? custom_double_3.hashCode() : 0);
      result = result * 37 + (custom_integer_1 != null ? custom_integer_1.hashCode() : 0);
      result = result * 37 + (custom_integer_2 != null ? custom_integer_2.hashCode() : 0);
      result = result * 37 + (custom_integer_3 != null ? custom_integer_3.hashCode() : 0);
      result = result * 37 + (custom_string_1 != null ? custom_string_1.hashCode() : 0);
      result = result * 37 + (custom_string_2 != null ? custom_string_2.hashCode() : 0);
      result = result * 37 + (custom_string_3 != null ? custom_string_3.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (custom_double_1 != null) builder.append(", custom_double_1=").append(custom_double_1);
    if (custom_double_2 != null) builder.append(", custom_double_2=").append(custom_double_2);
    if (custom_double_3 != null) builder.append(", custom_double_3=").append(custom_double_3);
    if (custom_integer_1 != null) builder.append(", custom_integer_1=").append(custom_integer_1);
    if (custom_integer_2 != null) builder.append(", custom_integer_2=").append(custom_integer_2);
    if (custom_integer_3 != null) builder.append(", custom_integer_3=").append(custom_integer_3);
    if (custom_string_1 != null) builder.append(", custom_string_1=").append(custom_string_1);
    if (custom_string_2 != null) builder.append(", custom_string_2=").append(custom_string_2);
    if (custom_string_3 != null) builder.append(", custom_string_3=").append(custom_string_3);
    return builder.replace(0, 2, "Custom{").append('}').toString();
  }

  /**
   * Mutable holder with no synchronisation. Its fields are public so newBuilder and redact can
   * write them directly, and build may be called repeatedly, each time yielding a new Custom.
   */
  public static final class Builder extends Message.Builder<Custom, Builder> {
    public DoubleValue custom_double_1;

    public DoubleValue custom_double_2;

    public DoubleValue custom_double_3;

    public Int32Value custom_integer_1;

    public Int32Value custom_integer_2;

    public Int32Value custom_integer_3;

    public StringValue custom_string_1;

    public StringValue custom_string_2;

    public StringValue custom_string_3;

    public Builder() {
    }

    /**
     * Setters store the reference as given, with null clearing the field, and return this for
     * chaining. decode calls them in the order tags appear on the wire.
     */
    public Builder custom_double_1(DoubleValue custom_double_1) {
      this.custom_double_1 = custom_double_1;
      return this;
    }

    public Builder custom_double_2(DoubleValue custom_double_2) {
      this.custom_double_2 = custom_double_2;
      return this;
    }

    public Builder custom_double_3(DoubleValue custom_double_3) {
      this.custom_double_3 = custom_double_3;
      return this;
    }

    public Builder custom_integer_1(Int32Value custom_integer_1) {
      this.custom_integer_1 = custom_integer_1;
      return this;
    }

    public Builder custom_integer_2(Int32Value custom_integer_2) {
      this.custom_integer_2 = custom_integer_2;
      return this;
    }

    public Builder custom_integer_3(Int32Value custom_integer_3) {
      this.custom_integer_3 = custom_integer_3;
      return this;
    }

    public Builder custom_string_1(StringValue custom_string_1) {
      this.custom_string_1 = custom_string_1;
      return this;
    }

    public Builder custom_string_2(StringValue custom_string_2) {
      this.custom_string_2 = custom_string_2;
      return this;
    }

    public Builder custom_string_3(StringValue custom_string_3) {
      this.custom_string_3 = custom_string_3;
      return this;
    }

    @Override
    public Custom build() {
      // buildUnknownFields gathers what addUnknownField or addUnknownFields stored, so unknown
      // data read by decode or copied by newBuilder reaches the new message.
      return new Custom(custom_double_1, custom_double_2, custom_double_3, custom_integer_1, custom_integer_2, custom_integer_3, custom_string_1, custom_string_2, custom_string_3, super.buildUnknownFields());
    }
  }

  /**
   * Declared LENGTH_DELIMITED because a Custom nested in another message is written as its key, a
   * length prefix, and then its fields.
   */
  private static final class ProtoAdapter_Custom extends ProtoAdapter<Custom> {
    ProtoAdapter_Custom() {
      super(FieldEncoding.LENGTH_DELIMITED, Custom.class);
    }

    @Override
    public int encodedSize(Custom value) {
      return (value.custom_double_1 != null ? DoubleValue.ADAPTER.encodedSizeWithTag(1, value.custom_double_1) : 0)
          + (value.custom_double_2 != null ? DoubleValue.ADAPTER.encodedSizeWithTag(2, value.custom_double_2) : 0)
          + (value.custom_double_3 != null ? DoubleValue.ADAPTER.encodedSizeWithTag(3, value.custom_double_3) : 0)
          + (value.custom_integer_1 != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.custom_integer_1) : 0)
          + (value.custom_integer_2 != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.custom_integer_2) : 0)
          + (value.custom_integer_3 != null ? Int32Value.ADAPTER.encodedSizeWithTag(6, value.custom_integer_3) : 0)
          + (value.custom_string_1 != null ? StringValue.ADAPTER.encodedSizeWithTag(7, value.custom_string_1) : 0)
          + (value.custom_string_2 != null ? StringValue.ADAPTER.encodedSizeWithTag(8, value.custom_string_2) : 0)
          + (value.custom_string_3 != null ? StringValue.ADAPTER.encodedSizeWithTag(9, value.custom_string_3) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Custom value) throws IOException {
      if (value.custom_double_1 != null) DoubleValue.ADAPTER.encodeWithTag(writer, 1, value.custom_double_1);
      if (value.custom_double_2 != null) DoubleValue.ADAPTER.encodeWithTag(writer, 2, value.custom_double_2);
      if (value.custom_double_3 != null) DoubleValue.ADAPTER.encodeWithTag(writer, 3, value.custom_double_3);
      if (value.custom_integer_1 != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.custom_integer_1);
      if (value.custom_integer_2 != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.custom_integer_2);
      if (value.custom_integer_3 != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.custom_integer_3);
      if (value.custom_string_1 != null) StringValue.ADAPTER.encodeWithTag(writer, 7, value.custom_string_1);
      if (value.custom_string_2 != null) StringValue.ADAPTER.encodeWithTag(writer, 8, value.custom_string_2);
      if (value.custom_string_3 != null) StringValue.ADAPTER.encodeWithTag(writer, 9, value.custom_string_3);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Custom decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.custom_double_1(DoubleValue.ADAPTER.decode(reader)); break;
          case 2: builder.custom_double_2(DoubleValue.ADAPTER.decode(reader)); break;
          case 3: builder.custom_double_3(DoubleValue.ADAPTER.decode(reader)); break;
          case 4: builder.custom_integer_1(Int32Value.ADAPTER.decode(reader)); break;
          case 5: builder.custom_integer_2(Int32Value.ADAPTER.decode(reader)); break;
          case 6: builder.custom_integer_3(Int32Value.ADAPTER.decode(reader)); break;
          case 7: builder.custom_string_1(StringValue.ADAPTER.decode(reader)); break;
          case 8: builder.custom_string_2(StringValue.ADAPTER.decode(reader)); break;
          case 9: builder.custom_string_3(StringValue.ADAPTER.decode(reader)); break;
          // An unrecognised tag is read with the raw adapter for its wire encoding and then
          // stored. Reading it keeps the reader aligned on the next field, and storing it lets
          // encode emit the data again.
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
    public Custom redact(Custom value) {
      Builder builder = value.newBuilder();
      if (builder.custom_double_1 != null) builder.custom_double_1 = DoubleValue.ADAPTER.redact(builder.custom_double_1);
      if (builder.custom_double_2 != null) builder.custom_double_2 = DoubleValue.ADAPTER.redact(builder.custom_double_2);
      if (builder.custom_double_3 != null) builder.custom_double_3 = DoubleValue.ADAPTER.redact(builder.custom_double_3);
      if (builder.custom_integer_1 != null) builder.custom_integer_1 = Int32Value.ADAPTER.redact(builder.custom_integer_1);
      if (builder.custom_integer_2 != null) builder.custom_integer_2 = Int32Value.ADAPTER.redact(builder.custom_integer_2);
      if (builder.custom_integer_3 != null) builder.custom_integer_3 = Int32Value.ADAPTER.redact(builder.custom_integer_3);
      if (builder.custom_string_1 != null) builder.custom_string_1 = StringValue.ADAPTER.redact(builder.custom_string_1);
      if (builder.custom_string_2 != null) builder.custom_string_2 = StringValue.ADAPTER.redact(builder.custom_string_2);
      if (builder.custom_string_3 != null) builder.custom_string_3 = StringValue.ADAPTER.redact(builder.custom_string_3);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
