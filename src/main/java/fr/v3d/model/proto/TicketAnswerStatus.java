/*
 * Holds an immutable protobuf message that pairs a StringValue taid (tag 1) with an Int32Value
 * status (tag 2), encoded and decoded by its Wire adapter. Decoding fills a Builder field by field
 * and builds once the message ends, and newBuilder() gives an editable copy. Unrecognised tags are
 * stored as unknown bytes and written back after the two known fields.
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

public final class TicketAnswerStatus extends Message<TicketAnswerStatus, TicketAnswerStatus.Builder> {
  public static final ProtoAdapter<TicketAnswerStatus> ADAPTER = new ProtoAdapter_TicketAnswerStatus();

  private static final long serialVersionUID = 0L;

  /**
   * The two tags are repeated as literals in the adapter, so both places must change together.
   */
  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue taid;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value status;

  public TicketAnswerStatus(StringValue taid, Int32Value status) {
    this(taid, status, ByteString.EMPTY);
  }

  /**
   * unknownFields holds tag and value bytes that are already encoded. The two-argument constructor
   * passes none.
   */
  public TicketAnswerStatus(StringValue taid, Int32Value status, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.taid = taid;
    this.status = status;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.taid = taid;
    builder.status = status;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof TicketAnswerStatus)) return false;
    TicketAnswerStatus o = (TicketAnswerStatus) other;
    // Compares the unknown bytes first, then taid and status, each null-safe. hashCode folds in
    // the same values in the same order.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(taid, o.taid)
        && Internal.equals(status, o.status);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      // With unknown-field hash h, taid hash t and status null, this gives (h*37 + t)*37. The
      // cached value is reused unless it came out as 0.
      result = unknownFields().hashCode();
      result = result * 37 + (taid != null ? taid.hashCode() : 0);
      result = result * 37 + (status != null ? status.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (taid != null) builder.append(", taid=").append(taid);
    if (status != null) builder.append(", status=").append(status);
    // With only status set as S, ", status=S" is trimmed to "TicketAnswerStatus{status=S}".
    return builder.replace(0, 2, "TicketAnswerStatus{").append('}').toString();
  }

  private static final class ProtoAdapter_TicketAnswerStatus extends ProtoAdapter<TicketAnswerStatus> {
    ProtoAdapter_TicketAnswerStatus() {
      super(FieldEncoding.LENGTH_DELIMITED, TicketAnswerStatus.class);
    }

    @Override
    public int encodedSize(TicketAnswerStatus value) {
      // taid and status are sized with their own adapters, tag included, and the stored unknown
      // length is added as is.
      return (value.taid != null ? StringValue.ADAPTER.encodedSizeWithTag(1, value.taid) : 0)
          + (value.status != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.status) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, TicketAnswerStatus value) throws IOException {
      if (value.taid != null) StringValue.ADAPTER.encodeWithTag(writer, 1, value.taid);
      if (value.status != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.status);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public TicketAnswerStatus decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // The loop ends when nextTag gives -1. A repeated status tag leaves the last value on the
      // builder.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.taid(StringValue.ADAPTER.decode(reader)); break;
          case 2: builder.status(Int32Value.ADAPTER.decode(reader)); break;
          default: {
            // Unknown tags are decoded raw by the encoding the reader peeks at, then recorded on
            // the builder.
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
    public TicketAnswerStatus redact(TicketAnswerStatus value) {
      // Both present fields go through their adapters' redact, and unknown fields are dropped
      // before a new message is returned.
      Builder builder = value.newBuilder();
      if (builder.taid != null) builder.taid = StringValue.ADAPTER.redact(builder.taid);
      if (builder.status != null) builder.status = Int32Value.ADAPTER.redact(builder.status);
      builder.clearUnknownFields();
      return builder.build();
    }
  }

  public static final class Builder extends Message.Builder<TicketAnswerStatus, Builder> {
    /**
     * No field is required: build() passes whatever is set, nulls included, plus any unknown
     * fields gathered.
     */
    public StringValue taid;

    public Int32Value status;

    public Builder() {
    }

    public Builder taid(StringValue taid) {
      this.taid = taid;
      return this;
    }

    public Builder status(Int32Value status) {
      this.status = status;
      return this;
    }

    @Override
    public TicketAnswerStatus build() {
      return new TicketAnswerStatus(taid, status, super.buildUnknownFields());
    }
  }
}
