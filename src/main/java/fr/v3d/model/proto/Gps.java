/*
 * Groups the location values of a record into one protobuf message whose six fields are themselves
 * wrapper messages: two DoubleValue coordinates and four StringValue texts. Every field is
 * optional; null leaves its tag out of the encoding, and a tag missing on decode leaves the field
 * null. ProtoAdapter_Gps drives both directions by handing each present field to the nested type's
 * ADAPTER under a fixed tag, and keeps tags it does not know as raw unknown fields that are
 * written back after the known ones. Instances are immutable, so changes go through newBuilder(),
 * the setters and build().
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
 * Position part of a KPI. Every field may be null, and null means the field is absent from the wire.
 */
public final class Gps extends Message<Gps, Gps.Builder> {
  public static final ProtoAdapter<Gps> ADAPTER = new ProtoAdapter_Gps();

  private static final long serialVersionUID = 0L;

  /**
   * Tag numbers identify fields on the wire; each one here must match the same number in
   * encodedSize, encode, decode and redact. Changing one makes previously encoded data land in the
   * wrong field or among the unknown fields.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue gps_lat;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue gps_lon;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue address;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue city;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue zip_code;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue country_code;

  /**
   * For values built in code, which carry no unknown fields.
   */
  public Gps(DoubleValue gps_lat, DoubleValue gps_lon, StringValue address, StringValue city, StringValue zip_code, StringValue country_code) {
    this(gps_lat, gps_lon, address, city, zip_code, country_code, ByteString.EMPTY);
  }

