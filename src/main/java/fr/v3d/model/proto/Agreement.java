/*
 * Defines an immutable protobuf message holding four optional Int32Value fields on tags 1–4,
 * alongside a Builder and a private ProtoAdapter for the binary format. The adapter's decode walks
 * tags into a new Builder, saves any unrecognised tag as raw bytes, and calls build(); encode and
 * encodedSize write or count only non-null fields and then the saved bytes. That pairing means
 * fields unknown to this class pass through a decode and re-encode intact. Redaction copies
 * through newBuilder, redacts each present field with the Int32Value adapter, and discards unknown
 * bytes.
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
 * Fields are final; producing a changed message goes through newBuilder() and build().
 */
public final class Agreement extends Message<Agreement, Agreement.Builder> {
  /**
   * Shared adapter behind encoding, decoding, sizing and redaction of this type.
   */
  public static final ProtoAdapter<Agreement> ADAPTER = new ProtoAdapter_Agreement();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value privacy_date;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value privacy_version;

  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value terms_date;

  @WireField(
      tag = 4,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value terms_version;

  /**
   * Convenience form that supplies ByteString.EMPTY as the unknown fields.
   */
  public Agreement(Int32Value privacy_date, Int32Value privacy_version, Int32Value terms_date,
      Int32Value terms_version) {
    this(privacy_date, privacy_version, terms_date, terms_version, ByteString.EMPTY);
  }

  public Agreement(Int32Value privacy_date, Int32Value privacy_version, Int32Value terms_date,
      Int32Value terms_version, ByteString unknownFields) {
    // The base class keeps the adapter and the unknown-field bytes, which unknownFields() later
    // returns.
    super(ADAPTER, unknownFields);
    this.privacy_date = privacy_date;
    this.privacy_version = privacy_version;
    this.terms_date = terms_date;
    this.terms_version = terms_version;
  }

  /**
   * Carries over all four fields and the unknown bytes so an unchanged rebuild is equal to this
   * message.
   */
  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.privacy_date = privacy_date;
    builder.privacy_version = privacy_version;
    builder.terms_date = terms_date;
    builder.terms_version = terms_version;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Agreement)) return false;
    Agreement o = (Agreement) other;
    // Unknown-field bytes take part in equality, so messages differing only in unrecognised tags
    // compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(privacy_date, o.privacy_date)
        && Internal.equals(privacy_version, o.privacy_version)
        && Internal.equals(terms_date, o.terms_date)
        && Internal.equals(terms_version, o.terms_version);
  }

  @Override
  public int hashCode() {
    // Lazily computed and stored in the inherited field; 0 is the "not cached" marker, so a true
    // hash of 0 is recalculated each time.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (privacy_date != null ? privacy_date.hashCode() : 0);
      result = result * 37 + (privacy_version != null ? privacy_version.hashCode() : 0);
      result = result * 37 + (terms_date != null ? terms_date.hashCode() : 0);
      result = result * 37 + (terms_version != null ? terms_version.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // Fields that are null are omitted, and each present one is preceded by ", ".
    if (privacy_date != null) builder.append(", privacy_date=").append(privacy_date);
    if (privacy_version != null) builder.append(", privacy_version=").append(privacy_version);
    if (terms_date != null) builder.append(", terms_date=").append(terms_date);
    if (terms_version != null) builder.append(", terms_version=").append(terms_version);
    // The leading ", " of the first field becomes "Agreement{"; with every field null the empty
    // buffer yields "Agreement{}" because replace clamps its end index.
    return builder.replace(0, 2, "Agreement{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Agreement, Builder> {
    public Int32Value privacy_date;

    public Int32Value privacy_version;

    public Int32Value terms_date;

    public Int32Value terms_version;

    public Builder() {
    }

    public Builder privacy_date(Int32Value privacy_date) {
      this.privacy_date = privacy_date;
      return this;
    }

    public Builder privacy_version(Int32Value privacy_version) {
      this.privacy_version = privacy_version;
      return this;
    }

    public Builder terms_date(Int32Value terms_date) {
      this.terms_date = terms_date;
      return this;
    }

    public Builder terms_version(Int32Value terms_version) {
      this.terms_version = terms_version;
      return this;
    }

    @Override
    public Agreement build() {
      // buildUnknownFields turns whatever unknown fields were added to this builder into the
      // ByteString handed to the constructor.
      return new Agreement(privacy_date, privacy_version, terms_date, terms_version, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Agreement extends ProtoAdapter<Agreement> {
    ProtoAdapter_Agreement() {
      // Nested occurrences of this message are written with a length prefix.
      super(FieldEncoding.LENGTH_DELIMITED, Agreement.class);
    }

    @Override
    public int encodedSize(Agreement value) {
      // The sum has to match what encode emits exactly, since it is used for length prefixes of
      // enclosing messages.
      return (value.privacy_date != null ? Int32Value.ADAPTER.encodedSizeWithTag(1, value.privacy_date) : 0)
          + (value.privacy_version != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.privacy_version) : 0)
          + (value.terms_date != null ? Int32Value.ADAPTER.encodedSizeWithTag(3, value.terms_date) : 0)
          + (value.terms_version != null ? Int32Value.ADAPTER.encodedSizeWithTag(4, value.terms_version) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Agreement value) throws IOException {
      if (value.privacy_date != null) Int32Value.ADAPTER.encodeWithTag(writer, 1, value.privacy_date);
      if (value.privacy_version != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.privacy_version);
      if (value.terms_date != null) Int32Value.ADAPTER.encodeWithTag(writer, 3, value.terms_date);
      if (value.terms_version != null) Int32Value.ADAPTER.encodeWithTag(writer, 4, value.terms_version);
      // Saved unknown bytes go out after all known fields.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Agreement decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token bounding this message; endMessage with the same token must
      // follow once the loop ends.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag appears more than once, each setter call overwrites the previous value, so
          // the final one is kept.
          case 1: builder.privacy_date(Int32Value.ADAPTER.decode(reader)); break;
          case 2: builder.privacy_version(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.terms_date(Int32Value.ADAPTER.decode(reader)); break;
          case 4: builder.terms_version(Int32Value.ADAPTER.decode(reader)); break;
          default: {
            // The wire type of the unrecognised field picks the raw adapter that reads it, and the
            // value is kept so encode can write it back.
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
    public Agreement redact(Agreement value) {
      // Redaction starts from a builder copy, so the original message is not modified.
      Builder builder = value.newBuilder();
      if (builder.privacy_date != null) builder.privacy_date = Int32Value.ADAPTER.redact(builder.privacy_date);
      if (builder.privacy_version != null) builder.privacy_version = Int32Value.ADAPTER.redact(builder.privacy_version);
      if (builder.terms_date != null) builder.terms_date = Int32Value.ADAPTER.redact(builder.terms_date);
      if (builder.terms_version != null) builder.terms_version = Int32Value.ADAPTER.redact(builder.terms_version);
      // Unknown bytes are removed since their meaning is not available to redact them.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
