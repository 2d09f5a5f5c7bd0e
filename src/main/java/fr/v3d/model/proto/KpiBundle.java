/*
 * Defines a Wire protobuf message that holds a repeated list of Kpi entries under tag 1, with its
 * Builder and a private adapter that sizes, writes, reads and redacts it. Decoding fills a Builder
 * field by field and calls build, which hands the collected list and any unrecognised fields to
 * the constructor. Encoding writes each Kpi first and then replays the preserved unknown-field
 * bytes, so fields this class does not declare survive a decode and re-encode.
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
import java.util.List;

import okio.ByteString;

/**
 * The KPIs of one upload file.
 */
public final class KpiBundle extends Message<KpiBundle, KpiBundle.Builder> {
  public static final ProtoAdapter<KpiBundle> ADAPTER = new ProtoAdapter_KpiBundle();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Kpi#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<Kpi> kpis;

  public KpiBundle(List<Kpi> kpis) {
    this(kpis, ByteString.EMPTY);
  }

  public KpiBundle(List<Kpi> kpis, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    // The list is copied into an immutable one, so later changes to the caller's list or to a
    // Builder's list do not reach this instance.
    this.kpis = Internal.immutableCopyOf("kpis", kpis);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    // The builder gets a mutable copy, so edits to it never reach this immutable message.
    builder.kpis = Internal.copyOf(kpis);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof KpiBundle)) return false;
    KpiBundle o = (KpiBundle) other;
    return unknownFields().equals(o.unknownFields())
        && kpis.equals(o.kpis);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited field, and zero means not yet computed, so a hash that
    // really is zero is recomputed on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // For example, an unknown-field hash of 5 and a list hash of 2 give 5 * 37 + 2 = 187.
      result = result * 37 + kpis.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (!kpis.isEmpty()) builder.append(", kpis=").append(kpis);
    // The first two characters, the leading ", ", are overwritten, so a non-empty list yields
    // "KpiBundle{kpis=[...]}" and an empty one yields "KpiBundle{}".
    return builder.replace(0, 2, "KpiBundle{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<KpiBundle, Builder> {
    public List<Kpi> kpis;

    public Builder() {
      kpis = Internal.newMutableList();
    }

    public Builder kpis(List<Kpi> kpis) {
      Internal.checkElementsNotNull(kpis);
      // The caller's list is kept by reference with no copy; the copy happens only in build.
      this.kpis = kpis;
      return this;
    }

    @Override
    public KpiBundle build() {
      return new KpiBundle(kpis, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_KpiBundle extends ProtoAdapter<KpiBundle> {
    ProtoAdapter_KpiBundle() {
      super(FieldEncoding.LENGTH_DELIMITED, KpiBundle.class);
    }

    @Override
    public int encodedSize(KpiBundle value) {
      // This must match what encode writes: the tagged Kpi entries plus the raw unknown-field
      // bytes.
      return Kpi.ADAPTER.asRepeated().encodedSizeWithTag(1, value.kpis)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, KpiBundle value) throws IOException {
      Kpi.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.kpis);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public KpiBundle decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence adds one Kpi, so repeated entries accumulate in wire order.
          case 1: builder.kpis.add(Kpi.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Unrecognised tags are decoded with the raw adapter for their wire type and kept, so
            // encode can write them back.
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public KpiBundle redact(KpiBundle value) {
      Builder builder = value.newBuilder();
      // Redaction applies Kpi's own redaction to every element of the builder's copy and drops
      // unknown fields, which may carry undeclared data.
      Internal.redactElements(builder.kpis, Kpi.ADAPTER);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
