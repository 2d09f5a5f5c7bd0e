/*
 * Describes one Wi-Fi connection as eleven optional fields. Each is wrapped in an Int32Value or
 * StringValue message, so absence stays distinct from zero or an empty string. Tags 1 to 11 follow
 * declaration order, and encodedSize, encode, decode and redact all walk the fields in that order,
 * handing each nested value to the matching wrapper adapter. Decoding fills a Builder, and build
 * creates the immutable Wifi with any unknown fields read; newBuilder reverses that so a copy can
 * be edited. Null fields are skipped everywhere: not encoded, not counted, not printed, and hashed
 * as 0.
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
 * The Wi-Fi connection at the start or the end of a KPI. The status is the ordinal of the SDK enum.
 */
public final class Wifi extends Message<Wifi, Wifi.Builder> {
  /**
   * Shared adapter instance used for every size, encode, decode and redact of Wifi.
   */
  public static final ProtoAdapter<Wifi> ADAPTER = new ProtoAdapter_Wifi();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value wifi_type;

  /**
   * ssid, bssid and internet_service_provider use StringValue, so an empty name is still sent
   * while a null field is left out entirely.
   */
  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue ssid;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue bssid;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value speed;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value rssi;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value wifi_status_id;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value bandwidth;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value frequency;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value distance;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value channel;

  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue internet_service_provider;

  /**
   * Convenience form with no unknown fields. Arguments are positional and 8 of the 11 share the
   * Int32Value type, so swapping two of them still compiles.
   */
  public Wifi(Int32Value wifi_type, StringValue ssid, StringValue bssid, Int32Value speed, Int32Value rssi, Int32Value wifi_status_id, Int32Value bandwidth, Int32Value frequency, Int32Value distance, Int32Value channel, StringValue internet_service_provider) {
    this(wifi_type, ssid, bssid, speed, rssi, wifi_status_id, bandwidth, frequency, distance, channel, internet_service_provider, ByteString.EMPTY);
  }

  /**
   * Main constructor, reached from build and from the convenience form. It stores the references
   * as given with no checks, so any field may be null.
   */
  public Wifi(Int32Value wifi_type, StringValue ssid, StringValue bssid, Int32Value speed, Int32Value rssi, Int32Value wifi_status_id, Int32Value bandwidth, Int32Value frequency, Int32Value distance, Int32Value channel, StringValue internet_service_provider, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.wifi_type = wifi_type;
    this.ssid = ssid;
    this.bssid = bssid;
    this.speed = speed;
    this.rssi = rssi;
    this.wifi_status_id = wifi_status_id;
    this.bandwidth = bandwidth;
    this.frequency = frequency;
    this.distance = distance;
    this.channel = channel;
    this.internet_service_provider = internet_service_provider;
  }