  /**
   * Used by build() and therefore by decode, so that re-encoding a decoded message reproduces tags
   * this class does not define.
   */
  public Gps(DoubleValue gps_lat, DoubleValue gps_lon, StringValue address, StringValue city, StringValue zip_code, StringValue country_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.gps_lat = gps_lat;
    this.gps_lon = gps_lon;
    this.address = address;
    this.city = city;
    this.zip_code = zip_code;
    this.country_code = country_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.gps_lat = gps_lat;
    builder.gps_lon = gps_lon;
    builder.address = address;
    builder.city = city;
    builder.zip_code = zip_code;
    builder.country_code = country_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Gps)) return false;
    Gps o = (Gps) other;
    // Unknown fields take part in equality, so two messages with the same six values but different
    // unrecognized bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(gps_lat, o.gps_lat)
        && Internal.equals(gps_lon, o.gps_lon)
        && Internal.equals(address, o.address)
        && Internal.equals(city, o.city)
        && Internal.equals(zip_code, o.zip_code)
        && Internal.equals(country_code, o.country_code);
  }

  @Override
  public int hashCode() {
    // Lazily computed and cached, with 0 meaning "not computed". The fold must cover the same
    // fields that equals compares, so that equal messages hash alike.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (gps_lat != null ? gps_lat.hashCode() : 0);
      result = result * 37 + (gps_lon != null ? gps_lon.hashCode() : 0);
      result = result * 37 + (address != null ? address.hashCode() : 0);
      result = result * 37 + (city != null ? city.hashCode() : 0);
      result = result * 37 + (zip_code != null ? zip_code.hashCode() : 0);
      result = result * 37 + (country_code != null ? country_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (gps_lat != null) builder.append(", gps_lat=").append(gps_lat);
    if (gps_lon != null) builder.append(", gps_lon=").append(gps_lon);
    if (address != null) builder.append(", address=").append(address);
    if (city != null) builder.append(", city=").append(city);
    if (zip_code != null) builder.append(", zip_code=").append(zip_code);
    if (country_code != null) builder.append(", country_code=").append(country_code);
    // With no field set the result is "Gps{}"; otherwise the first ", " is replaced, so a message
    // holding only city prints "Gps{city=...}".
    return builder.replace(0, 2, "Gps{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Gps, Builder> {
    public DoubleValue gps_lat;

    public DoubleValue gps_lon;

    public StringValue address;

    public StringValue city;

    public StringValue zip_code;

    public StringValue country_code;

    public Builder() {
    }

    /**
     * Setters only store the reference and return the builder for chaining; nothing is validated,
     * and passing null clears the field.
     */
    public Builder gps_lat(DoubleValue gps_lat) {
      this.gps_lat = gps_lat;
      return this;
    }

    public Builder gps_lon(DoubleValue gps_lon) {
      this.gps_lon = gps_lon;
      return this;
    }

    public Builder address(StringValue address) {
      this.address = address;
      return this;
    }

    public Builder city(StringValue city) {
      this.city = city;
      return this;
    }

    public Builder zip_code(StringValue zip_code) {
      this.zip_code = zip_code;
      return this;
    }

    public Builder country_code(StringValue country_code) {
      this.country_code = country_code;
      return this;
    }

    @Override
    public Gps build() {
      // Unknown fields collected by addUnknownField during decode, or copied in by newBuilder, are
      // folded into the new message here.
      return new Gps(gps_lat, gps_lon, address, city, zip_code, country_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Gps extends ProtoAdapter<Gps> {
    ProtoAdapter_Gps() {
      super(FieldEncoding.LENGTH_DELIMITED, Gps.class);
    }

    @Override
    public int encodedSize(Gps value) {
      // Sums only present fields: encodedSizeWithTag counts each nested wrapper with its key and
      // length prefix, and the unknown bytes are added as they are. The total must agree with
      // encode, or an enclosing message would carry a wrong length.
      return (value.gps_lat != null ? DoubleValue.ADAPTER.encodedSizeWithTag(1, value.gps_lat) : 0)
          + (value.gps_lon != null ? DoubleValue.ADAPTER.encodedSizeWithTag(2, value.gps_lon) : 0)
          + (value.address != null ? StringValue.ADAPTER.encodedSizeWithTag(3, value.address) : 0)
          + (value.city != null ? StringValue.ADAPTER.encodedSizeWithTag(4, value.city) : 0)
          + (value.zip_code != null ? StringValue.ADAPTER.encodedSizeWithTag(5, value.zip_code) : 0)
          + (value.country_code != null ? StringValue.ADAPTER.encodedSizeWithTag(6, value.country_code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Gps value) throws IOException {
      if (value.gps_lat != null) DoubleValue.ADAPTER.encodeWithTag(writer, 1, value.gps_lat);
      if (value.gps_lon != null) DoubleValue.ADAPTER.encodeWithTag(writer, 2, value.gps_lon);
      if (value.address != null) StringValue.ADAPTER.encodeWithTag(writer, 3, value.address);
      if (value.city != null) StringValue.ADAPTER.encodeWithTag(writer, 4, value.city);
      if (value.zip_code != null) StringValue.ADAPTER.encodeWithTag(writer, 5, value.zip_code);
      if (value.country_code != null) StringValue.ADAPTER.encodeWithTag(writer, 6, value.country_code);
      // Unknown fields always go last, after tags 1 to 6, whatever position they held in the
      // input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Gps decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 once the bytes of this message, bounded by the token from beginMessage,
      // are used up; endMessage must then be called with that same token before building.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.gps_lat(DoubleValue.ADAPTER.decode(reader)); break;
          case 2: builder.gps_lon(DoubleValue.ADAPTER.decode(reader)); break;
          case 3: builder.address(StringValue.ADAPTER.decode(reader)); break;
          case 4: builder.city(StringValue.ADAPTER.decode(reader)); break;
          case 5: builder.zip_code(StringValue.ADAPTER.decode(reader)); break;
          case 6: builder.country_code(StringValue.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and stored
            // rather than skipped, so they survive a decode and re-encode round trip.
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
    public Gps redact(Gps value) {
      // Works on a copy, so the input message is left as it is. Each present nested wrapper goes
      // through its own adapter's redact, and unknown fields are dropped from the result.
      Builder builder = value.newBuilder();
      if (builder.gps_lat != null) builder.gps_lat = DoubleValue.ADAPTER.redact(builder.gps_lat);
      if (builder.gps_lon != null) builder.gps_lon = DoubleValue.ADAPTER.redact(builder.gps_lon);
      if (builder.address != null) builder.address = StringValue.ADAPTER.redact(builder.address);
      if (builder.city != null) builder.city = StringValue.ADAPTER.redact(builder.city);
      if (builder.zip_code != null) builder.zip_code = StringValue.ADAPTER.redact(builder.zip_code);
      if (builder.country_code != null) builder.country_code = StringValue.ADAPTER.redact(builder.country_code);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
