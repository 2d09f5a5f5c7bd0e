/*
 * Survey is a Wire protobuf message with an optional service name (tag 1), an optional id (tag 2)
 * and a repeated list of SurveyAnswers (tag 3), where each wrapped field is null when absent.
 * Instances are immutable, and changes go through newBuilder(), which copies the fields into a
 * mutable Builder whose build() creates a new Survey. The nested adapter decodes bytes into a
 * Builder and encodes from the final fields. It keeps tags it does not recognise as unknownFields,
 * so they survive a decode and re-encode round trip.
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

public final class Survey extends Message<Survey, Survey.Builder> {
  /**
   * One adapter shared by every instance, handed to Message in the constructor and used by the
   * encode and decode logic below.
   */
  public static final ProtoAdapter<Survey> ADAPTER = new ProtoAdapter_Survey();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "fr.v3d.model.proto.StringValue#ADAPTER"
  )
  public final StringValue survey_service;

  @WireField(
      tag = 2,
      adapter = "fr.v3d.model.proto.Int32Value#ADAPTER"
  )
  public final Int32Value survey_id;

  /**
   * Expected never to be null: the Builder starts with an empty list, and equals, hashCode,
   * toString and the adapter all use this field without a null check.
   */
  @WireField(
      tag = 3,
      adapter = "fr.v3d.model.proto.SurveyAnswers#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<SurveyAnswers> survey_answers;

  public Survey(StringValue survey_service, Int32Value survey_id,
      List<SurveyAnswers> survey_answers) {
    // Convenience form for a message that carries no unknown fields.
    this(survey_service, survey_id, survey_answers, ByteString.EMPTY);
  }

  public Survey(StringValue survey_service, Int32Value survey_id,
      List<SurveyAnswers> survey_answers, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.survey_service = survey_service;
    this.survey_id = survey_id;
    // Stores an unmodifiable copy, so later edits to the caller's list (often a Builder's) cannot
    // change this message.
    this.survey_answers = Internal.immutableCopyOf("survey_answers", survey_answers);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.survey_service = survey_service;
    builder.survey_id = survey_id;
    // Gives the builder its own mutable copy, so adding answers there leaves this immutable
    // message's list untouched.
    builder.survey_answers = Internal.copyOf("survey_answers", survey_answers);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Survey)) return false;
    Survey o = (Survey) other;
    // Unknown fields take part in equality, so two messages with the same known fields but
    // different preserved tags are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(survey_service, o.survey_service)
        && Internal.equals(survey_id, o.survey_id)
        && survey_answers.equals(o.survey_answers);
  }

  @Override
  public int hashCode() {
    // Cached in Message's hashCode field, where 0 means not yet computed; immutability keeps the
    // cache valid, and a genuine result of 0 is simply recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (survey_service != null ? survey_service.hashCode() : 0);
      result = result * 37 + (survey_id != null ? survey_id.hashCode() : 0);
      result = result * 37 + survey_answers.hashCode();
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (survey_service != null) builder.append(", survey_service=").append(survey_service);
    if (survey_id != null) builder.append(", survey_id=").append(survey_id);
    if (!survey_answers.isEmpty()) builder.append(", survey_answers=").append(survey_answers);
    // Every part starts with ", ", so the first two characters are replaced by the type name: ",
    // survey_id=X" becomes "Survey{survey_id=X}", and with nothing set the empty builder becomes
    // "Survey{}".
    return builder.replace(0, 2, "Survey{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<Survey, Builder> {
    public StringValue survey_service;

    public Int32Value survey_id;

    public List<SurveyAnswers> survey_answers;

    public Builder() {
      survey_answers = Internal.newMutableList();
    }

    public Builder survey_service(StringValue survey_service) {
      this.survey_service = survey_service;
      return this;
    }

    public Builder survey_id(Int32Value survey_id) {
      this.survey_id = survey_id;
      return this;
    }

    public Builder survey_answers(List<SurveyAnswers> survey_answers) {
      // Rejects null elements up front, but keeps the list by reference; the copy only happens in
      // build().
      Internal.checkElementsNotNull(survey_answers);
      this.survey_answers = survey_answers;
      return this;
    }

    @Override
    public Survey build() {
      // Passes on the unknown fields gathered through addUnknownField or addUnknownFields, so they
      // stay in the built message.
      return new Survey(survey_service, survey_id, survey_answers, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Survey extends ProtoAdapter<Survey> {
    ProtoAdapter_Survey() {
      super(FieldEncoding.LENGTH_DELIMITED, Survey.class);
    }

    @Override
    public int encodedSize(Survey value) {
      // Must match the bytes encode writes exactly, because an enclosing message uses this value
      // as the length prefix; each null field adds zero, matching the write that encode skips.
      int size = 0;
      size += value.survey_service != null ? StringValue.ADAPTER.encodedSizeWithTag(1, value.survey_service) : 0;
      size += value.survey_id != null ? Int32Value.ADAPTER.encodedSizeWithTag(2, value.survey_id) : 0;
      // An empty list adds nothing, and each element counts as its own tag-3 entry.
      size += SurveyAnswers.ADAPTER.asRepeated().encodedSizeWithTag(3, value.survey_answers);
      size += value.unknownFields().size();
      return size;
    }

    @Override
    public void encode(ProtoWriter writer, Survey value) throws IOException {
      if (value.survey_service != null) StringValue.ADAPTER.encodeWithTag(writer, 1, value.survey_service);
      if (value.survey_id != null) Int32Value.ADAPTER.encodeWithTag(writer, 2, value.survey_id);
      SurveyAnswers.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.survey_answers);
      // Unknown fields are written after the known ones, so a re-encoded message may order its
      // tags differently from the input.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Survey decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      // nextTag returns -1 at the end of this message's bytes; if tag 1 or 2 appears twice the
      // last value wins, while each tag 3 appends one answer.
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.survey_service(StringValue.ADAPTER.decode(reader)); break;
          case 2: builder.survey_id(Int32Value.ADAPTER.decode(reader)); break;
          case 3: builder.survey_answers.add(SurveyAnswers.ADAPTER.decode(reader)); break;
          default: {
            // An unrecognised tag is read with the raw adapter for its wire type and stored, so
            // encode can write it back unchanged.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      // The token must be the one beginMessage returned, which closes this message's nested scope
      // in the reader.
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Survey redact(Survey value) {
      // Works on a builder copy, so the input message is left unchanged.
      Builder builder = value.newBuilder();
      if (builder.survey_service != null) builder.survey_service = StringValue.ADAPTER.redact(builder.survey_service);
      if (builder.survey_id != null) builder.survey_id = Int32Value.ADAPTER.redact(builder.survey_id);
      Internal.redactElements(builder.survey_answers, SurveyAnswers.ADAPTER);
      // Unknown fields are dropped entirely, so the redacted copy re-encodes without them.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
