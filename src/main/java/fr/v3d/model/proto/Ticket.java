/*
 * Holds an immutable protobuf message of four optional nested-message fields, tags 1 to 4, and
 * converts it to and from bytes with the Wire library. Code either calls a constructor directly or
 * fills a Builder and calls build(), and newBuilder() turns a message back into a Builder for
 * edits. The private adapter sizes, writes, reads and redacts messages, and its decode path feeds
 * each field into a Builder before building. Tags the adapter does not know are kept as unknown
 * fields, so decoding then encoding keeps them.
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

public final class Ticket extends Message<Ticket, Ticket.Builder> {
  /**
   * Codec passed to the superclass by each constructor. Its LENGTH_DELIMITED encoding makes a
   * Ticket nested in another message travel as a length-prefixed byte run.
   */
  public static final ProtoAdapter<Ticket> ADAPTER = new ProtoAdapter_Ticket();

  private static final long serialVersionUID = 0L;

  /**
   * Each tag here must match the literal tag the adapter uses for this field. A null field is left
   * out of the encoding entirely.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue tid;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int64Value#ADAPTER"
  )
  public final Int64Value date_custom_agent;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Memory#ADAPTER"
  )
  public final Memory memory;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue reverse_geo;

  public Ticket(StringValue tid, Int64Value date_custom_agent, Memory memory,
      StringValue reverse_geo) {
    this(tid, date_custom_agent, memory, reverse_geo, ByteString.EMPTY);
  }

  public Ticket(StringValue tid, Int64Value date_custom_agent, Memory memory,
      StringValue reverse_geo, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.tid = tid;
    this.date_custom_agent = date_custom_agent;
    this.memory = memory;
    this.reverse_geo = reverse_geo;
  }

  @Override
  public Builder newBuilder() {
    // Shares the same field references and unknown bytes, so building an untouched copy gives a
    // message equal to this one.
    Builder builder = new Builder();
    builder.tid = tid;
    builder.date_custom_agent = date_custom_agent;
    builder.memory = memory;
    builder.reverse_geo = reverse_geo;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Ticket)) return false;
    Ticket o = (Ticket) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(tid, o.tid)
        && Internal.equals(date_custom_agent, o.date_custom_agent)
        && Internal.equals(memory, o.memory)
        && Internal.equals(reverse_geo, o.reverse_geo);
  }

  @Override
  public int hashCode() {
    // Caches the hash in the inherited hashCode field, where 0 means not yet computed, so a real
    // hash of 0 is recomputed on each call. With unknown-field hash h and all four fields null,
    // the result is h*37^4, wrapping on int overflow.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (tid != null ? tid.hashCode() : 0);
      result = result * 37 + (date_custom_agent != null ? date_custom_agent.hashCode() : 0);
      result = result * 37 + (memory != null ? memory.hashCode() : 0);
      result = result * 37 + (reverse_geo != null ? reverse_geo.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (tid != null) builder.append(", tid=").append(tid);
    if (date_custom_agent != null) builder.append(", date_custom_agent=").append(date_custom_agent);
    if (memory != null) builder.append(", memory=").append(memory);
    if (reverse_geo != null) builder.append(", reverse_geo=").append(reverse_geo);
    // Each part begins with ", ", and replacing the first two characters swaps that separator for
    // the prefix. With only tid set, ", tid=X" becomes "Ticket{tid=X}". With nothing set the
    // builder is empty and the result is "Ticket{}".
    return builder.replace(0, 2, "Ticket{").append('}').toString();
  }

  private static final class ProtoAdapter_Ticket extends ProtoAdapter<Ticket> {
    ProtoAdapter_Ticket() {
      super(FieldEncoding.LENGTH_DELIMITED, Ticket.class);
    }

    @Override
    public int encodedSize(Ticket value) {
      // Must equal what encode() writes. Absent fields add 0, and unknown fields add their stored
      // length, tags included.
      return (value.tid != null ? StringValue.ADAPTER.encodedSizeWithTag(1, value.tid) : 0)
          + (value.date_custom_agent != null ? Int64Value.ADAPTER.encodedSizeWithTag(2, value.date_custom_agent) : 0)
          + (value.memory != null ? Memory.ADAPTER.encodedSizeWithTag(3, value.memory) : 0)
          + (value.reverse_geo != null ? StringValue.ADAPTER.encodedSizeWithTag(4, value.reverse_geo) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Ticket value) throws IOException {
      if (value.tid != null) StringValue.ADAPTER.encodeWithTag(writer, 1, value.tid);
      if (value.date_custom_agent != null) Int64Value.ADAPTER.encodeWithTag(writer, 2, value.date_custom_agent);
      if (value.memory != null) Memory.ADAPTER.encodeWithTag(writer, 3, value.memory);
      if (value.reverse_geo != null) StringValue.ADAPTER.encodeWithTag(writer, 4, value.reverse_geo);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Ticket decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage, which closes this message's
      // bounds, and nextTag returns -1 once they are reached. A tag seen twice keeps its last
      // value, as each setter overwrites.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.tid(StringValue.ADAPTER.decode(reader)); break;
          case 2: builder.date_custom_agent(Int64Value.ADAPTER.decode(reader)); break;
          case 3: builder.memory(Memory.ADAPTER.decode(reader)); break;
          case 4: builder.reverse_geo(StringValue.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are read by their wire encoding and stashed on the builder so that
            // encode() can write them back.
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
    public Ticket redact(Ticket value) {
      // Works on a copy: each present field is replaced by its adapter's redacted form, and all
      // unknown fields are dropped.
      Builder builder = value.newBuilder();
      if (builder.tid != null) builder.tid = StringValue.ADAPTER.redact(builder.tid);
      if (builder.date_custom_agent != null) builder.date_custom_agent = Int64Value.ADAPTER.redact(builder.date_custom_agent);
      if (builder.memory != null) builder.memory = Memory.ADAPTER.redact(builder.memory);
      if (builder.reverse_geo != null) builder.reverse_geo = StringValue.ADAPTER.redact(builder.reverse_geo);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<Ticket, Builder> {
    /**
     * Public mutable staging fields. The setters return this for chaining, and build() checks
     * nothing, so any field may stay null.
     */
    public StringValue tid;

    public Int64Value date_custom_agent;

    public Memory memory;

    public StringValue reverse_geo;

    public Builder() {
    }

    public Builder tid(StringValue tid) {
      this.tid = tid;
      return this;
    }

    public Builder date_custom_agent(Int64Value date_custom_agent) {
      this.date_custom_agent = date_custom_agent;
      return this;
    }

    public Builder memory(Memory memory) {
      this.memory = memory;
      return this;
    }

    public Builder reverse_geo(StringValue reverse_geo) {
      this.reverse_geo = reverse_geo;
      return this;
    }

    @Override
    public Ticket build() {
      return new Ticket(tid, date_custom_agent, memory, reverse_geo, super.buildUnknownFields());
    }
  }
}
