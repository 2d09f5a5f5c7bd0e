/*
 * Wire protocol-buffer message pairing a stored KPI with the configurations of its pending
 * post-processing steps. Instances are immutable: newBuilder copies the fields into a Builder,
 * build creates a new message, and ADAPTER converts between the message and its wire bytes. Every
 * field may be null, meaning absent on the wire. Tags the decoder does not know are kept in
 * unknownFields, so they are written back unchanged on re-encode.
 */
package com.v3d.postprocessingkpi.proto.model;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import fr.v3d.model.proto.Int32Value;
import fr.v3d.model.proto.Kpi;

import java.io.IOException;

import okio.ByteString;

/**
 * A KPI waiting for post-processing, with the configuration of each post-processing still to run.
 */
public final class PostProcessingTracker extends Message<PostProcessingTracker, PostProcessingTracker.Builder> {
  public static final ProtoAdapter<PostProcessingTracker> ADAPTER = new ProtoAdapter_PostProcessingTracker();

  private static final long serialVersionUID = 0L;

  /**
   * Tag numbers are the wire identity of each field; changing one breaks the reading of bytes
   * written before.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value storage_id;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Kpi#ADAPTER"
  )
  public final Kpi kpi;

  @WireField(
      tag = 3,
      adapter = "com.v3d.postprocessingkpi.proto.model.MScoreConfiguration#ADAPTER"
  )
  public final MScoreConfiguration mscore_configuration;

  @WireField(
      tag = 4,
      adapter = "com.v3d.postprocessingkpi.proto.model.ReverseGeocodingConfiguration#ADAPTER"
  )
  public final ReverseGeocodingConfiguration reverse_geocoding_configuration;

  public PostProcessingTracker(Int32Value storage_id, Kpi kpi, MScoreConfiguration mscore_configuration, ReverseGeocodingConfiguration reverse_geocoding_configuration) {
    // Starts with no unknown fields, as for a message built in code rather than decoded.
    this(storage_id, kpi, mscore_configuration, reverse_geocoding_configuration, ByteString.EMPTY);
  }

  public PostProcessingTracker(Int32Value storage_id, Kpi kpi, MScoreConfiguration mscore_configuration, ReverseGeocodingConfiguration reverse_geocoding_configuration, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.storage_id = storage_id;
    this.kpi = kpi;
    this.mscore_configuration = mscore_configuration;
    this.reverse_geocoding_configuration = reverse_geocoding_configuration;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.storage_id = storage_id;
    builder.kpi = kpi;
    builder.mscore_configuration = mscore_configuration;
    builder.reverse_geocoding_configuration = reverse_geocoding_configuration;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PostProcessingTracker)) return false;
    PostProcessingTracker o = (PostProcessingTracker) other;
    // Unknown fields take part, so two trackers with equal known fields but different unknown
    // bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(storage_id, o.storage_id)
        && Internal.equals(kpi, o.kpi)
        && Internal.equals(mscore_configuration, o.mscore_configuration)
        && Internal.equals(reverse_geocoding_configuration, o.reverse_geocoding_configuration);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed. This works
    // because the fields are final references; a hash that really is 0 is just recomputed on each
    // call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (storage_id != null ? storage_id.hashCode() : 0);
      result = result * 37 + (kpi != null ? kpi.hashCode() : 0);
      result = result * 37 + (mscore_configuration != null ? mscore_configuration.hashCode() : 0);
      result = result * 37 + (reverse_geocoding_configuration != null ? reverse_geocoding_configuration.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (storage_id != null) builder.append(", storage_id=").append(storage_id);
    if (kpi != null) builder.append(", kpi=").append(kpi);
    if (mscore_configuration != null) builder.append(", mscore_configuration=").append(mscore_configuration);
    if (reverse_geocoding_configuration != null) builder.append(", reverse_geocoding_configuration=").append(reverse_geocoding_configuration);
    // Each present field adds ", name=value", and replacing the first two characters turns the
    // leading ", " into the class name and brace. With every field null, the empty builder yields
    // "PostProcessingTracker{}".
    return builder.replace(0, 2, "PostProcessingTracker{").append('}').toString();
  }

  /**
   * Mutable, unsynchronized counterpart of the message. Fields can be set directly or through the
   * chained setters, and unset ones stay null.
   */
  public static final class Builder extends Message.Builder<PostProcessingTracker, Builder> {
    public Int32Value storage_id;

