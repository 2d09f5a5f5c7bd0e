/*
 * Immutable protobuf message with twenty-one optional fields at tags 1 to 21, each a nested
 * wrapper message: Int32Value for most, Int64Value at tag 10, FloatValue at tags 12 and 16, and
 * StringValue at tag 18. Each field's tag appears in several places that must agree: its WireField
 * annotation, encodedSize, encode, the decode switch, and the adapter type used in redact. Builder
 * collects fields one at a time, build turns them into a Radio, and newBuilder goes back the other
 * way for edits. ADAPTER does the encoding and decoding, and it keeps unknown tags so they survive
 * a round trip.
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
 * The serving cell at the start or the end of a KPI. Statuses are the ordinals of the SDK enums.
 */
public final class Radio extends Message<Radio, Radio.Builder> {
  /**
   * Single shared adapter handed to Message by the constructors; encode and decode calls on a
   * Radio reach ProtoAdapter_Radio through it.
   */
  public static final ProtoAdapter<Radio> ADAPTER = new ProtoAdapter_Radio();

  /**
   * Pinned to 0 so that serialization does not fall back to the id Java would compute from the
   * class's shape.
   */
  private static final long serialVersionUID = 0L;

  /**
   * A null wrapper is not written at all, while any non-null wrapper is written with its tag. This
   * lets a reader tell an absent value apart from a wrapper that is present.
   */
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

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mcc;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value mnc;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value cell_id;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value lac;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value rssi_dbm;

  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value net_state_id;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value data_state_id;

  /**
   * The only Int64Value field here, read and written through Int64Value.ADAPTER. Changing its type
   * means changing the annotation, encodedSize, encode, decode and redact together.
   */
  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value timestamp;

  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value band;

  /**
   * One of the two FloatValue fields, with timing_advance at tag 16. Every codec method names
   * FloatValue.ADAPTER for it, matching the adapter string in the annotation.
   */
  @WireField(
      tag = 12,
      adapter = "fr.v3d.model.proto.FloatValue#ADAPTER"
  )
  public final FloatValue served_signal;

