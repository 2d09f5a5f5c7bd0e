/*
 * Wire protobuf message for an mscore configuration, with nine optional fields on tags 1 to 9 and
 * any unrecognized fields kept as raw bytes. Instances are immutable. To change one, newBuilder
 * copies every field and the unknown fields into a Builder, and build creates a new instance. The
 * nested adapter sizes, encodes, decodes and redacts. Encoding writes only non-null fields in tag
 * order and then the unknown bytes, while decoding fills a Builder tag by tag. Equality and
 * hashing cover all nine fields plus the unknown fields.
 */
package com.v3d.postprocessingkpi.proto.model;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import fr.v3d.model.proto.BoolValue;
import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.StringValue;

import java.io.IOException;

import okio.ByteString;

public final class MScoreConfiguration extends Message<MScoreConfiguration, MScoreConfiguration.Builder> {
  /**
   * Shared codec, handed to the superclass by every instance and used for all serialization of
   * this type.
   */
  public static final ProtoAdapter<MScoreConfiguration> ADAPTER = new ProtoAdapter_MScoreConfiguration();

  private static final long serialVersionUID = 0L;

  /**
   * The DEFAULT_ constants are not applied by the constructor or by decode here, so a field
   * missing from the wire stays null.
   */
  public static final Long DEFAULT_EXPIRATION = 0L;

  public static final Integer DEFAULT_RETRY = 0;

  public static final Integer DEFAULT_MAX_RETRIES = 0;

  public static final String DEFAULT_URL = "";

  public static final Integer DEFAULT_TIMEOUT = 0;