  @Override
  public Builder newBuilder() {
    // Copies the references to the nested wrappers and adds the unknown fields, so calling build
    // right away yields a Wifi equal to this one.
    Builder builder = new Builder();
    builder.wifi_type = wifi_type;
    builder.ssid = ssid;
    builder.bssid = bssid;
    builder.speed = speed;
    builder.rssi = rssi;
    builder.wifi_status_id = wifi_status_id;
    builder.bandwidth = bandwidth;
    builder.frequency = frequency;
    builder.distance = distance;
    builder.channel = channel;
    builder.internet_service_provider = internet_service_provider;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Wifi)) return false;
    Wifi o = (Wifi) other;
    // Unknown bytes are compared first, then each field with a null-safe check. For example, a
    // Wifi whose ssid is StringValue("") is not equal to one whose ssid is null.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(wifi_type, o.wifi_type)
        && Internal.equals(ssid, o.ssid)
        && Internal.equals(bssid, o.bssid)
        && Internal.equals(speed, o.speed)
        && Internal.equals(rssi, o.rssi)
        && Internal.equals(wifi_status_id, o.wifi_status_id)
        && Internal.equals(bandwidth, o.bandwidth)
        && Internal.equals(frequency, o.frequency)
        && Internal.equals(distance, o.distance)
        && Internal.equals(channel, o.channel)
        && Internal.equals(internet_service_provider, o.internet_service_provider);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // Uses the same multiplier-37 fold over the unknown fields and then the eleven fields in tag
      // order. The result is cached in the inherited hashCode field.
      result = unknownFields().hashCode();
      result = result * 37 + (wifi_type != null ? wifi_type.hashCode() : 0);
      result = result * 37 + (ssid != null ? ssid.hashCode() : 0);
      result = result * 37 + (bssid != null ? bssid.hashCode() : 0);
      result = result * 37 + (speed != null ? speed.hashCode() : 0);
      result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
      result = result * 37 + (wifi_status_id != null ? wifi_status_id.hashCode() : 0);
      result = result * 37 + (bandwidth != null ? bandwidth.hashCode() : 0);
      result = result * 37 + (frequency != null ? frequency.hashCode() : 0);
      result = result * 37 + (distance != null ? distance.hashCode() : 0);
      result = result * 37 + (channel != null ? channel.hashCode() : 0);
      result = result * 37 + (internet_service_provider != null ? internet_service_provider.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (wifi_type != null) builder.append(", wifi_type=").append(wifi_type);
    if (ssid != null) builder.append(", ssid=").append(ssid);
    if (bssid != null) builder.append(", bssid=").append(bssid);
    if (speed != null) builder.append(", speed=").append(speed);
    if (rssi != null) builder.append(", rssi=").append(rssi);
    if (wifi_status_id != null) builder.append(", wifi_status_id=").append(wifi_status_id);
    if (bandwidth != null) builder.append(", bandwidth=").append(bandwidth);
    if (frequency != null) builder.append(", frequency=").append(frequency);
    if (distance != null) builder.append(", distance=").append(distance);
    if (channel != null) builder.append(", channel=").append(channel);
    if (internet_service_provider != null) builder.append(", internet_service_provider=").append(internet_service_provider);
    // Only non-null fields appear, each with a leading ", " that replace(0, 2, "Wifi{")
    // overwrites. With only channel set, the text ", channel=..." becomes "Wifi{channel=...}";
    // with nothing set the result is "Wifi{}".
    return builder.replace(0, 2, "Wifi{").append('}').toString();
  }

  /**
   * Mutable and without locking. Its fields are public, so they can be set directly (as newBuilder
   * and redact do) or through the chained setters below.
   */
  public static final class Builder extends Message.Builder<Wifi, Builder> {
    public Int32Value wifi_type;

    public StringValue ssid;

    public StringValue bssid;

    public Int32Value speed;

    public Int32Value rssi;

    public Int32Value wifi_status_id;

    public Int32Value bandwidth;

    public Int32Value frequency;

    public Int32Value distance;

    public Int32Value channel;

    public StringValue internet_service_provider;

    public Builder() {
    }

    public Builder wifi_type(Int32Value wifi_type) {
      this.wifi_type = wifi_type;
      return this;
    }

    public Builder ssid(StringValue ssid) {
      this.ssid = ssid;
      return this;
    }

    public Builder bssid(StringValue bssid) {
      this.bssid = bssid;
      return this;
    }

    public Builder speed(Int32Value speed) {
      this.speed = speed;
      return this;
    }

    public Builder rssi(Int32Value rssi) {
      this.rssi = rssi;
      return this;
    }

    public Builder wifi_status_id(Int32Value wifi_status_id) {
      this.wifi_status_id = wifi_status_id;
      return this;
    }

    public Builder bandwidth(Int32Value bandwidth) {
      this.bandwidth = bandwidth;
      return this;
    }

    public Builder frequency(Int32Value frequency) {
      this.frequency = frequency;
      return this;
    }

    public Builder distance(Int32Value distance) {
      this.distance = distance;
      return this;
    }

    public Builder channel(Int32Value channel) {
      this.channel = channel;
      return this;
    }

    public Builder internet_service_provider(StringValue internet_service_provider) {
      this.internet_service_provider = internet_service_provider;
      return this;
    }

    @Override
    public Wifi build() {
      // Each call makes a new Wifi from the current field values, so the builder can be changed
      // and built again.
      return new Wifi(wifi_type, ssid, bssid, speed, rssi, wifi_status_id, bandwidth, frequency, distance, channel, internet_service_provider, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Wifi extends ProtoAdapter<Wifi> {
    ProtoAdapter_Wifi() {
      super(FieldEncoding.LENGTH_DELIMITED, Wifi.class);
    }

    @Override
    public int encodedSize(Wifi value) {
      // Sum of the sizes of the present fields plus the raw unknown bytes. For tags 1 to 11 the
      // key (tag << 3 | 2) stays under 128 and takes one byte (tag 11 gives 90), so each field
      // costs one key byte, a length varint and its nested bytes.
      return (value.wifi_type != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.wifi_type) : 0)
          + (value.ssid != null ? StringValue.ADAPTER.encodedSizeWithTag(2, value.ssid) : 0)
          + (value.bssid != null ? StringValue.ADAPTER.encodedSizeWithTag(3, value.bssid) : 0)
          + (value.speed != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.speed) : 0)
          + (value.rssi != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.rssi) : 0)
          + (value.wifi_status_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(6, value.wifi_status_id) : 0)
          + (value.bandwidth != null ? Int32Value.ADAPTER.encodedSizeWithTag(7, value.bandwidth) : 0)
          + (value.frequency != null ? Int32Value.ADAPTER.encodedSizeWithTag(8, value.frequency) : 0)
          + (value.distance != null ? Int32Value.ADAPTER.encodedSizeWithTag(9, value.distance) : 0)
          + (value.channel != null ? Int32Value.ADAPTER.encodedSizeWithTag(10, value.channel) : 0)
          + (value.internet_service_provider != null ? StringValue.ADAPTER.encodedSizeWithTag(11, value.internet_service_provider) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Wifi value) throws IOException {
      // Fields are written in ascending tag order, followed by the unknown bytes, which
      // encodedSize counts the same way.
      if (value.wifi_type != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.wifi_type);
      if (value.ssid != null) StringValue.ADAPTER.encodeWithTag(writer, 2, value.ssid);
      if (value.bssid != null) StringValue.ADAPTER.encodeWithTag(writer, 3, value.bssid);
      if (value.speed != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.speed);
      if (value.rssi != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.rssi);
      if (value.wifi_status_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.wifi_status_id);
      if (value.bandwidth != null) Int32Value.ADAPTER.encodeWithTag(writer, 7, value.bandwidth);
      if (value.frequency != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.frequency);
      if (value.distance != null) Int32Value.ADAPTER.encodeWithTag(writer, 9, value.distance);
      if (value.channel != null) Int32Value.ADAPTER.encodeWithTag(writer, 10, value.channel);
      if (value.internet_service_provider != null) StringValue.ADAPTER.encodeWithTag(writer, 11, value.internet_service_provider);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Wifi decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage limits reading to this message's length. Its token must reach endMessage, and
      // nextTag returns -1 once those bytes are consumed.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.wifi_type(Int32Value.ADAPTER.decode(reader)); break;
          // Each case replaces the field, so if a tag appears twice the later value wins.
          case 2: builder.ssid(StringValue.ADAPTER.decode(reader)); break;
          case 3: builder.bssid(StringValue.ADAPTER.decode(reader)); break;
          case 4: builder.speed(Int32Value.ADAPTER.decode(reader)); break;
          case 5: builder.rssi(Int32Value.ADAPTER.decode(reader)); break;
          case 6: builder.wifi_status_id(Int32Value.ADAPTER.decode(reader)); break;
          case 7: builder.bandwidth(Int32Value.ADAPTER.decode(reader)); break;
          case 8: builder.frequency(Int32Value.ADAPTER.decode(reader)); break;
          case 9: builder.distance(Int32Value.ADAPTER.decode(reader)); break;
          case 10: builder.channel(Int32Value.ADAPTER.decode(reader)); break;
          case 11: builder.internet_service_provider(StringValue.ADAPTER.decode(reader)); break;
          default: {
            // Tags outside 1 to 11 are decoded by their wire type and kept, so they are re-encoded
            // later, after the known fields.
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
    public Wifi redact(Wifi value) {
      // Works on a builder copy, so the input instance is left unchanged.
      Builder builder = value.newBuilder();
      if (builder.wifi_type != null) builder.wifi_type = Int32Value.ADAPTER.redact(builder.wifi_type);
      // Each non-null nested wrapper goes through its own adapter's redact; for StringValue that
      // keeps the string and drops only its unknown fields.
      if (builder.ssid != null) builder.ssid = StringValue.ADAPTER.redact(builder.ssid);
      if (builder.bssid != null) builder.bssid = StringValue.ADAPTER.redact(builder.bssid);
      if (builder.speed != null) builder.speed = Int32Value.ADAPTER.redact(builder.speed);
      if (builder.rssi != null) builder.rssi = Int32Value.ADAPTER.redact(builder.rssi);
      if (builder.wifi_status_id != null) builder.wifi_status_id = Int32Value.ADAPTER.redact(builder.wifi_status_id);
      if (builder.bandwidth != null) builder.bandwidth = Int32Value.ADAPTER.redact(builder.bandwidth);
      if (builder.frequency != null) builder.frequency = Int32Value.ADAPTER.redact(builder.frequency);
      if (builder.distance != null) builder.distance = Int32Value.ADAPTER.redact(builder.distance);
      if (builder.channel != null) builder.channel = Int32Value.ADAPTER.redact(builder.channel);
      if (builder.internet_service_provider != null) builder.internet_service_provider = StringValue.ADAPTER.redact(builder.internet_service_provider);
      // Unknown fields at this level are dropped as well, so the result holds only the declared
      // fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