  @WireField(
      tag = 13,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value lte_bandwidth;

  @WireField(
      tag = 14,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value distance_from_cell;

  @WireField(
      tag = 15,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value earfcn;

  /**
   * From tag 16 on, the field key takes two varint bytes instead of one. Tag 15 with the
   * length-delimited wire type 2 gives 15*8+2 = 122, which fits under 128, while tag 16 gives
   * 16*8+2 = 130 and needs a second byte.
   */
  @WireField(
      tag = 16,
      adapter = "fr.v3d.model.proto.FloatValue#ADAPTER"
  )
  public final FloatValue timing_advance;

  @WireField(
      tag = 17,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value source;

  /**
   * The only StringValue field of the message, handled by StringValue.ADAPTER in every codec
   * method.
   */
  @WireField(
      tag = 18,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue operator_name;

  @WireField(
      tag = 19,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value nr_ss_rsrp;

  @WireField(
      tag = 20,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value nr_ss_rsrq;

  @WireField(
      tag = 21,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value nr_ss_sinr;

  /**
   * Form with no unknown fields. All twenty-one arguments are positional and most share the type
   * Int32Value, so swapping two of them still compiles.
   */
  public Radio(Int32Value techno_id, Int32Value techno_norm_id, Int32Value mcc, Int32Value mnc, Int32Value cell_id, Int32Value lac, Int32Value rssi_dbm, Int32Value net_state_id, Int32Value data_state_id, Int64Value timestamp, Int32Value band, FloatValue served_signal, Int32Value lte_bandwidth, Int32Value distance_from_cell, Int32Value earfcn, FloatValue timing_advance, Int32Value source, StringValue operator_name, Int32Value nr_ss_rsrp, Int32Value nr_ss_rsrq, Int32Value nr_ss_sinr) {
    this(techno_id, techno_norm_id, mcc, mnc, cell_id, lac, rssi_dbm, net_state_id, data_state_id, timestamp, band, served_signal, lte_bandwidth, distance_from_cell, earfcn, timing_advance, source, operator_name, nr_ss_rsrp, nr_ss_rsrq, nr_ss_sinr, ByteString.EMPTY);
  }

  /**
   * Stores every argument as given, in tag order, and any of them may be null; unknownFields holds
   * the raw bytes of fields this class does not know.
   */
  public Radio(Int32Value techno_id, Int32Value techno_norm_id, Int32Value mcc, Int32Value mnc, Int32Value cell_id, Int32Value lac, Int32Value rssi_dbm, Int32Value net_state_id, Int32Value data_state_id, Int64Value timestamp, Int32Value band, FloatValue served_signal, Int32Value lte_bandwidth, Int32Value distance_from_cell, Int32Value earfcn, FloatValue timing_advance, Int32Value source, StringValue operator_name, Int32Value nr_ss_rsrp, Int32Value nr_ss_rsrq, Int32Value nr_ss_sinr, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.techno_id = techno_id;
    this.techno_norm_id = techno_norm_id;
    this.mcc = mcc;
    this.mnc = mnc;
    this.cell_id = cell_id;
    this.lac = lac;
    this.rssi_dbm = rssi_dbm;
    this.net_state_id = net_state_id;
    this.data_state_id = data_state_id;
    this.timestamp = timestamp;
    this.band = band;
    this.served_signal = served_signal;
    this.lte_bandwidth = lte_bandwidth;
    this.distance_from_cell = distance_from_cell;
    this.earfcn = earfcn;
    this.timing_advance = timing_advance;
    this.source = source;
    this.operator_name = operator_name;
    this.nr_ss_rsrp = nr_ss_rsrp;
    this.nr_ss_rsrq = nr_ss_rsrq;
    this.nr_ss_sinr = nr_ss_sinr;
  }

  @Override
  public Builder newBuilder() {
    // Copies references, not nested messages, and re-adds the unknown bytes, so calling build at
    // once gives a Radio equal to this one.
    Builder builder = new Builder();
    builder.techno_id = techno_id;
    builder.techno_norm_id = techno_norm_id;
    builder.mcc = mcc;
    builder.mnc = mnc;
    builder.cell_id = cell_id;
    builder.lac = lac;
    builder.rssi_dbm = rssi_dbm;
    builder.net_state_id = net_state_id;
    builder.data_state_id = data_state_id;
    builder.timestamp = timestamp;
    builder.band = band;
    builder.served_signal = served_signal;
    builder.lte_bandwidth = lte_bandwidth;
    builder.distance_from_cell = distance_from_cell;
    builder.earfcn = earfcn;
    builder.timing_advance = timing_advance;
    builder.source = source;
    builder.operator_name = operator_name;
    builder.nr_ss_rsrp = nr_ss_rsrp;
    builder.nr_ss_rsrq = nr_ss_rsrq;
    builder.nr_ss_sinr = nr_ss_sinr;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Radio)) return false;
    Radio o = (Radio) other;
    // Unknown fields are compared first, so two messages with the same known fields but different
    // extra bytes are unequal; Internal.equals treats two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(techno_id, o.techno_id)
        && Internal.equals(techno_norm_id, o.techno_norm_id)
        && Internal.equals(mcc, o.mcc)
        && Internal.equals(mnc, o.mnc)
        && Internal.equals(cell_id, o.cell_id)
        && Internal.equals(lac, o.lac)
        && Internal.equals(rssi_dbm, o.rssi_dbm)
        && Internal.equals(net_state_id, o.net_state_id)
        && Internal.equals(data_state_id, o.data_state_id)
        && Internal.equals(timestamp, o.timestamp)
        && Internal.equals(band, o.band)
        && Internal.equals(served_signal, o.served_signal)
        && Internal.equals(lte_bandwidth, o.lte_bandwidth)
        && Internal.equals(distance_from_cell, o.distance_from_cell)
        && Internal.equals(earfcn, o.earfcn)
        && Internal.equals(timing_advance, o.timing_advance)
        && Internal.equals(source, o.source)
        && Internal.equals(operator_name, o.operator_name)
        && Internal.equals(nr_ss_rsrp, o.nr_ss_rsrp)
        && Internal.equals(nr_ss_rsrq, o.nr_ss_rsrq)
        && Internal.equals(nr_ss_sinr, o.nr_ss_sinr);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, where 0 means not yet computed. Each step multiplies
    // by 37 and adds the next field's hash, or 0 for null, so field order changes the result. With
    // an unknownFields hash of 2, a techno_id hash of 3 and the rest null, the value after
    // techno_norm_id is (2*37+3)*37 = 2849; it is then multiplied by 37 nineteen more times,
    // wrapping on int overflow.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (techno_id != null ? techno_id.hashCode() : 0);
      result = result * 37 + (techno_norm_id != null ? techno_norm_id.hashCode() : 0);
      result = result * 37 + (mcc != null ? mcc.hashCode() : 0);
      result = result * 37 + (mnc != null ? mnc.hashCode() : 0);
      result = result * 37 + (cell_id != null ? cell_id.hashCode() : 0);
      result = result * 37 + (lac != null ? lac.hashCode() : 0);
      result = result * 37 + (rssi_dbm != null ? rssi_dbm.hashCode() : 0);
      result = result * 37 + (net_state_id != null ? net_state_id.hashCode() : 0);
      result = result * 37 + (data_state_id != null ? data_state_id.hashCode() : 0);
      result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
      result = result * 37 + (band != null ? band.hashCode() : 0);
      result = result * 37 + (served_signal != null ? served_signal.hashCode() : 0);
      result = result * 37 + (lte_bandwidth != null ? lte_bandwidth.hashCode() : 0);
      result = result * 37 + (distance_from_cell != null ? distance_from_cell.hashCode() : 0);
      result = result * 37 + (earfcn != null ? earfcn.hashCode() : 0);
      result = result * 37 + (timing_advance != null ? timing_advance.hashCode() : 0);
      result = result * 37 + (source != null ? source.hashCode() : 0);
      result = result * 37 + (operator_name != null ? operator_name.hashCode() : 0);
      result = result * 37 + (nr_ss_rsrp != null ? nr_ss_rsrp.hashCode() : 0);
      result = result * 37 + (nr_ss_rsrq != null ? nr_ss_rsrq.hashCode() : 0);
      result = result * 37 + (nr_ss_sinr != null ? nr_ss_sinr.hashCode() : 0);
      // A hash that really works out to 0 is stored as 0 and so is recomputed on every call.
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    // Only present fields are listed, each prefixed with ", ", in tag order.
    StringBuilder builder = new StringBuilder();
    if (techno_id != null) builder.append(", techno_id=").append(techno_id);
    if (techno_norm_id != null) builder.append(", techno_norm_id=").append(techno_norm_id);
    if (mcc != null) builder.append(", mcc=").append(mcc);
    if (mnc != null) builder.append(", mnc=").append(mnc);
    if (cell_id != null) builder.append(", cell_id=").append(cell_id);
    if (lac != null) builder.append(", lac=").append(lac);
    if (rssi_dbm != null) builder.append(", rssi_dbm=").append(rssi_dbm);
    if (net_state_id != null) builder.append(", net_state_id=").append(net_state_id);
    if (data_state_id != null) builder.append(", data_state_id=").append(data_state_id);
    if (timestamp != null) builder.append(", timestamp=").append(timestamp);
    if (band != null) builder.append(", band=").append(band);
    if (served_signal != null) builder.append(", served_signal=").append(served_signal);
    if (lte_bandwidth != null) builder.append(", lte_bandwidth=").append(lte_bandwidth);
    if (distance_from_cell != null) builder.append(", distance_from_cell=").append(distance_from_cell);
    if (earfcn != null) builder.append(", earfcn=").append(earfcn);
    if (timing_advance != null) builder.append(", timing_advance=").append(timing_advance);
    if (source != null) builder.append(", source=").append(source);
    if (operator_name != null) builder.append(", operator_name=").append(operator_name);
    if (nr_ss_rsrp != null) builder.append(", nr_ss_rsrp=").append(nr_ss_rsrp);
    if (nr_ss_rsrq != null) builder.append(", nr_ss_rsrq=").append(nr_ss_rsrq);
    if (nr_ss_sinr != null) builder.append(", nr_ss_sinr=").append(nr_ss_sinr);
    // replace turns the leading ", " into "Radio{". With every field null the buffer is empty and
    // the result is Radio{}; with only mcc set it is Radio{mcc=...}.
    return builder.replace(0, 2, "Radio{").append('}').toString();
  }

  /**
   * Mutable holder with public fields, which newBuilder and redact write to directly. Nothing is
   * checked on set, and build accepts any mix of nulls.
   */
  public static final class Builder extends Message.Builder<Radio, Builder> {
    public Int32Value techno_id;

    public Int32Value techno_norm_id;

    public Int32Value mcc;

    public Int32Value mnc;

    public Int32Value cell_id;

    public Int32Value lac;

    public Int32Value rssi_dbm;

    public Int32Value net_state_id;

    public Int32Value data_state_id;

    public Int64Value timestamp;

    public Int32Value band;

    public FloatValue served_signal;

    public Int32Value lte_bandwidth;

    public Int32Value distance_from_cell;

    public Int32Value earfcn;

    public FloatValue timing_advance;

    public Int32Value source;

    public StringValue operator_name;

    public Int32Value nr_ss_rsrp;

    public Int32Value nr_ss_rsrq;

    public Int32Value nr_ss_sinr;

    /**
     * Starts with every field null and no unknown fields.
     */
    public Builder() {
    }

    /**
     * Each setter stores the reference and returns this for chaining; passing null clears the
     * field, so it is left out on encode.
     */
    public Builder techno_id(Int32Value techno_id) {
      this.techno_id = techno_id;
      return this;
    }

    public Builder techno_norm_id(Int32Value techno_norm_id) {
      this.techno_norm_id = techno_norm_id;
      return this;
    }

    public Builder mcc(Int32Value mcc) {
      this.mcc = mcc;
      return this;
    }

    public Builder mnc(Int32Value mnc) {
      this.mnc = mnc;
      return this;
    }

    public Builder cell_id(Int32Value cell_id) {
      this.cell_id = cell_id;
      return this;
    }

    public Builder lac(Int32Value lac) {
      this.lac = lac;
      return this;
    }

    public Builder rssi_dbm(Int32Value rssi_dbm) {
      this.rssi_dbm = rssi_dbm;
      return this;
    }

    public Builder net_state_id(Int32Value net_state_id) {
      this.net_state_id = net_state_id;
      return this;
    }

    public Builder data_state_id(Int32Value data_state_id) {
      this.data_state_id = data_state_id;
      return this;
    }

    /**
     * The one setter that takes an Int64Value; its type must match the Int64Value.ADAPTER used for
     * tag 10.
     */
    public Builder timestamp(Int64Value timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public Builder band(Int32Value band) {
      this.band = band;
      return this;
    }

    public Builder served_signal(FloatValue served_signal) {
      this.served_signal = served_signal;
      return this;
    }

    public Builder lte_bandwidth(Int32Value lte_bandwidth) {
      this.lte_bandwidth = lte_bandwidth;
      return this;
    }

    public Builder distance_from_cell(Int32Value distance_from_cell) {
      this.distance_from_cell = distance_from_cell;
      return this;
    }

    public Builder earfcn(Int32Value earfcn) {
      this.earfcn = earfcn;
      return this;
    }

    public Builder timing_advance(FloatValue timing_advance) {
      this.timing_advance = timing_advance;
      return this;
    }

    public Builder source(Int32Value source) {
      this.source = source;
      return this;
    }

    public Builder operator_name(StringValue operator_name) {
      this.operator_name = operator_name;
      return this;
    }

    public Builder nr_ss_rsrp(Int32Value nr_ss_rsrp) {
      this.nr_ss_rsrp = nr_ss_rsrp;
      return this;
    }

    public Builder nr_ss_rsrq(Int32Value nr_ss_rsrq) {
      this.nr_ss_rsrq = nr_ss_rsrq;
      return this;
    }

    /**
     * Last setter. A new field needs a setter here as well as entries in build, newBuilder, the
     * constructors and the adapter.
     */
    public Builder nr_ss_sinr(Int32Value nr_ss_sinr) {
      this.nr_ss_sinr = nr_ss_sinr;
      return this;
    }

    @Override
    public Radio build() {
      // Passes fields in constructor order, which is also tag order. buildUnknownFields turns the
      // bytes gathered through addUnknownField(s) into the ByteString kept on the message.
      return new Radio(techno_id, techno_norm_id, mcc, mnc, cell_id, lac, rssi_dbm, net_state_id, data_state_id, timestamp, band, served_signal, lte_bandwidth, distance_from_cell, earfcn, timing_advance, source, operator_name, nr_ss_rsrp, nr_ss_rsrq, nr_ss_sinr, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Radio extends ProtoAdapter<Radio> {
    ProtoAdapter_Radio() {
      // LENGTH_DELIMITED because a Radio nested in another message is written as a length prefix
      // followed by its own bytes.
      super(FieldEncoding.LENGTH_DELIMITED, Radio.class);
    }

    @Override
    public int encodedSize(Radio value) {
      // Sum of each present field's tagged size plus the raw unknown bytes, and it must equal what
      // encode writes. If a field's nested encoding is 2 bytes, its tagged size is 1 key byte + 1
      // length byte + 2 = 4 at tag 3, and 5 at tag 19 because of the two-byte key.
      return (value.techno_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.techno_id) : 0)
          + (value.techno_norm_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.techno_norm_id) : 0)
          + (value.mcc != null ? Int32Value.ADAPTER.encodedSizeWithTag(3, value.mcc) : 0)
          + (value.mnc != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.mnc) : 0)
          + (value.cell_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(5, value.cell_id) : 0)
          + (value.lac != null ? Int32Value.ADAPTER.encodedSizeWithTag(6, value.lac) : 0)
          + (value.rssi_dbm != null ? Int32Value.ADAPTER.encodedSizeWithTag(7, value.rssi_dbm) : 0)
          + (value.net_state_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(8, value.net_state_id) : 0)
          + (value.data_state_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(9, value.data_state_id) : 0)
          + (value.timestamp != null ? Int64Value.ADAPTER.encodedSizeWithTag(10, value.timestamp) : 0)
          + (value.band != null ? Int32Value.ADAPTER.encodedSizeWithTag(11, value.band) : 0)
          + (value.served_signal != null ? FloatValue.ADAPTER.encodedSizeWithTag(12, value.served_signal) : 0)
          + (value.lte_bandwidth != null ? Int32Value.ADAPTER.encodedSizeWithTag(13, value.lte_bandwidth) : 0)
          + (value.distance_from_cell != null ? Int32Value.ADAPTER.encodedSizeWithTag(14, value.distance_from_cell) : 0)
          + (value.earfcn != null ? Int32Value.ADAPTER.encodedSizeWithTag(15, value.earfcn) : 0)
          + (value.timing_advance != null ? FloatValue.ADAPTER.encodedSizeWithTag(16, value.timing_advance) : 0)
          + (value.source != null ? Int32Value.ADAPTER.encodedSizeWithTag(17, value.source) : 0)
          + (value.operator_name != null ? StringValue.ADAPTER.encodedSizeWithTag(18, value.operator_name) : 0)
          + (value.nr_ss_rsrp != null ? Int32Value.ADAPTER.encodedSizeWithTag(19, value.nr_ss_rsrp) : 0)
          + (value.nr_ss_rsrq != null ? Int32Value.ADAPTER.encodedSizeWithTag(20, value.nr_ss_rsrq) : 0)
          + (value.nr_ss_sinr != null ? Int32Value.ADAPTER.encodedSizeWithTag(21, value.nr_ss_sinr) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Radio value) throws IOException {
      // Fields go out in ascending tag order, and a null field writes nothing.
      if (value.techno_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.techno_id);
      if (value.techno_norm_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.techno_norm_id);
      if (value.mcc != null) Int32Value.ADAPTER.encodeWithTag(writer, 3, value.mcc);
      if (value.mnc != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.mnc);
      if (value.cell_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 5, value.cell_id);
      if (value.lac != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.lac);
      if (value.rssi_dbm != null) Int32Value.ADAPTER.encodeWithTag(writer, 7, value.rssi_dbm);
      if (value.net_state_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.net_state_id);
      if (value.data_state_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 9, value.data_state_id);
      if (value.timestamp != null) Int64Value.ADAPTER.encodeWithTag(writer, 10, value.timestamp);
      if (value.band != null) Int32Value.ADAPTER.encodeWithTag(writer, 11, value.band);
      if (value.served_signal != null) FloatValue.ADAPTER.encodeWithTag(writer, 12, value.served_signal);
      if (value.lte_bandwidth != null) Int32Value.ADAPTER.encodeWithTag(writer, 13, value.lte_bandwidth);
      if (value.distance_from_cell != null) Int32Value.ADAPTER.encodeWithTag(writer, 14, value.distance_from_cell);
      if (value.earfcn != null) Int32Value.ADAPTER.encodeWithTag(writer, 15, value.earfcn);
      if (value.timing_advance != null) FloatValue.ADAPTER.encodeWithTag(writer, 16, value.timing_advance);
      if (value.source != null) Int32Value.ADAPTER.encodeWithTag(writer, 17, value.source);
      if (value.operator_name != null) StringValue.ADAPTER.encodeWithTag(writer, 18, value.operator_name);
      if (value.nr_ss_rsrp != null) Int32Value.ADAPTER.encodeWithTag(writer, 19, value.nr_ss_rsrp);
      if (value.nr_ss_rsrq != null) Int32Value.ADAPTER.encodeWithTag(writer, 20, value.nr_ss_rsrq);
      if (value.nr_ss_sinr != null) Int32Value.ADAPTER.encodeWithTag(writer, 21, value.nr_ss_sinr);
      // Unknown bytes are written last, so after re-encoding they follow all known fields whatever
      // their original position.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Radio decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage limits reading to this message's bytes and returns a token; endMessage needs
      // that same token to close the range before returning to the enclosing message.
      long token = reader.beginMessage();
      // nextTag returns -1 once this message's bytes are used up. A tag seen twice keeps only its
      // last value, because each setter overwrites.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.techno_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.techno_norm_id(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.mcc(Int32Value.ADAPTER.decode(reader)); break;
          case 4: builder.mnc(Int32Value.ADAPTER.decode(reader)); break;
          case 5: builder.cell_id(Int32Value.ADAPTER.decode(reader)); break;
          case 6: builder.lac(Int32Value.ADAPTER.decode(reader)); break;
          case 7: builder.rssi_dbm(Int32Value.ADAPTER.decode(reader)); break;
          case 8: builder.net_state_id(Int32Value.ADAPTER.decode(reader)); break;
          case 9: builder.data_state_id(Int32Value.ADAPTER.decode(reader)); break;
          case 10: builder.timestamp(Int64Value.ADAPTER.decode(reader)); break;
          case 11: builder.band(Int32Value.ADAPTER.decode(reader)); break;
          case 12: builder.served_signal(FloatValue.ADAPTER.decode(reader)); break;
          case 13: builder.lte_bandwidth(Int32Value.ADAPTER.decode(reader)); break;
          case 14: builder.distance_from_cell(Int32Value.ADAPTER.decode(reader)); break;
          case 15: builder.earfcn(Int32Value.ADAPTER.decode(reader)); break;
          case 16: builder.timing_advance(FloatValue.ADAPTER.decode(reader)); break;
          case 17: builder.source(Int32Value.ADAPTER.decode(reader)); break;
          case 18: builder.operator_name(StringValue.ADAPTER.decode(reader)); break;
          case 19: builder.nr_ss_rsrp(Int32Value.ADAPTER.decode(reader)); break;
          case 20: builder.nr_ss_rsrq(Int32Value.ADAPTER.decode(reader)); break;
          case 21: builder.nr_ss_sinr(Int32Value.ADAPTER.decode(reader)); break;
          // Unknown tags are read with the raw adapter for their wire encoding and kept, so encode
          // writes them out again instead of losing them.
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
    public Radio redact(Radio value) {
      // Starts from a copy through newBuilder, so the input message is never changed.
      Builder builder = value.newBuilder();
      // Each present field is replaced by its own adapter's redacted form, and null fields stay
      // null.
      if (builder.techno_id != null) builder.techno_id = Int32Value.ADAPTER.redact(builder.techno_id);
      if (builder.techno_norm_id != null) builder.techno_norm_id = Int32Value.ADAPTER.redact(builder.techno_norm_id);
      if (builder.mcc != null) builder.mcc = Int32Value.ADAPTER.redact(builder.mcc);
      if (builder.mnc != null) builder.mnc = Int32Value.ADAPTER.redact(builder.mnc);
      if (builder.cell_id != null) builder.cell_id = Int32Value.ADAPTER.redact(builder.cell_id);
      if (builder.lac != null) builder.lac = Int32Value.ADAPTER.redact(builder.lac);
      if (builder.rssi_dbm != null) builder.rssi_dbm = Int32Value.ADAPTER.redact(builder.rssi_dbm);
      if (builder.net_state_id != null) builder.net_state_id = Int32Value.ADAPTER.redact(builder.net_state_id);
      if (builder.data_state_id != null) builder.data_state_id = Int32Value.ADAPTER.redact(builder.data_state_id);
      if (builder.timestamp != null) builder.timestamp = Int64Value.ADAPTER.redact(builder.timestamp);
      if (builder.band != null) builder.band = Int32Value.ADAPTER.redact(builder.band);
      if (builder.served_signal != null) builder.served_signal = FloatValue.ADAPTER.redact(builder.served_signal);
      if (builder.lte_bandwidth != null) builder.lte_bandwidth = Int32Value.ADAPTER.redact(builder.lte_bandwidth);
      if (builder.distance_from_cell != null) builder.distance_from_cell = Int32Value.ADAPTER.redact(builder.distance_from_cell);
      if (builder.earfcn != null) builder.earfcn = Int32Value.ADAPTER.redact(builder.earfcn);
      if (builder.timing_advance != null) builder.timing_advance = FloatValue.ADAPTER.redact(builder.timing_advance);
      if (builder.source != null) builder.source = Int32Value.ADAPTER.redact(builder.source);
      if (builder.operator_name != null) builder.operator_name = StringValue.ADAPTER.redact(builder.operator_name);
      if (builder.nr_ss_rsrp != null) builder.nr_ss_rsrp = Int32Value.ADAPTER.redact(builder.nr_ss_rsrp);
      if (builder.nr_ss_rsrq != null) builder.nr_ss_rsrq = Int32Value.ADAPTER.redact(builder.nr_ss_rsrq);
      if (builder.nr_ss_sinr != null) builder.nr_ss_sinr = Int32Value.ADAPTER.redact(builder.nr_ss_sinr);
      // Unknown fields are dropped, so a redacted Radio holds only the twenty-one known fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
