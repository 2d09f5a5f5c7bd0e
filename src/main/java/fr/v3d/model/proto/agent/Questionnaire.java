package fr.v3d.model.proto.agent;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class Questionnaire extends GeneratedMessageLite<Questionnaire, Questionnaire.Builder> implements QuestionnaireOrBuilder {
    public static final int QUESTIONNAIRE_ID_FIELD_NUMBER = 1;
    public static final int ANSWERS_FIELD_NUMBER = 2;
    private int questionnaireId_;
    private Internal.ProtobufList<QuestionnaireAnswer> answers_ = emptyProtobufList();

    private Questionnaire() {
    }

    /**
     * The ID of the questionnaire
     *
     * @return The questionnaireId.
     */
    @Override
    public int getQuestionnaireId() {
        return questionnaireId_;
    }

    /**
     * The ID of the questionnaire
     *
     * @param value The questionnaireId to set.
     */
    private void setQuestionnaireId(int value) {
        questionnaireId_ = value;
    }

    /**
     * The ID of the questionnaire
     */
    private void clearQuestionnaireId() {
        questionnaireId_ = 0;
    }

    /**
     * The answers
     */
    @Override
    public List<QuestionnaireAnswer> getAnswersList() {
        return answers_;
    }

    /**
     * The answers
     */
    public List<? extends QuestionnaireAnswerOrBuilder> getAnswersOrBuilderList() {
        return answers_;
    }

    /**
     * The answers
     */
    @Override
    public int getAnswersCount() {
        return answers_.size();
    }

    /**
     * The answers
     */
    @Override
    public QuestionnaireAnswer getAnswers(int index) {
        return answers_.get(index);
    }

    /**
     * The answers
     */
    public QuestionnaireAnswerOrBuilder getAnswersOrBuilder(int index) {
        return answers_.get(index);
    }

    private void ensureAnswersIsMutable() {
        Internal.ProtobufList<QuestionnaireAnswer> tmp = answers_;
        if (!tmp.isModifiable()) {
            answers_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * The answers
     */
    private void setAnswers(
            int index, QuestionnaireAnswer value) {
        value.getClass();
        ensureAnswersIsMutable();
        answers_.set(index, value);
    }

    /**
     * The answers
     */
    private void addAnswers(QuestionnaireAnswer value) {
        value.getClass();
        ensureAnswersIsMutable();
        answers_.add(value);
    }

    /**
     * The answers
     */
    private void addAnswers(
            int index, QuestionnaireAnswer value) {
        value.getClass();
        ensureAnswersIsMutable();
        answers_.add(index, value);
    }

    /**
     * The answers
     */
    private void addAllAnswers(
            Iterable<? extends QuestionnaireAnswer> values) {
        ensureAnswersIsMutable();
        AbstractMessageLite.addAll(values, answers_);
    }

    /**
     * The answers
     */
    private void clearAnswers() {
        answers_ = emptyProtobufList();
    }

    /**
     * The answers
     */
    private void removeAnswers(int index) {
        ensureAnswersIsMutable();
        answers_.remove(index);
    }

    public static Questionnaire parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Questionnaire parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Questionnaire parseFrom(ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Questionnaire parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Questionnaire parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Questionnaire parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Questionnaire parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static Questionnaire parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Questionnaire parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Questionnaire parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static Questionnaire parseFrom(CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static Questionnaire parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(Questionnaire prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Questionnaire, Builder> implements
            QuestionnaireOrBuilder {
        // Construct using fr.v3d.model.proto.agent.Questionnaire.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * The ID of the questionnaire
         *
         * @return The questionnaireId.
         */
        @Override
        public int getQuestionnaireId() {
            return instance.getQuestionnaireId();
        }

        /**
         * The ID of the questionnaire
         *
         * @param value The questionnaireId to set.
         * @return This builder for chaining.
         */
        public Builder setQuestionnaireId(int value) {
            copyOnWrite();
            instance.setQuestionnaireId(value);
            return this;
        }

        /**
         * The ID of the questionnaire
         *
         * @return This builder for chaining.
         */
        public Builder clearQuestionnaireId() {
            copyOnWrite();
            instance.clearQuestionnaireId();
            return this;
        }

        /**
         * The answers
         */
        @Override
        public List<QuestionnaireAnswer> getAnswersList() {
            return Collections.unmodifiableList(
                    instance.getAnswersList());
        }
        /**
         * The answers
         */
        @Override
        public int getAnswersCount() {
            return instance.getAnswersCount();
        }/**
         * The answers
         */
        @Override
        public QuestionnaireAnswer getAnswers(int index) {
            return instance.getAnswers(index);
        }
        /**
         * The answers
         */
        public Builder setAnswers(
                int index, QuestionnaireAnswer value) {
            copyOnWrite();
            instance.setAnswers(index, value);
            return this;
        }
        /**
         * The answers
         */
        public Builder setAnswers(
                int index, QuestionnaireAnswer.Builder builderForValue) {
            copyOnWrite();
            instance.setAnswers(index, builderForValue.build());
            return this;
        }
        /**
         * The answers
         */
        public Builder addAnswers(QuestionnaireAnswer value) {
            copyOnWrite();
            instance.addAnswers(value);
            return this;
        }
        /**
         * The answers
         */
        public Builder addAnswers(
                int index, QuestionnaireAnswer value) {
            copyOnWrite();
            instance.addAnswers(index, value);
            return this;
        }
        /**
         * The answers
         */
        public Builder addAnswers(
                QuestionnaireAnswer.Builder builderForValue) {
            copyOnWrite();
            instance.addAnswers(builderForValue.build());
            return this;
        }
        /**
         * The answers
         */
        public Builder addAnswers(
                int index, QuestionnaireAnswer.Builder builderForValue) {
            copyOnWrite();
            instance.addAnswers(index, builderForValue.build());
            return this;
        }
        /**
         * The answers
         */
        public Builder addAllAnswers(
                Iterable<? extends QuestionnaireAnswer> values) {
            copyOnWrite();
            instance.addAllAnswers(values);
            return this;
        }
        /**
         * The answers
         */
        public Builder clearAnswers() {
            copyOnWrite();
            instance.clearAnswers();
            return this;
        }
        /**
         * The answers
         */
        public Builder removeAnswers(int index) {
            copyOnWrite();
            instance.removeAnswers(index);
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
                return new Questionnaire();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "questionnaireId_",
                        "answers_",
                        QuestionnaireAnswer.class,
                };
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0001\u0000\u0001\u0004"
                                + "\u0002\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Questionnaire> parser = PARSER;
                if (parser == null) {
                    synchronized (Questionnaire.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Questionnaire>(DEFAULT_INSTANCE);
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


    private static final Questionnaire DEFAULT_INSTANCE;
    static {
        Questionnaire defaultInstance = new Questionnaire();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Questionnaire.class, defaultInstance);
    }

    public static Questionnaire getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Questionnaire> PARSER;

    public static Parser<Questionnaire> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
