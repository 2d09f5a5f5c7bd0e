package fr.v3d.model.proto.agent;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.StringValue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class QuestionnaireAnswer extends GeneratedMessageLite<QuestionnaireAnswer, QuestionnaireAnswer.Builder> implements QuestionnaireAnswerOrBuilder {
    public static final int QUESTION_ID_FIELD_NUMBER = 1;
    public static final int ANSWER_ID_FIELD_NUMBER = 2;
    public static final int ANSWER_TEXT_FIELD_NUMBER = 3;
    private int questionId_;
    private int answerId_;
    private StringValue answerText_;

    private QuestionnaireAnswer() {
    }

    /**
     * The ID of the question
     *
     * @return The questionId.
     */
    @Override
    public int getQuestionId() {
        return questionId_;
    }

    /**
     * The ID of the question
     *
     * @param value The questionId to set.
     */
    private void setQuestionId(int value) {
        questionId_ = value;
    }

    /**
     * The ID of the question
     */
    private void clearQuestionId() {
        questionId_ = 0;
    }

    /**
     * The ID of the answer
     *
     * @return The answerId.
     */
    @Override
    public int getAnswerId() {
        return answerId_;
    }

    /**
     * The ID of the answer
     *
     * @param value The answerId to set.
     */
    private void setAnswerId(int value) {
        answerId_ = value;
    }

    /**
     * The ID of the answer
     */
    private void clearAnswerId() {
        answerId_ = 0;
    }

    /**
     * The text of the answer
     */
    @Override
    public boolean hasAnswerText() {
        return answerText_ != null;
    }

    /**
     * The text of the answer
     */
    @Override
    public StringValue getAnswerText() {
        return answerText_ == null ? StringValue.getDefaultInstance() : answerText_;
    }

    /**
     * The text of the answer
     */
    private void setAnswerText(StringValue value) {
        value.getClass();
        answerText_ = value;
    }

    /**
     * The text of the answer
     */
    private void mergeAnswerText(StringValue value) {
        value.getClass();
        if (answerText_ != null &&
                answerText_ != StringValue.getDefaultInstance()) {
            answerText_ =
                    StringValue.newBuilder(answerText_).mergeFrom(value).buildPartial();
        } else {
            answerText_ = value;
        }
    }

    /**
     * The text of the answer
     */
    private void clearAnswerText() {  answerText_ = null;
    }

    public static QuestionnaireAnswer parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static QuestionnaireAnswer parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static QuestionnaireAnswer parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static QuestionnaireAnswer parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static QuestionnaireAnswer parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static QuestionnaireAnswer parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static QuestionnaireAnswer parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static QuestionnaireAnswer parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static QuestionnaireAnswer parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static QuestionnaireAnswer parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static QuestionnaireAnswer parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static QuestionnaireAnswer parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(QuestionnaireAnswer prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    QuestionnaireAnswer, Builder> implements
            QuestionnaireAnswerOrBuilder {
        // Construct using fr.v3d.model.proto.agent.QuestionnaireAnswer.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * The ID of the question
         *
         * @return The questionId.
         */
        @Override
        public int getQuestionId() {
            return instance.getQuestionId();
        }

        /**
         * The ID of the question
         *
         * @param value The questionId to set.
         * @return This builder for chaining.
         */
        public Builder setQuestionId(int value) {
            copyOnWrite();
            instance.setQuestionId(value);
            return this;
        }

        /**
         * The ID of the question
         *
         * @return This builder for chaining.
         */
        public Builder clearQuestionId() {
            copyOnWrite();
            instance.clearQuestionId();
            return this;
        }

        /**
         * The ID of the answer
         *
         * @return The answerId.
         */
        @Override
        public int getAnswerId() {
            return instance.getAnswerId();
        }

        /**
         * The ID of the answer
         *
         * @param value The answerId to set.
         * @return This builder for chaining.
         */
        public Builder setAnswerId(int value) {
            copyOnWrite();
            instance.setAnswerId(value);
            return this;
        }

        /**
         * The ID of the answer
         *
         * @return This builder for chaining.
         */
        public Builder clearAnswerId() {
            copyOnWrite();
            instance.clearAnswerId();
            return this;
        }

        /**
         * The text of the answer
         */
        @Override
        public boolean hasAnswerText() {
            return instance.hasAnswerText();
        }
        /**
         * The text of the answer
         */
        @Override
        public StringValue getAnswerText() {
            return instance.getAnswerText();
        }
        /**
         * The text of the answer
         */
        public Builder setAnswerText(StringValue value) {
            copyOnWrite();
            instance.setAnswerText(value);
            return this;
        }
        /**
         * The text of the answer
         */
        public Builder setAnswerText(
                StringValue.Builder builderForValue) {
            copyOnWrite();
            instance.setAnswerText(builderForValue.build());
            return this;
        }
        /**
         * The text of the answer
         */
        public Builder mergeAnswerText(StringValue value) {
            copyOnWrite();
            instance.mergeAnswerText(value);
            return this;
        }
        /**
         * The text of the answer
         */
        public Builder clearAnswerText() {  copyOnWrite();
            instance.clearAnswerText();
            return this;
        }
    }
    @SuppressWarnings("unchecked")
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new QuestionnaireAnswer();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "questionId_",
                        "answerId_",
                        "answerText_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0004"
                                + "\u0002\u0004\u0003\t";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<QuestionnaireAnswer> parser = PARSER;
                if (parser == null) {
                    synchronized (QuestionnaireAnswer.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<QuestionnaireAnswer>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final QuestionnaireAnswer DEFAULT_INSTANCE;
    static {
        QuestionnaireAnswer defaultInstance = new QuestionnaireAnswer();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                QuestionnaireAnswer.class, defaultInstance);
    }

    public static QuestionnaireAnswer getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<QuestionnaireAnswer> PARSER;

    public static Parser<QuestionnaireAnswer> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