    public Kpi kpi;

    public MScoreConfiguration mscore_configuration;

    public ReverseGeocodingConfiguration reverse_geocoding_configuration;

    public Builder() {
    }

    public Builder storage_id(Int32Value storage_id) {
      this.storage_id = storage_id;
      return this;
    }

    public Builder kpi(Kpi kpi) {
      this.kpi = kpi;
      return this;
    }

    public Builder mscore_configuration(MScoreConfiguration mscore_configuration) {
      this.mscore_configuration = mscore_configuration;
      return this;
    }

    public Builder reverse_geocoding_configuration(ReverseGeocodingConfiguration reverse_geocoding_configuration) {
      this.reverse_geocoding_configuration = reverse_geocoding_configuration;
      return this;
    }

    @Override
    public PostProcessingTracker build() {
      // Unknown fields gathered by addUnknownField or addUnknownFields are frozen into the new
      // message here.
      return new PostProcessingTracker(storage_id, kpi, mscore_configuration, reverse_geocoding_configuration, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_PostProcessingTracker extends ProtoAdapter<PostProcessingTracker> {
    ProtoAdapter_PostProcessingTracker() {
      // LENGTH_DELIMITED because a tracker is written as a length-prefixed embedded message when
      // nested.
      super(FieldEncoding.LENGTH_DELIMITED, PostProcessingTracker.class);
    }

    @Override
    public int encodedSize(PostProcessingTracker value) {
      // Must agree byte for byte with encode. Each present field counts its tag, length prefix and
      // body, null fields count nothing, and the kept unknown bytes are added last.
      return (value.storage_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.storage_id) : 0)
          + (value.kpi != null ? Kpi.ADAPTER.encodedSizeWithTag(2, value.kpi) : 0)
          + (value.mscore_configuration != null ? MScoreConfiguration.ADAPTER.encodedSizeWithTag(3, value.mscore_configuration) : 0)
          + (value.reverse_geocoding_configuration != null ? ReverseGeocodingConfiguration.ADAPTER.encodedSizeWithTag(4, value.reverse_geocoding_configuration) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PostProcessingTracker value) throws IOException {
      if (value.storage_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.storage_id);
      if (value.kpi != null) Kpi.ADAPTER.encodeWithTag(writer, 2, value.kpi);
      if (value.mscore_configuration != null) MScoreConfiguration.ADAPTER.encodeWithTag(writer, 3, value.mscore_configuration);
      if (value.reverse_geocoding_configuration != null) ReverseGeocodingConfiguration.ADAPTER.encodeWithTag(writer, 4, value.reverse_geocoding_configuration);
      // Known fields go out in tag order 1 to 4 and the unknown bytes after them, so a decoded
      // then re-encoded message keeps data this class cannot read.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PostProcessingTracker decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage reads the length prefix and returns a token that endMessage checks, so
      // decoding stops exactly at this message's end, where nextTag returns -1.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // A tag seen twice keeps only the last decoded value, since each case simply overwrites
          // the builder field.
          case 1: builder.storage_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.kpi(Kpi.ADAPTER.decode(reader)); break;
          case 3: builder.mscore_configuration(MScoreConfiguration.ADAPTER.decode(reader)); break;
          case 4: builder.reverse_geocoding_configuration(ReverseGeocodingConfiguration.ADAPTER.decode(reader)); break;
          default: {
            // Tags other than 1 to 4 are decoded raw by their wire type and stored as unknown
            // fields instead of failing.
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
    public PostProcessingTracker redact(PostProcessingTracker value) {
      // Redaction recurses into each nested message through its own adapter and drops all unknown
      // fields.
      Builder builder = value.newBuilder();
      if (builder.storage_id != null) builder.storage_id = Int32Value.ADAPTER.redact(builder.storage_id);
      if (builder.kpi != null) builder.kpi = Kpi.ADAPTER.redact(builder.kpi);
      if (builder.mscore_configuration != null) builder.mscore_configuration = MScoreConfiguration.ADAPTER.redact(builder.mscore_configuration);
      if (builder.reverse_geocoding_configuration != null) builder.reverse_geocoding_configuration = ReverseGeocodingConfiguration.ADAPTER.redact(builder.reverse_geocoding_configuration);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
