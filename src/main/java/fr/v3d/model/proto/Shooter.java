/*
 * Immutable protobuf message with seventeen optional fields at tags 1 to 17. Each field is a
 * nested wrapper: Int32Value, StringValue, or Int64Value at tags 11, 14 and 15. A field's tag
 * number is repeated in its annotation, encodedSize, encode, the decode switch and redact, and all
 * of these must agree. Builder is the editable form: build freezes it into a Shooter and
 * newBuilder copies one back. ProtoAdapter_Shooter, reached through ADAPTER, writes present fields
 * in tag order, reads any order, and keeps unknown tags as raw bytes on the message.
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
 * Shooter (throughput test) results of an mscore. Every field may be null, and null means the field is absent from the wire.
 */
public final class Shooter extends Message<Shooter, Shooter.Builder> {
  /**
   * Shared adapter passed to Message by the constructors, so every encode or decode of a Shooter
   * goes through ProtoAdapter_Shooter.
   */
  public static final ProtoAdapter<Shooter> ADAPTER = new ProtoAdapter_Shooter();

  /**
   * Fixed at 0 so that serialization does not use an id computed from the class's shape.
   */
  private static final long serialVersionUID = 0L;

  /**
   * Tag 1 here must stay tag 1 in encodedSize, encode and decode, and the adapter named in the
   * string must be the one those methods call.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value terminaison_id;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue terminaison_codemsg;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue date_iso8601_with_timezone;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue process_identifier;

  @WireField(
      tag = 5,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue tcp_congestion_control_machine;

  @WireField(
      tag = 6,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value jitter_buffer_overflow;

  @WireField(
      tag = 7,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value jitter_buffer_underrun;

  /**
   * root_cause_analysis_1 to _3 are three separate fields at tags 8, 9 and 10, not a repeated
   * field. Each is encoded, compared and hashed on its own.
   */
  @WireField(
      tag = 8,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value root_cause_analysis_1;

  @WireField(
      tag = 9,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value root_cause_analysis_2;

  @WireField(
      tag = 10,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value root_cause_analysis_3;

  /**
   * First of the three Int64Value fields; session_time at tag 14 and service_access at tag 15 are
   * the others.
   */
  @WireField(
      tag = 11,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value th;

  @WireField(
      tag = 12,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value direction;

  @WireField(
      tag = 13,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue sid;

  @WireField(
      tag = 14,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value session_time;

  @WireField(
      tag = 15,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value service_access;

  /**
   * Tags 16 and 17 need two-byte keys: with wire type 2, 16*8+2 = 130 and 17*8+2 = 138, both at
   * least 128. Tag 15 gives 122, which fits in one byte.
   */
  @WireField(
      tag = 16,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value ip_port_source;

  @WireField(
      tag = 17,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue geo_ip_as;

  /**
   * Form with no unknown fields. Tags 2 to 5 are consecutive StringValue arguments and tags 6 to
   * 10 consecutive Int32Value ones, so swapping two of them still compiles.
   */
  public Shooter(Int32Value terminaison_id, StringValue terminaison_codemsg, StringValue date_iso8601_with_timezone, StringValue process_identifier, StringValue tcp_congestion_control_machine, Int32Value jitter_buffer_overflow, Int32Value jitter_buffer_underrun, Int32Value root_cause_analysis_1, Int32Value root_cause_analysis_2, Int32Value root_cause_analysis_3, Int64Value th, Int32Value direction, StringValue sid, Int64Value session_time, Int64Value service_access, Int32Value ip_port_source, StringValue geo_ip_as) {
    this(terminaison_id, terminaison_codemsg, date_iso8601_with_timezone, process_identifier, tcp_congestion_control_machine, jitter_buffer_overflow, jitter_buffer_underrun, root_cause_analysis_1, root_cause_analysis_2, root_cause_analysis_3, th, direction, sid, session_time, service_access, ip_port_source, geo_ip_as, ByteString.EMPTY);
  }

  /**
   * Stores each argument as given, in tag order; unknownFields keeps raw bytes of tags this class
   * does not declare.
   */
  public Shooter(Int32Value terminaison_id, StringValue terminaison_codemsg, StringValue date_iso8601_with_timezone, StringValue process_identifier, StringValue tcp_congestion_control_machine, Int32Value jitter_buffer_overflow, Int32Value jitter_buffer_underrun, Int32Value root_cause_analysis_1, Int32Value root_cause_analysis_2, Int32Value root_cause_analysis_3, Int64Value th, Int32Value direction, StringValue sid, Int64Value session_time, Int64Value service_access, Int32Value ip_port_source, StringValue geo_ip_as, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.terminaison_id = terminaison_id;
    this.terminaison_codemsg = terminaison_codemsg;
    this.date_iso8601_with_timezone = date_iso8601_with_timezone;
    this.process_identifier = process_identifier;
    this.tcp_congestion_control_machine = tcp_congestion_control_machine;
    this.jitter_buffer_overflow = jitter_buffer_overflow;
    this.jitter_buffer_underrun = jitter_buffer_underrun;
    this.root_cause_analysis_1 = root_cause_analysis_1;
    this.root_cause_analysis_2 = root_cause_analysis_2;
    this.root_cause_analysis_3 = root_cause_analysis_3;
    this.th = th;
    this.direction = direction;
    this.sid = sid;
    this.session_time = session_time;
    this.service_access = service_access;
    this.ip_port_source = ip_port_source;
    this.geo_ip_as = geo_ip_as;
  }

  @Override
  public Builder newBuilder() {
    // Copies references and unknown bytes, so calling build right away gives a Shooter equal to
    // this one.
    Builder builder = new Builder();
    builder.terminaison_id = terminaison_id;
    builder.terminaison_codemsg = terminaison_codemsg;
    builder.date_iso8601_with_timezone = date_iso8601_with_timezone;
    builder.process_identifier = process_identifier;
    builder.tcp_congestion_control_machine = tcp_congestion_control_machine;
    builder.jitter_buffer_overflow = jitter_buffer_overflow;
    builder.jitter_buffer_underrun = jitter_buffer_underrun;
    builder.root_cause_analysis_1 = root_cause_analysis_1;
    builder.root_cause_analysis_2 = root_cause_analysis_2;
    builder.root_cause_analysis_3 = root_cause_analysis_3;
    builder.th = th;
    builder.direction = direction;
    builder.sid = sid;
    builder.session_time = session_time;
    builder.service_access = service_access;
    builder.ip_port_source = ip_port_source;
    builder.geo_ip_as = geo_ip_as;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Shooter)) return false;
    Shooter o = (Shooter) other;
    // Unknown fields are compared first, so extra bytes alone make two messages unequal;
    // Internal.equals counts two nulls as equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(terminaison_id, o.terminaison_id)
        && Internal.equals(terminaison_codemsg, o.terminaison_codemsg)
        && Internal.equals(date_iso8601_with_timezone, o.date_iso8601_with_timezone)
        && Internal.equals(process_identifier, o.process_identifier)
        && Internal.equals(tcp_congestion_control_machine, o.tcp_congestion_control_machine)
        && Internal.equals(jitter_buffer_overflow, o.jitter_buffer_overflow)
        && Internal.equals(jitter_buffer_underrun, o.jitter_buffer_underrun)
        && Internal.equals(root_cause_analysis_1, o.root_cause_analysis_1)
        && Internal.equals(root_cause_analysis_2, o.root_cause_analysis_2)
        && Internal.equals(root_cause_analysis_3, o.root_cause_analysis_3)
        && Internal.equals(th, o.th)
        && Internal.equals(direction, o.direction)
        && Internal.equals(sid, o.sid)
        && Internal.equals(session_time, o.session_time)
        && Internal.equals(service_access, o.service_access)
        && Internal.equals(ip_port_source, o.ip_port_source)
        && Internal.equals(geo_ip_as, o.geo_ip_as);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed, so a hash that
    // really is 0 is recomputed each call. geo_ip_as is added last with no later multiplier. Two
    // messages that differ only there, with geo_ip_as hashes 9 and 12, therefore get hashes
    // exactly 3 apart, modulo int overflow.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (terminaison_id != null ? terminaison_id.hashCode() : 0);
      result = result * 37 + (terminaison_codemsg != null ? terminaison_codemsg.hashCode() : 0);
      result = result * 37 + (date_iso8601_with_timezone != null ? date_iso8601_with_timezone.hashCode() : 0);
      result = result * 37 + (process_identifier != null ? process_identifier.hashCode() : 0);
      result = result * 37 + (tcp_congestion_control_machine != null ? tcp_congestion_control_machine.hashCode() : 0);
      result = result * 37 + (jitter_buffer_overflow != null ? jitter_buffer_overflow.hashCode() : 0);
      result = result * 37 + (jitter_buffer_underrun != null ? jitter_buffer_underrun.hashCode() : 0);
      result = result * 37 + (root_cause_analysis_1 != null ? root_cause_analysis_1.hashCode() : 0);
      result = result * 37 + (root_cause_analysis_2 != null ? root_cause_analysis_2.hashCode() : 0);
      result = result * 37 + (root_cause_analysis_3 != null ? root_cause_analysis_3.hashCode() : 0);
      result = result * 37 + (th != null ? th.hashCode() : 0);
      result = result * 37 + (direction != null ? direction.hashCode() : 0);
      result = result * 37 + (sid != null ? sid.hashCode() : 0);
      result = result * 37 + (session_time != null ? session_time.hashCode() : 0);
      result = result * 37 + (service_access != null ? service_access.hashCode() : 0);
      result = result * 37 + (ip_port_source != null ? ip_port_source.hashCode() : 0);
      result = result * 37 + (geo_ip_as != null ? geo_ip_as.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  /**
   * Only present fields are listed, each prefixed with ", ".
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (terminaison_id != null) builder.append(", terminaison_id=").append(terminaison_id);
    if (terminaison_codemsg != null) builder.append(", terminaison_codemsg=").append(terminaison_codemsg);
    if (date_iso8601_with_timezone != null) builder.append(", date_iso8601_with_timezone=").append(date_iso8601_with_timezone);
    if (process_identifier != null) builder.append(", process_identifier=").append(process_identifier);
    if (tcp_congestion_control_machine != null) builder.append(", tcp_congestion_control_machine=").append(tcp_congestion_control_machine);
    if (jitter_buffer_overflow != null) builder.append(", jitter_buffer_overflow=").append(jitter_buffer_overflow);
    if (jitter_buffer_underrun != null) builder.append(", jitter_buffer_underrun=").append(jitter_buffer_underrun);
    if (root_cause_analysis_1 != null) builder.append(", root_cause_analysis_1=").append(root_cause_analysis_1);
    if (root_cause_analysis_2 != null) builder.append(", root_cause_analysis_2=").append(root_cause_analysis_2);
    if (root_cause_analysis_3 != null) builder.append(", root_cause_analysis_3=").append(root_cause_analysis_3);
    if (th != null) builder.append(", th=").append(th);
    if (direction != null) builder.append(", direction=").append(direction);
    if (sid != null) builder.append(", sid=").append(sid);
    if (session_time != null) builder.append(", session_time=").append(session_time);
    if (service_access != null) builder.append(", service_access=").append(service_access);
    if (ip_port_source != null) builder.append(", ip_port_source=").append(ip_port_source);
    if (geo_ip_as != null) builder.append(", geo_ip_as=").append(geo_ip_as);
    // replace turns the leading ", " into "Shooter{". With every field null the buffer is empty
    // and the result is Shooter{}.
    return builder.replace(0, 2, "Shooter{").append('}').toString();
  }

  /**
   * Mutable counterpart with public fields, which newBuilder and redact set directly. No check is
   * made on any value, and build accepts all nulls.
   */
  public static final class Builder extends Message.Builder<Shooter, Builder> {
    public Int32Value terminaison_id;

    public StringValue terminaison_codemsg;

    public StringValue date_iso8601_with_timezone;

    public StringValue process_identifier;

    public StringValue tcp_congestion_control_machine;

    public Int32Value jitter_buffer_overflow;

    public Int32Value jitter_buffer_underrun;

    public Int32Value root_cause_analysis_1;

    public Int32Value root_cause_analysis_2;

    public Int32Value root_cause_analysis_3;

    public Int64Value th;

    public Int32Value direction;

    public StringValue sid;

    public Int64Value session_time;

    public Int64Value service_access;

    public Int32Value ip_port_source;

    public StringValue geo_ip_as;

    /**
     * Starts with every field null and no unknown fields.
     */
    public Builder() {
    }

    /**
     * Setters store the reference and return this; null clears a field, so encode leaves it out.
     */
    public Builder terminaison_id(Int32Value terminaison_id) {
      this.terminaison_id = terminaison_id;
      return this;
    }

    public Builder terminaison_codemsg(StringValue terminaison_codemsg) {
      this.terminaison_codemsg = terminaison_codemsg;
      return this;
    }

    public Builder date_iso8601_with_timezone(StringValue date_iso8601_with_timezone) {
      this.date_iso8601_with_timezone = date_iso8601_with_timezone;
      return this;
    }

    public Builder process_identifier(StringValue process_identifier) {
      this.process_identifier = process_identifier;
      return this;
    }

    public Builder tcp_congestion_control_machine(StringValue tcp_congestion_control_machine) {
      this.tcp_congestion_control_machine = tcp_congestion_control_machine;
      return this;
    }

    public Builder jitter_buffer_overflow(Int32Value jitter_buffer_overflow) {
      this.jitter_buffer_overflow = jitter_buffer_overflow;
      return this;
    }

    public Builder jitter_buffer_underrun(Int32Value jitter_buffer_underrun) {
      this.jitter_buffer_underrun = jitter_buffer_underrun;
      return this;
    }

    public Builder root_cause_analysis_1(Int32Value root_cause_analysis_1) {
      this.root_cause_analysis_1 = root_cause_analysis_1;
      return this;
    }

    public Builder root_cause_analysis_2(Int32Value root_cause_analysis_2) {
      this.root_cause_analysis_2 = root_cause_analysis_2;
      return this;
    }

    public Builder root_cause_analysis_3(Int32Value root_cause_analysis_3) {
      this.root_cause_analysis_3 = root_cause_analysis_3;
      return this;
    }

    /**
     * Takes an Int64Value, unlike the Int32Value setters around it, matching Int64Value.ADAPTER at
     * tag 11.
     */
    public Builder th(Int64Value th) {
      this.th = th;
      return this;
    }

    public Builder direction(Int32Value direction) {
      this.direction = direction;
      return this;
    }

    public Builder sid(StringValue sid) {
      this.sid = sid;
      return this;
    }

    public Builder session_time(Int64Value session_time) {
      this.session_time = session_time;
      return this;
    }

    public Builder service_access(Int64Value service_access) {
      this.service_access = service_access;
      return this;
    }

    public Builder ip_port_source(Int32Value ip_port_source) {
      this.ip_port_source = ip_port_source;
      return this;
    }

    /**
     * Last setter. A new field also needs a parameter in both constructors and entries in
     * newBuilder, build and the adapter.
     */
    public Builder geo_ip_as(StringValue geo_ip_as) {
      this.geo_ip_as = geo_ip_as;
      return this;
    }

    @Override
    public Shooter build() {
      // Arguments go in constructor order, which matches tag order; buildUnknownFields packs the
      // collected unknown fields into the ByteString the message keeps.
      return new Shooter(terminaison_id, terminaison_codemsg, date_iso8601_with_timezone, process_identifier, tcp_congestion_control_machine, jitter_buffer_overflow, jitter_buffer_underrun, root_cause_analysis_1, root_cause_analysis_2, root_cause_analysis_3, th, direction, sid, session_time, service_access, ip_port_source, geo_ip_as, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Shooter extends ProtoAdapter<Shooter> {
    ProtoAdapter_Shooter() {
      // LENGTH_DELIMITED because a Shooter nested in another message, such as Mscore at tag 2, is
      // written as a length prefix followed by its bytes.
      super(FieldEncoding.LENGTH_DELIMITED, Shooter.class);
    }

    @Override
    public int encodedSize(Shooter value) {
      // Must equal exactly what encode writes, since an enclosing message writes this as the
      // length prefix. For a StringValue whose nested encoding is 10 bytes, the tagged size is
      // 1+1+10 = 12 at tag 13 and 2+1+10 = 13 at tag 17.
      return (value.terminaison_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.terminaison_id) : 0)
          + (value.terminaison_codemsg != null ? StringValue.ADAPTER.encodedSizeWithTag(2, value.terminaison_codemsg) : 0)
          + (value.date_iso8601_with_timezone != null ? StringValue.ADAPTER.encodedSizeWithTag(3, value.date_iso8601_with_timezone) : 0)
          + (value.process_identifier != null ? StringValue.ADAPTER.encodedSizeWithTag(4, value.process_identifier) : 0)
          + (value.tcp_congestion_control_machine != null ? StringValue.ADAPTER.encodedSizeWithTag(5, value.tcp_congestion_control_machine) : 0)
          + (value.jitter_buffer_overflow != null ? Int32Value.ADAPTER.encodedSizeWithTag(6, value.jitter_buffer_overflow) : 0)
          + (value.jitter_buffer_underrun != null ? Int32Value.ADAPTER.encodedSizeWithTag(7, value.jitter_buffer_underrun) : 0)
          + (value.root_cause_analysis_1 != null ? Int32Value.ADAPTER.encodedSizeWithTag(8, value.root_cause_analysis_1) : 0)
          + (value.root_cause_analysis_2 != null ? Int32Value.ADAPTER.encodedSizeWithTag(9, value.root_cause_analysis_2) : 0)
          + (value.root_cause_analysis_3 != null ? Int32Value.ADAPTER.encodedSizeWithTag(10, value.root_cause_analysis_3) : 0)
          + (value.th != null ? Int64Value.ADAPTER.encodedSizeWithTag(11, value.th) : 0)
          + (value.direction != null ? Int32Value.ADAPTER.encodedSizeWithTag(12, value.direction) : 0)
          + (value.sid != null ? StringValue.ADAPTER.encodedSizeWithTag(13, value.sid) : 0)
          + (value.session_time != null ? Int64Value.ADAPTER.encodedSizeWithTag(14, value.session_time) : 0)
          + (value.service_access != null ? Int64Value.ADAPTER.encodedSizeWithTag(15, value.service_access) : 0)
          + (value.ip_port_source != null ? Int32Value.ADAPTER.encodedSizeWithTag(16, value.ip_port_source) : 0)
          + (value.geo_ip_as != null ? StringValue.ADAPTER.encodedSizeWithTag(17, value.geo_ip_as) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Shooter value) throws IOException {
      // Present fields are written in ascending tag order; a null field writes nothing.
      if (value.terminaison_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.terminaison_id);
      if (value.terminaison_codemsg != null) StringValue.ADAPTER.encodeWithTag(writer, 2, value.terminaison_codemsg);
      if (value.date_iso8601_with_timezone != null) StringValue.ADAPTER.encodeWithTag(writer, 3, value.date_iso8601_with_timezone);
      if (value.process_identifier != null) StringValue.ADAPTER.encodeWithTag(writer, 4, value.process_identifier);
      if (value.tcp_congestion_control_machine != null) StringValue.ADAPTER.encodeWithTag(writer, 5, value.tcp_congestion_control_machine);
      if (value.jitter_buffer_overflow != null) Int32Value.ADAPTER.encodeWithTag(writer, 6, value.jitter_buffer_overflow);
      if (value.jitter_buffer_underrun != null) Int32Value.ADAPTER.encodeWithTag(writer, 7, value.jitter_buffer_underrun);
      if (value.root_cause_analysis_1 != null) Int32Value.ADAPTER.encodeWithTag(writer, 8, value.root_cause_analysis_1);
      if (value.root_cause_analysis_2 != null) Int32Value.ADAPTER.encodeWithTag(writer, 9, value.root_cause_analysis_2);
      if (value.root_cause_analysis_3 != null) Int32Value.ADAPTER.encodeWithTag(writer, 10, value.root_cause_analysis_3);
      if (value.th != null) Int64Value.ADAPTER.encodeWithTag(writer, 11, value.th);
      if (value.direction != null) Int32Value.ADAPTER.encodeWithTag(writer, 12, value.direction);
      if (value.sid != null) StringValue.ADAPTER.encodeWithTag(writer, 13, value.sid);
      if (value.session_time != null) Int64Value.ADAPTER.encodeWithTag(writer, 14, value.session_time);
      if (value.service_access != null) Int64Value.ADAPTER.encodeWithTag(writer, 15, value.service_access);
      if (value.ip_port_source != null) Int32Value.ADAPTER.encodeWithTag(writer, 16, value.ip_port_source);
      if (value.geo_ip_as != null) StringValue.ADAPTER.encodeWithTag(writer, 17, value.geo_ip_as);
      // Unknown bytes go after every known field, so their original place in the input is not kept
      // on re-encoding.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Shooter decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be given back to endMessage, which closes this message's
      // byte range before the caller goes on reading.
      long token = reader.beginMessage();
      // Reads until nextTag returns -1, accepting tags in any order. A repeated tag keeps only its
      // last value, because each setter overwrites.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.terminaison_id(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.terminaison_codemsg(StringValue.ADAPTER.decode(reader)); break;
          case 3: builder.date_iso8601_with_timezone(StringValue.ADAPTER.decode(reader)); break;
          case 4: builder.process_identifier(StringValue.ADAPTER.decode(reader)); break;
          case 5: builder.tcp_congestion_control_machine(StringValue.ADAPTER.decode(reader)); break;
          case 6: builder.jitter_buffer_overflow(Int32Value.ADAPTER.decode(reader)); break;
          case 7: builder.jitter_buffer_underrun(Int32Value.ADAPTER.decode(reader)); break;
          case 8: builder.root_cause_analysis_1(Int32Value.ADAPTER.decode(reader)); break;
          case 9: builder.root_cause_analysis_2(Int32Value.ADAPTER.decode(reader)); break;
          case 10: builder.root_cause_analysis_3(Int32Value.ADAPTER.decode(reader)); break;
          case 11: builder.th(Int64Value.ADAPTER.decode(reader)); break;
          case 12: builder.direction(Int32Value.ADAPTER.decode(reader)); break;
          case 13: builder.sid(StringValue.ADAPTER.decode(reader)); break;
          case 14: builder.session_time(Int64Value.ADAPTER.decode(reader)); break;
          case 15: builder.service_access(Int64Value.ADAPTER.decode(reader)); break;
          case 16: builder.ip_port_source(Int32Value.ADAPTER.decode(reader)); break;
          case 17: builder.geo_ip_as(StringValue.ADAPTER.decode(reader)); break;
          // Tags outside 1 to 17 are decoded with the raw adapter for their wire encoding and
          // stored, so they are written out again on encode.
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
    public Shooter redact(Shooter value) {
      // Works on a copy from newBuilder, so the given message is not modified.
      Builder builder = value.newBuilder();
      // Each present field is swapped for its adapter's redacted form, while null fields stay
      // null.
      if (builder.terminaison_id != null) builder.terminaison_id = Int32Value.ADAPTER.redact(builder.terminaison_id);
      if (builder.terminaison_codemsg != null) builder.terminaison_codemsg = StringValue.ADAPTER.redact(builder.terminaison_codemsg);
      if (builder.date_iso8601_with_timezone != null) builder.date_iso8601_with_timezone = StringValue.ADAPTER.redact(builder.date_iso8601_with_timezone);
      if (builder.process_identifier != null) builder.process_identifier = StringValue.ADAPTER.redact(builder.process_identifier);
      if (builder.tcp_congestion_control_machine != null) builder.tcp_congestion_control_machine = StringValue.ADAPTER.redact(builder.tcp_congestion_control_machine);
      if (builder.jitter_buffer_overflow != null) builder.jitter_buffer_overflow = Int32Value.ADAPTER.redact(builder.jitter_buffer_overflow);
      if (builder.jitter_buffer_underrun != null) builder.jitter_buffer_underrun = Int32Value.ADAPTER.redact(builder.jitter_buffer_underrun);
      if (builder.root_cause_analysis_1 != null) builder.root_cause_analysis_1 = Int32Value.ADAPTER.redact(builder.root_cause_analysis_1);
      if (builder.root_cause_analysis_2 != null) builder.root_cause_analysis_2 = Int32Value.ADAPTER.redact(builder.root_cause_analysis_2);
      if (builder.root_cause_analysis_3 != null) builder.root_cause_analysis_3 = Int32Value.ADAPTER.redact(builder.root_cause_analysis_3);
      if (builder.th != null) builder.th = Int64Value.ADAPTER.redact(builder.th);
      if (builder.direction != null) builder.direction = Int32Value.ADAPTER.redact(builder.direction);
      if (builder.sid != null) builder.sid = StringValue.ADAPTER.redact(builder.sid);
      if (builder.session_time != null) builder.session_time = Int64Value.ADAPTER.redact(builder.session_time);
      if (builder.service_access != null) builder.service_access = Int64Value.ADAPTER.redact(builder.service_access);
      if (builder.ip_port_source != null) builder.ip_port_source = Int32Value.ADAPTER.redact(builder.ip_port_source);
      if (builder.geo_ip_as != null) builder.geo_ip_as = StringValue.ADAPTER.redact(builder.geo_ip_as);
      // Unknown fields are removed, so the redacted Shooter carries only its seventeen declared
      // fields.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