  /**
   * Null means absent: encode, encodedSize and toString all skip null fields.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#INT64"
  )
  public final Long expiration;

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

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String url;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#INT32"
  )
  public final Integer timeout;

  /**
   * Wrapper message type. Presence is carried by the reference being non-null, and redact passes
   * it through its own adapter.
   */
  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue samples;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue mscore_step_config;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value sid;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.BoolValue#ADAPTER"
  )
  public final BoolValue gps_enabled;

  /**
   * Convenience constructor for messages with no unknown fields; it delegates with an empty byte
   * string.
   */
  public MScoreConfiguration(Long expiration, Integer retry, Integer max_retries, String url,
      Integer timeout, StringValue samples, StringValue mscore_step_config, Int32Value sid,
      BoolValue gps_enabled) {
    this(expiration, retry, max_retries, url, timeout, samples, mscore_step_config, sid, gps_enabled, ByteString.EMPTY);
  }

  public MScoreConfiguration(Long expiration, Integer retry, Integer max_retries, String url,
      Integer timeout, StringValue samples, StringValue mscore_step_config, Int32Value sid,
      BoolValue gps_enabled, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.expiration = expiration;
    this.retry = retry;
    this.max_retries = max_retries;
    this.url = url;
    this.timeout = timeout;
    this.samples = samples;
    this.mscore_step_config = mscore_step_config;
    this.sid = sid;
    this.gps_enabled = gps_enabled;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.expiration = expiration;
    builder.retry = retry;
    builder.max_retries = max_retries;
    builder.url = url;
    builder.timeout = timeout;
    builder.samples = samples;
    builder.mscore_step_config = mscore_step_config;
    builder.sid = sid;
    builder.gps_enabled = gps_enabled;
    // Copying the unknown fields lets a decode, rebuild and encode cycle keep tags this class does
    // not know.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof MScoreConfiguration)) return false;
    MScoreConfiguration o = (MScoreConfiguration) other;
    // Unknown fields are compared too, so two messages that differ only in unrecognized tags are
    // not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(expiration, o.expiration)
        && Internal.equals(retry, o.retry)
        && Internal.equals(max_retries, o.max_retries)
        && Internal.equals(url, o.url)
        && Internal.equals(timeout, o.timeout)
        && Internal.equals(samples, o.samples)
        && Internal.equals(mscore_step_config, o.mscore_step_config)
        && Internal.equals(sid, o.sid)
        && Internal.equals(gps_enabled, o.gps_enabled);
  }

  @Override
  public int hashCode() {
    // The cached value lives in the inherited field, where 0 means not computed yet. A hash that
    // really comes out as 0 is therefore recomputed on every call. Each step folds as result * 37
    // + field hash, with 0 for a null field, starting from the unknown fields' hash.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (expiration != null ? expiration.hashCode() : 0);
      result = result * 37 + (retry != null ? retry.hashCode() : 0);
      result = result * 37 + (max_retries != null ? max_retries.hashCode() : 0);
      result = result * 37 + (url != null ? url.hashCode() : 0);
      result = result * 37 + (timeout != null ? timeout.hashCode() : 0);
      result = result * 37 + (samples != null ? samples.hashCode() : 0);
      result = result * 37 + (mscore_step_config != null ? mscore_step_config.hashCode() : 0);
      result = result * 37 + (sid != null ? sid.hashCode() : 0);
      result = result * 37 + (gps_enabled != null ? gps_enabled.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Every present field adds a leading ", ". For example, with only retry = 2 set the buffer
    // holds ", retry=2".
    if (expiration != null) builder.append(", expiration=").append(expiration);
    if (retry != null) builder.append(", retry=").append(retry);
    if (max_retries != null) builder.append(", max_retries=").append(max_retries);
    if (url != null) builder.append(", url=").append(url);
    if (timeout != null) builder.append(", timeout=").append(timeout);
    if (samples != null) builder.append(", samples=").append(samples);
    if (mscore_step_config != null) builder.append(", mscore_step_config=").append(mscore_step_config);
    if (sid != null) builder.append(", sid=").append(sid);
    if (gps_enabled != null) builder.append(", gps_enabled=").append(gps_enabled);
    // Replaces the first two characters with the type name, so the example becomes
    // "MScoreConfiguration{retry=2}". When every field is null the empty buffer gives
    // "MScoreConfiguration{}".
    return builder.replace(0, 2, "MScoreConfiguration{").append('}').toString();
  }

  /**
   * Mutable counterpart with public fields. Each setter returns the builder so calls can be
   * chained, and build() snapshots the current values.
   */
  public static final class Builder extends Message.Builder<MScoreConfiguration, Builder> {
    public Long expiration;

    public Integer retry;

    public Integer max_retries;

    public String url;

    public Integer timeout;

    public StringValue samples;

    public StringValue mscore_step_config;

    public Int32Value sid;

    public BoolValue gps_enabled;

    public Builder() {
    }

    public Builder expiration(Long expiration) {
      this.expiration = expiration;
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

    public Builder url(String url) {
      this.url = url;
      return this;
    }

    public Builder timeout(Integer timeout) {
      this.timeout = timeout;
      return this;
    }

    public Builder samples(StringValue samples) {
      this.samples = samples;
      return this;
    }

    public Builder mscore_step_config(StringValue mscore_step_config) {
      this.mscore_step_config = mscore_step_config;
      return this;
    }

    public Builder sid(Int32Value sid) {
      this.sid = sid;
      return this;
    }

    public Builder gps_enabled(BoolValue gps_enabled) {
      this.gps_enabled = gps_enabled;
      return this;
    }

    @Override
    public MScoreConfiguration build() {
      // Carries over the unknown fields gathered by addUnknownField or addUnknownFields.
      return new MScoreConfiguration(expiration, retry, max_retries, url, timeout, samples, mscore_step_config, sid, gps_enabled, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_MScoreConfiguration extends ProtoAdapter<MScoreConfiguration> {
    ProtoAdapter_MScoreConfiguration() {
      // Declared length-delimited because the whole message is embedded as a byte block when
      // nested.
      super(FieldEncoding.LENGTH_DELIMITED, MScoreConfiguration.class);
    }

    @Override
    public int encodedSize(MScoreConfiguration value) {
      // Must match encode exactly: the tagged size of each non-null field plus the raw unknown
      // bytes.
      return (value.expiration != null ? ProtoAdapter.INT64.encodedSizeWithTag(1, value.expiration) : 0)
          + (value.retry != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.retry) : 0)
          + (value.max_retries != null ? ProtoAdapter.INT32.encodedSizeWithTag(3, value.max_retries) : 0)
          + (value.url != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.url) : 0)
          + (value.timeout != null ? ProtoAdapter.INT32.encodedSizeWithTag(5, value.timeout) : 0)
          + (value.samples != null ? StringValue.ADAPTER.encodedSizeWithTag(6, value.samples) : 0)
          + (value.mscore_step_config != null ? StringValue.ADAPTER.encodedSizeWithTag(7, value.mscore_step_config) : 0)
          + (value.sid != null ? Int32Value.ADAPTER.encodedSizeWithTag(8, value.sid) : 0)
          + (value.gps_enabled != null ? BoolValue.ADAPTER.encodedSizeWithTag(9, value.gps_enabled) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, MScoreConfiguration value) throws IOException {
      // Fields are written in ascending tag order, and the unknown bytes are appended after all
      // known fields.
      if (value.expiration != null) ProtoAdapter.INT64.encodeWithTag(writer, 1, value.expiration);
      if (value.retry != null) ProtoAdapter.INT32.encodeWithTag(writer, 2, value.retry);
      if (value.max_retries != null) ProtoAdapter.INT32.encodeWithTag(writer, 3, value.max_retries);
      if (value.url != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url);
      if (value.timeout != null) ProtoAdapter.INT32.encodeWithTag(writer, 5, value.timeout);
      if (value.samples != null) StringValue.ADAPTER.encodeWithTag(writer, 6, value.samples);
      if (value.mscore_step_config != null) StringValue.ADAPTER.encodeWithTag(writer, 7, value.mscore_step_config);
      if (value.sid != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.sid);
      if (value.gps_enabled != null) BoolValue.ADAPTER.encodeWithTag(writer, 9, value.gps_enabled);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public MScoreConfiguration decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be passed back to endMessage, and nextTag returns -1 when
      // the message ends.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag that appears twice is set twice, so the later value wins.
          case 1: builder.expiration(ProtoAdapter.INT64.decode(reader)); break;
          case 2: builder.retry(ProtoAdapter.INT32.decode(reader)); break;
          case 3: builder.max_retries(ProtoAdapter.INT32.decode(reader)); break;
          case 4: builder.url(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.timeout(ProtoAdapter.INT32.decode(reader)); break;
          case 6: builder.samples(StringValue.ADAPTER.decode(reader)); break;
          case 7: builder.mscore_step_config(StringValue.ADAPTER.decode(reader)); break;
          case 8: builder.sid(Int32Value.ADAPTER.decode(reader)); break;
          case 9: builder.gps_enabled(BoolValue.ADAPTER.decode(reader)); break;
          // Unrecognized tags are read with the raw adapter for their wire encoding and kept as
          // unknown fields, so re-encoding preserves them.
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
    public MScoreConfiguration redact(MScoreConfiguration value) {
      // The scalar fields are kept as they are, the four wrapper fields go through their adapters'
      // redact, and the unknown fields are dropped.
      Builder builder = value.newBuilder();
      if (builder.samples != null) builder.samples = StringValue.ADAPTER.redact(builder.samples);
      if (builder.mscore_step_config != null) builder.mscore_step_config = StringValue.ADAPTER.redact(builder.mscore_step_config);
      if (builder.sid != null) builder.sid = Int32Value.ADAPTER.redact(builder.sid);
      if (builder.gps_enabled != null) builder.gps_enabled = BoolValue.ADAPTER.redact(builder.gps_enabled);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
