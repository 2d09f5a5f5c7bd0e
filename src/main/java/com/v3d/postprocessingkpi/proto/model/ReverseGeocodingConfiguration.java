/*
 * Wire protocol-buffer message holding three optional scalars: expiration_date as int64, and retry
 * and max_retries as int32. Instances are immutable, a Builder is used to make changed copies, and
 * ADAPTER handles the wire form. Unknown tags are kept so they survive re-encoding.
 */
package com.v3d.postprocessingkpi.proto.model;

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
 * Follow-up of a KPI waiting for reverse geocoding. Every field may be null, and null means the field is absent from the wire.
 */
public final class ReverseGeocodingConfiguration extends Message<ReverseGeocodingConfiguration, ReverseGeocodingConfiguration.Builder> {
  public static final ProtoAdapter<ReverseGeocodingConfiguration> ADAPTER = new ProtoAdapter_ReverseGeocodingConfiguration();

  private static final long serialVersionUID = 0L;

  /**
   * Zero defaults for the three fields. Neither decode nor build substitutes them, so a field
   * missing on the wire stays null rather than 0.
   */
  public static final Long DEFAULT_EXPIRATION_DATE = 0L;

  public static final Integer DEFAULT_RETRY = 0;

  public static final Integer DEFAULT_MAX_RETRIES = 0;

  /**
   * Encoded as a plain varint, with no unit or range check in this class.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long expiration_date;

  /**
   * INT32 encodes negative values as ten-byte varints, so a negative retry costs eleven bytes with
   * its tag. retry = 1 takes two bytes: key 0x10 (tag 2, varint type) and value 0x01.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer retry;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer max_retries;

  /**
   * Convenience constructor for messages built in code; it sets no unknown fields.
   */
  public ReverseGeocodingConfiguration(Long expiration_date, Integer retry, Integer max_retries) {
    this(expiration_date, retry, max_retries, ByteString.EMPTY);
  }

  public ReverseGeocodingConfiguration(Long expiration_date, Integer retry, Integer max_retries, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.expiration_date = expiration_date;
    this.retry = retry;
    this.max_retries = max_retries;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.expiration_date = expiration_date;
    builder.retry = retry;
    builder.max_retries = max_retries;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReverseGeocodingConfiguration)) return false;
    ReverseGeocodingConfiguration o = (ReverseGeocodingConfiguration) other;
    // Null and non-null differ here, so a message with retry = 0 is not equal to one with retry
    // absent, even though the default is 0.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(expiration_date, o.expiration_date)
        && Internal.equals(retry, o.retry)
        && Internal.equals(max_retries, o.max_retries);
  }

  @Override
  public int hashCode() {
    // Cached in Message's hashCode field, where 0 means not computed yet. Each step multiplies by
    // 37 before adding the next field, so swapping two field values changes the hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (expiration_date != null ? expiration_date.hashCode() : 0);
      result = result * 37 + (retry != null ? retry.hashCode() : 0);
      result = result * 37 + (max_retries != null ? max_retries.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (expiration_date != null) builder.append(", expiration_date=").append(expiration_date);
    if (retry != null) builder.append(", retry=").append(retry);
    if (max_retries != null) builder.append(", max_retries=").append(max_retries);
    // With every field null, replace(0, 2, ...) on the empty builder still works because
    // StringBuilder clamps the end index, giving "ReverseGeocodingConfiguration{}".
    return builder.replace(0, 2, "ReverseGeocodingConfiguration{").append('}').toString();
  }

  /**
   * Plain mutable holder. build copies its values into a new immutable message, so one Builder can
   * produce several messages.
   */
  public static final class Builder extends Message.Builder<ReverseGeocodingConfiguration, Builder> {
    public Long expiration_date;

    public Integer retry;

    public Integer max_retries;

    public Builder() {
    }

    public Builder expiration_date(Long expiration_date) {
      this.expiration_date = expiration_date;
      return this;
    }

    public Builder retry(Integer retry) {
      this.retry = retry;
      return this;
    }

    public Builder max_retries(Integer max_retries) {
      this.max_retries = max_retries;
      return this;
    }

    @Override
    public ReverseGeocodingConfiguration build() {
      return new ReverseGeocodingConfiguration(expiration_date, retry, max_retries, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ReverseGeocodingConfiguration extends ProtoAdapter<ReverseGeocodingConfiguration> {
    ProtoAdapter_ReverseGeocodingConfiguration() {
      super(FieldEncoding.LENGTH_DELIMITED, ReverseGeocodingConfiguration.class);
    }

    @Override
    public int encodedSize(ReverseGeocodingConfiguration value) {
      // Sums tagged sizes for present fields only, plus the unknown bytes. It has to stay in step
      // with encode, which writes the same fields in the same order.
      return (value.expiration_date != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.expiration_date) : 0)
          + (value.retry != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.retry) : 0)
          + (value.max_retries != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.max_retries) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ReverseGeocodingConfiguration value) throws IOException {
      if (value.expiration_date != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.expiration_date);
      if (value.retry != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.retry);
      if (value.max_retries != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.max_retries);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ReverseGeocodingConfiguration decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // Reads tags until nextTag returns -1 at the end of this message's bytes; a repeated tag
      // overwrites the earlier value.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.expiration_date(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.retry(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.max_retries(ProtoAdapter.INT32.decode(reader)); break;
          default: {
            // Unrecognised tags are kept raw with their wire type and written back by encode.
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
    public ReverseGeocodingConfiguration redact(ReverseGeocodingConfiguration value) {
      // No field here is a nested message, so redaction only drops unknown fields and leaves the
      // three values as they are.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
