/*
 * Groups fifteen optional measurements of a line and converts them to and from the protobuf wire
 * format through Wire. Field 1 is an Int32Value, and fields 2 to 15 are DoubleValue or Int64Value
 * wrappers. Fields 2 to 6 and 7 to 11 form two parallel sets with rx_ and tx_ prefixes, and four
 * counters follow under fields 12 to 15. Every field is nullable, and null means absent: it is
 * skipped when sizing, encoding, hashing and printing. Instances come from the constructors or the
 * Builder, decode fills a Builder tag by tag, and unrecognised fields are kept as raw bytes.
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
 * The fixed line behind the home gateway of a KPI. The line type is the ordinal of the SDK enum.
 */
public final class FixedLine extends Message<FixedLine, FixedLine.Builder> {
  /**
   * Shared codec handed to Message by every constructor. WireField annotations name adapters in
   * the Class#ADAPTER form used in this file, so the field name must stay ADAPTER.
   */
  public static final ProtoAdapter<FixedLine> ADAPTER = new ProtoAdapter_FixedLine();

  private static final long serialVersionUID = 0L;

  /**
   * Field numbers 1 to 15 all fit in a single key byte on the wire. Each present field therefore
   * costs one key byte, a length byte and the wrapper's own bytes.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value line_type_id;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value rx_bandwidth;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value rx_line_speed;

  /**
   * rx_load_in_percent and tx_load_in_percent are the only DoubleValue fields, and every other
   * field except line_type_id uses Int64Value. encodedSize, encode, decode and redact each name
   * the adapter explicitly, so changing a field's type here must be mirrored in all four.
   */
  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue rx_load_in_percent;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value rx_packets_errors;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value rx_packets_discards;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value tx_bandwidth;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value tx_line_speed;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.DoubleValue#ADAPTER"
  )
  public final DoubleValue tx_load_in_percent;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value tx_packets_errors;

  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value tx_packets_discards;

  /**
   * Adding a field needs a new tag, a Builder field and setter, and matching lines in both
   * constructors, newBuilder, equals, hashCode, toString and every adapter method.
   */
  @WireField(
      tag = 12,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value local_crc;

  @WireField(
      tag = 13,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value remote_crc;

  @WireField(
      tag = 14,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value local_hec;

  @WireField(
      tag = 15,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value remote_hec;

  /**
   * Constructor for values built in code, with no unknown fields attached.
   */
  public FixedLine(Int32Value line_type_id, Int64Value rx_bandwidth, Int64Value rx_line_speed, DoubleValue rx_load_in_percent, Int64Value rx_packets_errors, Int64Value rx_packets_discards, Int64Value tx_bandwidth, Int64Value tx_line_speed, DoubleValue tx_load_in_percent, Int64Value tx_packets_errors, Int64Value tx_packets_discards, Int64Value local_crc, Int64Value remote_crc, Int64Value local_hec, Int64Value remote_hec) {
    this(line_type_id, rx_bandwidth, rx_line_speed, rx_load_in_percent, rx_packets_errors, rx_packets_discards, tx_bandwidth, tx_line_speed, tx_load_in_percent, tx_packets_errors, tx_packets_discards, local_crc, remote_crc, local_hec, remote_hec, ByteString.EMPTY);
  }

  /**
   * Stores the given references without checks. Builder.build, and through it decode, reach this
   * constructor with the collected unknown bytes.
   */
  public FixedLine(Int32Value line_type_id, Int64Value rx_bandwidth, Int64Value rx_line_speed, DoubleValue rx_load_in_percent, Int64Value rx_packets_errors, Int64Value rx_packets_discards, Int64Value tx_bandwidth, Int64Value tx_line_speed, DoubleValue tx_load_in_percent, Int64Value tx_packets_errors, Int64Value tx_packets_discards, Int64Value local_crc, Int64Value remote_crc, Int64Value local_hec, Int64Value remote_hec, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.line_type_id = line_type_id;
    this.rx_bandwidth = rx_bandwidth;
    this.rx_line_speed = rx_line_speed;
    this.rx_load_in_percent = rx_load_in_percent;
    this.rx_packets_errors = rx_packets_errors;
    this.rx_packets_discards = rx_packets_discards;
    this.tx_bandwidth = tx_bandwidth;
    this.tx_line_speed = tx_line_speed;
    this.tx_load_in_percent = tx_load_in_percent;
    this.tx_packets_errors = tx_packets_errors;
    this.tx_packets_discards = tx_packets_discards;
    this.local_crc = local_crc;
    this.remote_crc = remote_crc;
    this.local_hec = local_hec;
    this.remote_hec = remote_hec;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.line_type_id = line_type_id;
    builder.rx_bandwidth = rx_bandwidth;
    builder.rx_line_speed = rx_line_speed;
    builder.rx_load_in_percent = rx_load_in_percent;
    builder.rx_packets_errors = rx_packets_errors;
    builder.rx_packets_discards = rx_packets_discards;
    builder.tx_bandwidth = tx_bandwidth;
    builder.tx_line_speed = tx_line_speed;
    builder.tx_load_in_percent = tx_load_in_percent;
    builder.tx_packets_errors = tx_packets_errors;
    builder.tx_packets_discards = tx_packets_discards;
    builder.local_crc = local_crc;
    builder.remote_crc = remote_crc;
    builder.local_hec = local_hec;
    builder.remote_hec = remote_hec;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof FixedLine)) return false;
    FixedLine o = (FixedLine) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(line_type_id, o.line_type_id)
        && Internal.equals(rx_bandwidth, o.rx_bandwidth)
        && Internal.equals(rx_line_speed, o.rx_line_speed)
        && Internal.equals(rx_load_in_percent, o.rx_load_in_percent)
        && Internal.equals(rx_packets_errors, o.rx_packets_errors)
        && Internal.equals(rx_packets_discards, o.rx_packets_discards)
        && Internal.equals(tx_bandwidth, o.tx_bandwidth)
        && Internal.equals(tx_line_speed, o.tx_line_speed)
        && Internal.equals(tx_load_in_percent, o.tx_load_in_percent)
        && Internal.equals(tx_packets_errors, o.tx_packets_errors)
        && Internal.equals(tx_packets_discards, o.tx_packets_discards)
        && Internal.equals(local_crc, o.local_crc)
        && Internal.equals(remote_crc, o.remote_crc)
        && Internal.equals(local_hec, o.local_hec)
        && Internal.equals(remote_hec, o.remote_hec);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (line_type_id != null ? line_type_id.hashCode() : 0);
      result = result * 37 + (rx_bandwidth != null ? rx_bandwidth.hashCode() : 0);
      result = result * 37 + (rx_line_speed != null ? rx_line_speed.hashCode() : 0);
      result = result * 37 + (rx_load_in_percent != null ? rx_load_in_percent.hashCode() : 0);
      result = result * 37 + (rx_packets_errors != null ? rx_packets_errors.hashCode() : 0);
      result = result * 37 + (rx_packets_discards != null ? rx_packets_discards.hashCode() : 0);
      result = result * 37 + (tx_bandwidth != null ? tx_bandwidth.hashCode() : 0);
      result = result * 37 + (tx_line_speed != null ? tx_line_speed.hashCode() : 0);
      result = result * 37 + (tx_load_in_percent != null ? tx_load_in_percent.hashCode() : 0);
      result = result * 37 + (tx_packets_errors != null ? tx_packets_errors.hashCode() : 0);
      result = result * 37 + (tx_packets_discards != null ? tx_packets_discards.hashCode() : 0);
      result = result * 37 + (local_crc != null ? local_crc.hashCode() : 0);
      result = result * 37 + (remote_crc != null ? remote_crc.hashCode() : 0);
      result = result * 37 + (local_hec != null ? local_hec.hashCode() : 0);
      result = result * 37 + (remote_hec != null ? remote_hec.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (line_type_id != null) builder.append(", line_type_id=").append(line_type_id);
    if (rx_bandwidth != null) builder.append(", rx_bandwidth=").append(rx_bandwidth);
    if (rx_line_speed != null) builder.append(", rx_line_speed=").append(rx_line_speed);
    if (rx_load_in_percent != null) builder.append(", rx_load_in_percent=").append(rx_load_in_percent);
    if (rx_packets_errors != null) builder.append(", rx_packets_errors=").append(rx_packets_errors);
    if (rx_packets_discards != null) builder.append(", rx_packets_discards=").append(rx_packets_discards);
    if (tx_bandwidth != null) builder.append(", tx_bandwidth=").append(tx_bandwidth);
    if (tx_line_speed != null) builder.append(", tx_line_speed=").append(tx_line_speed);
    if (tx_load_in_percent != null) builder.append(", tx_load_in_percent=").append(tx_load_in_percent);
    if (tx_packets_errors != null) builder.append(", tx_packets_errors=").append(tx_packets_errors);
    if (tx_packets_discards != null) builder.append(", tx_packets_discards=").append(tx_packets_discards);
    if (local_crc != null) builder.append(", local_crc=").append(local_crc);
    if (remote_crc != null) builder.append(", remote_crc=").append(remote_crc);
    if (local_hec != null) builder.append(", local_hec=").append(local_hec);
    if (remote_hec != null) builder.append(", remote_hec=").append(remote_hec);
    return builder.replace(0, 2, "FixedLine{").append('}').toString();
  }

  /**
   * Mutable with no synchronisation. newBuilder and redact write its public fields directly, while
   * decode goes through the setters.
   */
  public static final class Builder extends Message.Builder<FixedLine, Builder> {
    /**
     * Every Builder field starts null, so a field never set stays absent in the built FixedLine.
     */
    public Int32Value line_type_id;

    public Int64Value rx_bandwidth;

    public Int64Value rx_line_speed;

    public DoubleValue rx_load_in_percent;

    public Int64Value rx_packets_errors;

    public Int64Value rx_packets_discards;

    public Int64Value tx_bandwidth;

    public Int64Value tx_line_speed;

    public DoubleValue tx_load_in_percent;

    public Int64Value tx_packets_errors;

    public Int64Value tx_packets_discards;

    public Int64Value local_crc;

    public Int64Value remote_crc;

    public Int64Value local_hec;

    public Int64Value remote_hec;

    public Builder() {
    }

    /**
     * Each setter stores the reference as given, with null clearing the field, and returns this
     * for chaining. No value is checked here or in build.
     */
    public Builder line_type_id(Int32Value line_type_id) {
      this.line_type_id = line_type_id;
      return this;
    }

    public Builder rx_bandwidth(Int64Value rx_bandwidth) {
      this.rx_bandwidth = rx_bandwidth;
      return this;
    }

    public Builder rx_line_speed(Int64Value rx_line_speed) {
      this.rx_line_speed = rx_line_speed;
      return this;
    }

    public Builder rx_load_in_percent(DoubleValue rx_load_in_percent) {
      this.rx_load_in_percent = rx_load_in_percent;
      return this;
    }

    public Builder rx_packets_errors(Int64Value rx_packets_errors) {
      this.rx_packets_errors = rx_packets_errors;
      return this;
    }

    public Builder rx_packets_discards(Int64Value rx_packets_discards) {
      this.rx_packets_discards = rx_packets_discards;
      return this;
    }

    public Builder tx_bandwidth(Int64Value tx_bandwidth) {
      this.tx_bandwidth = tx_bandwidth;
      return this;
    }

    public Builder tx_line_speed(Int64Value tx_line_speed) {
      this.tx_line_speed = tx_line_speed;
      return this;
    }

    public Builder tx_load_in_percent(DoubleValue tx_load_in_percent) {
      this.tx_load_in_percent = tx_load_in_percent;
      return this;
    }

    public Builder tx_packets_errors(Int64Value tx_packets_errors) {
      this.tx_packets_errors = tx_packets_errors;
      return this;
    }

    public Builder tx_packets_discards(Int64Value tx_packets_discards) {
      this.tx_packets_discards = tx_packets_discards;
      return this;
    }

    public Builder local_crc(Int64Value local_crc) {
      this.local_crc = local_crc;
      return this;
    }

    public Builder remote_crc(Int64Value remote_crc) {
      this.remote_crc = remote_crc;
      return this;
    }

    public Builder local_hec(Int64Value local_hec) {
      this.local_hec = local_hec;
      return this;
    }

    public Builder remote_hec(Int64Value remote_hec) {
      this.remote_hec = remote_hec;
      return this;
    }

    @Override
    public FixedLine build() {
      return new FixedLine(line_type_id, rx_bandwidth, rx_line_speed, rx_load_in_percent, rx_packets_errors, rx_packets_discards, tx_bandwidth, tx_line_speed, tx_load_in_percent, tx_packets_errors, tx_packets_discards, local_crc, remote_crc, local_hec, remote_hec, super.buildUnknownFields());
    }
  }

  /**
   * LENGTH_DELIMITED: when nested, this message is written as its key, then the size from
   * encodedSize, then the bytes from encode.
   */
  private static final class ProtoAdapter_FixedLine extends ProtoAdapter<FixedLine> {
    ProtoAdapter_FixedLine() {
      super(FieldEncoding.LENGTH_DELIMITED, FixedLine.class);
    }

    @Override
    public int encodedSize(FixedLine value) {
      return (value.line_type_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.line_type_id) : 0)
          + (value.rx_bandwidth != null ? Int64Value.ADAPTER.encodedSizeWithTag(2, value.rx_bandwidth) : 0)
          + (value.rx_line_speed != null ? Int64Value.ADAPTER.encodedSizeWithTag(3, value.rx_line_speed) : 0)
          + (value.rx_load_in_percent != null ? DoubleValue.ADAPTER.encodedSizeWithTag(4, value.rx_load_in_percent) : 0)
          + (value.rx_packets_errors != null ? Int64Value.ADAPTER.encodedSizeWithTag(5, value.rx_packets_errors) : 0)
          + (value.rx_packets_discards != null ? Int64Value.ADAPTER.encodedSizeWithTag(6, value.rx_packets_discards) : 0)
          + (value.tx_bandwidth != null ? Int64Value.ADAPTER.encodedSizeWithTag(7, value.tx_bandwidth) : 0)
          + (value.tx_line_speed != null ? Int64Value.ADAPTER.encodedSizeWithTag(8, value.tx_line_speed) : 0)
          + (value.tx_load_in_percent != null ? DoubleValue.ADAPTER.encodedSizeWithTag(9, value.tx_load_in_percent) : 0)
          + (value.tx_packets_errors != null ? Int64Value.ADAPTER.encodedSizeWithTag(10, value.tx_packets_errors) : 0)
          + (value.tx_packets_discards != null ? Int64Value.ADAPTER.encodedSizeWithTag(11, value.tx_packets_discards) : 0)
          + (value.local_crc != null ? Int64Value.ADAPTER.encodedSizeWithTag(12, value.local_crc) : 0)
          + (value.remote_crc != null ? Int64Value.ADAPTER.encodedSizeWithTag(13, value.remote_crc) : 0)
          + (value.local_hec != null ? Int64Value.ADAPTER.encodedSizeWithTag(14, value.local_hec) : 0)
          + (value.remote_hec != null ? Int64Value.ADAPTER.encodedSizeWithTag(15, value.remote_hec) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, FixedLine value) throws IOException {
      if (value.line_type_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.line_type_id);
      if (value.rx_bandwidth != null) Int64Value.ADAPTER.encodeWithTag(writer, 2, value.rx_bandwidth);
      if (value.rx_line_speed != null) Int64Value.ADAPTER.encodeWithTag(writer, 3, value.rx_line_speed);
      if (value.rx_load_in_percent != null) DoubleValue.ADAPTER.encodeWithTag(writer, 4, value.rx_load_in_percent);
      if (value.rx_packets_errors != null) Int64Value.ADAPTER.encodeWithTag(writer, 5, value.rx_packets_errors);
      if (value.rx_packets_discards != null) Int64Value.ADAPTER.encodeWithTag(writer, 6, value.rx_packets_discards);
      if (value.tx_bandwidth != null) Int64Value.ADAPTER.encodeWithTag(writer, 7, value.tx_bandwidth);
      if (value.tx_line_speed != null) Int64Value.ADAPTER.encodeWithTag(writer, 8, value.tx_line_speed);
      if (value.tx_load_in_percent != null) DoubleValue.ADAPTER.encodeWithTag(writer, 9, value.tx_load_in_percent);
      if (value.tx_packets_errors != null) Int64Value.ADAPTER.encodeWithTag(writer, 10, value.tx_packets_errors);
      if (value.tx_packets_discards != null) Int64Value.ADAPTER.encodeWithTag(writer, 11, value.tx_packets_discards);
      if (value.local_crc != null) Int64Value.ADAPTER.encodeWithTag(writer, 12, value.local_crc);
      if (value.remote_crc != null) Int64Value.ADAPTER.encodeWithTag(writer, 13, value.remote_crc);
      if (value.local_hec != null) Int64Value.ADAPTER.encodeWithTag(writer, 14, value.local_hec);
      if (value.remote_hec != null) Int64Value.ADAPTER.encodeWithTag(writer, 15, value.remote_hec);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public FixedLine decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each case hands the reader to the wrapper's adapter, which reads one length-delimited
          // nested message. The case number must equal the WireField tag of the field it sets.
          case 1: builder.line_type_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.rx_bandwidth(Int64Value.ADAPTER.decode(reader)); break;
          case 3: builder.rx_line_speed(Int64Value.ADAPTER.decode(reader)); break;
          case 4: builder.rx_load_in_percent(DoubleValue.ADAPTER.decode(reader)); break;
          case 5: builder.rx_packets_errors(Int64Value.ADAPTER.decode(reader)); break;
          case 6: builder.rx_packets_discards(Int64Value.ADAPTER.decode(reader)); break;
          case 7: builder.tx_bandwidth(Int64Value.ADAPTER.decode(reader)); break;
          case 8: builder.tx_line_speed(Int64Value.ADAPTER.decode(reader)); break;
          case 9: builder.tx_load_in_percent(DoubleValue.ADAPTER.decode(reader)); break;
          case 10: builder.tx_packets_errors(Int64Value.ADAPTER.decode(reader)); break;
          case 11: builder.tx_packets_discards(Int64Value.ADAPTER.decode(reader)); break;
          case 12: builder.local_crc(Int64Value.ADAPTER.decode(reader)); break;
          case 13: builder.remote_crc(Int64Value.ADAPTER.decode(reader)); break;
          case 14: builder.local_hec(Int64Value.ADAPTER.decode(reader)); break;
          case 15: builder.remote_hec(Int64Value.ADAPTER.decode(reader)); break;
          // An unrecognised tag is read with the raw adapter for its wire encoding, so the reader
          // moves past it. It is then stored so encode can write it out again.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      // build runs only after endMessage, so the message is produced once its bytes are fully
      // consumed.
      return builder.build();
    }

    @Override
    public FixedLine redact(FixedLine value) {
      Builder builder = value.newBuilder();
      if (builder.line_type_id != null) builder.line_type_id = Int32Value.ADAPTER.redact(builder.line_type_id);
      if (builder.rx_bandwidth != null) builder.rx_bandwidth = Int64Value.ADAPTER.redact(builder.rx_bandwidth);
      if (builder.rx_line_speed != null) builder.rx_line_speed = Int64Value.ADAPTER.redact(builder.rx_line_speed);
      if (builder.rx_load_in_percent != null) builder.rx_load_in_percent = DoubleValue.ADAPTER.redact(builder.rx_load_in_percent);
      if (builder.rx_packets_errors != null) builder.rx_packets_errors = Int64Value.ADAPTER.redact(builder.rx_packets_errors);
      if (builder.rx_packets_discards != null) builder.rx_packets_discards = Int64Value.ADAPTER.redact(builder.rx_packets_discards);
      if (builder.tx_bandwidth != null) builder.tx_bandwidth = Int64Value.ADAPTER.redact(builder.tx_bandwidth);
      if (builder.tx_line_speed != null) builder.tx_line_speed = Int64Value.ADAPTER.redact(builder.tx_line_speed);
      if (builder.tx_load_in_percent != null) builder.tx_load_in_percent = DoubleValue.ADAPTER.redact(builder.tx_load_in_percent);
      if (builder.tx_packets_errors != null) builder.tx_packets_errors = Int64Value.ADAPTER.redact(builder.tx_packets_errors);
      if (builder.tx_packets_discards != null) builder.tx_packets_discards = Int64Value.ADAPTER.redact(builder.tx_packets_discards);
      if (builder.local_crc != null) builder.local_crc = Int64Value.ADAPTER.redact(builder.local_crc);
      if (builder.remote_crc != null) builder.remote_crc = Int64Value.ADAPTER.redact(builder.remote_crc);
      if (builder.local_hec != null) builder.local_hec = Int64Value.ADAPTER.redact(builder.local_hec);
      if (builder.remote_hec != null) builder.remote_hec = Int64Value.ADAPTER.redact(builder.remote_hec);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
