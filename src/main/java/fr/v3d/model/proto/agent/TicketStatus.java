
package fr.v3d.model.proto.agent;

public  final class TicketStatus extends
    com.google.protobuf.GeneratedMessageLite<
        TicketStatus, TicketStatus.Builder> implements
    TicketStatusOrBuilder {
  private TicketStatus() {
    ticketId_ = "";
    messages_ = emptyProtobufList();
  }
  public static final int TICKET_ID_FIELD_NUMBER = 1;
  private java.lang.String ticketId_;
  @java.lang.Override
  public java.lang.String getTicketId() {
    return ticketId_;
  }
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTicketIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(ticketId_);
  }
  private void setTicketId(
      java.lang.String value) {
    java.lang.Class<?> valueClass = value.getClass();
  
    ticketId_ = value;
  }
  private void clearTicketId() {
    
    ticketId_ = getDefaultInstance().getTicketId();
  }
  private void setTicketIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    ticketId_ = value.toStringUtf8();
    
  }

  public static final int STATUS_FIELD_NUMBER = 2;
  private int status_;
  @java.lang.Override
  public int getStatus() {
    return status_;
  }
  private void setStatus(int value) {
    
    status_ = value;
  }
  private void clearStatus() {
    
    status_ = 0;
  }

  public static final int EXTERNAL_STATUS_FIELD_NUMBER = 3;
  private fr.v3d.model.proto.agent.ExternalStatus externalStatus_;
  @java.lang.Override
  public boolean hasExternalStatus() {
    return externalStatus_ != null;
  }
  @java.lang.Override
  public fr.v3d.model.proto.agent.ExternalStatus getExternalStatus() {
    return externalStatus_ == null ? fr.v3d.model.proto.agent.ExternalStatus.getDefaultInstance() : externalStatus_;
  }
  private void setExternalStatus(fr.v3d.model.proto.agent.ExternalStatus value) {
    value.getClass();
  externalStatus_ = value;
    
    }
  @java.lang.SuppressWarnings({"ReferenceEquality"})
  private void mergeExternalStatus(fr.v3d.model.proto.agent.ExternalStatus value) {
    value.getClass();
  if (externalStatus_ != null &&
        externalStatus_ != fr.v3d.model.proto.agent.ExternalStatus.getDefaultInstance()) {
      externalStatus_ =
        fr.v3d.model.proto.agent.ExternalStatus.newBuilder(externalStatus_).mergeFrom(value).buildPartial();
    } else {
      externalStatus_ = value;
    }
    
  }
  private void clearExternalStatus() {  externalStatus_ = null;
    
  }

  public static final int LAST_UDPATE_TIMESTAMP_FIELD_NUMBER = 4;
  private int lastUdpateTimestamp_;
  @java.lang.Override
  public int getLastUdpateTimestamp() {
    return lastUdpateTimestamp_;
  }
  private void setLastUdpateTimestamp(int value) {
    
    lastUdpateTimestamp_ = value;
  }
  private void clearLastUdpateTimestamp() {
    
    lastUdpateTimestamp_ = 0;
  }

  public static final int MESSAGES_FIELD_NUMBER = 5;
  private com.google.protobuf.Internal.ProtobufList<fr.v3d.model.proto.agent.TicketMessage> messages_;
  @java.lang.Override
  public java.util.List<fr.v3d.model.proto.agent.TicketMessage> getMessagesList() {
    return messages_;
  }
  public java.util.List<? extends fr.v3d.model.proto.agent.TicketMessageOrBuilder> 
      getMessagesOrBuilderList() {
    return messages_;
  }
  @java.lang.Override
  public int getMessagesCount() {
    return messages_.size();
  }
  @java.lang.Override
  public fr.v3d.model.proto.agent.TicketMessage getMessages(int index) {
    return messages_.get(index);
  }
  public fr.v3d.model.proto.agent.TicketMessageOrBuilder getMessagesOrBuilder(
      int index) {
    return messages_.get(index);
  }
  private void ensureMessagesIsMutable() {
    com.google.protobuf.Internal.ProtobufList<fr.v3d.model.proto.agent.TicketMessage> tmp = messages_;
    if (!tmp.isModifiable()) {
      messages_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }

  private void setMessages(
      int index, fr.v3d.model.proto.agent.TicketMessage value) {
    value.getClass();
  ensureMessagesIsMutable();
    messages_.set(index, value);
  }
  private void addMessages(fr.v3d.model.proto.agent.TicketMessage value) {
    value.getClass();
  ensureMessagesIsMutable();
    messages_.add(value);
  }
  private void addMessages(
      int index, fr.v3d.model.proto.agent.TicketMessage value) {
    value.getClass();
  ensureMessagesIsMutable();
    messages_.add(index, value);
  }
  private void addAllMessages(
      java.lang.Iterable<? extends fr.v3d.model.proto.agent.TicketMessage> values) {
    ensureMessagesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, messages_);
  }
  private void clearMessages() {
    messages_ = emptyProtobufList();
  }
  private void removeMessages(int index) {
    ensureMessagesIsMutable();
    messages_.remove(index);
  }

  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.TicketStatus parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(fr.v3d.model.proto.agent.TicketStatus prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        fr.v3d.model.proto.agent.TicketStatus, Builder> implements
      fr.v3d.model.proto.agent.TicketStatusOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public java.lang.String getTicketId() {
      return instance.getTicketId();
    }
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTicketIdBytes() {
      return instance.getTicketIdBytes();
    }
    public Builder setTicketId(
        java.lang.String value) {
      copyOnWrite();
      instance.setTicketId(value);
      return this;
    }
    public Builder clearTicketId() {
      copyOnWrite();
      instance.clearTicketId();
      return this;
    }
    public Builder setTicketIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTicketIdBytes(value);
      return this;
    }

    @java.lang.Override
    public int getStatus() {
      return instance.getStatus();
    }
    public Builder setStatus(int value) {
      copyOnWrite();
      instance.setStatus(value);
      return this;
    }
    public Builder clearStatus() {
      copyOnWrite();
      instance.clearStatus();
      return this;
    }

    @java.lang.Override
    public boolean hasExternalStatus() {
      return instance.hasExternalStatus();
    }
    @java.lang.Override
    public fr.v3d.model.proto.agent.ExternalStatus getExternalStatus() {
      return instance.getExternalStatus();
    }
    public Builder setExternalStatus(fr.v3d.model.proto.agent.ExternalStatus value) {
      copyOnWrite();
      instance.setExternalStatus(value);
      return this;
      }
    public Builder setExternalStatus(
        fr.v3d.model.proto.agent.ExternalStatus.Builder builderForValue) {
      copyOnWrite();
      instance.setExternalStatus(builderForValue.build());
      return this;
    }
    public Builder mergeExternalStatus(fr.v3d.model.proto.agent.ExternalStatus value) {
      copyOnWrite();
      instance.mergeExternalStatus(value);
      return this;
    }
    public Builder clearExternalStatus() {  copyOnWrite();
      instance.clearExternalStatus();
      return this;
    }

    @java.lang.Override
    public int getLastUdpateTimestamp() {
      return instance.getLastUdpateTimestamp();
    }
    public Builder setLastUdpateTimestamp(int value) {
      copyOnWrite();
      instance.setLastUdpateTimestamp(value);
      return this;
    }
    public Builder clearLastUdpateTimestamp() {
      copyOnWrite();
      instance.clearLastUdpateTimestamp();
      return this;
    }

    @java.lang.Override
    public java.util.List<fr.v3d.model.proto.agent.TicketMessage> getMessagesList() {
      return java.util.Collections.unmodifiableList(
          instance.getMessagesList());
    }
    @java.lang.Override
    public int getMessagesCount() {
      return instance.getMessagesCount();
    }    @java.lang.Override
    public fr.v3d.model.proto.agent.TicketMessage getMessages(int index) {
      return instance.getMessages(index);
    }
    public Builder setMessages(
        int index, fr.v3d.model.proto.agent.TicketMessage value) {
      copyOnWrite();
      instance.setMessages(index, value);
      return this;
    }
    public Builder setMessages(
        int index, fr.v3d.model.proto.agent.TicketMessage.Builder builderForValue) {
      copyOnWrite();
      instance.setMessages(index,
          builderForValue.build());
      return this;
    }
    public Builder addMessages(fr.v3d.model.proto.agent.TicketMessage value) {
      copyOnWrite();
      instance.addMessages(value);
      return this;
    }
    public Builder addMessages(
        int index, fr.v3d.model.proto.agent.TicketMessage value) {
      copyOnWrite();
      instance.addMessages(index, value);
      return this;
    }
    public Builder addMessages(
        fr.v3d.model.proto.agent.TicketMessage.Builder builderForValue) {
      copyOnWrite();
      instance.addMessages(builderForValue.build());
      return this;
    }
    public Builder addMessages(
        int index, fr.v3d.model.proto.agent.TicketMessage.Builder builderForValue) {
      copyOnWrite();
      instance.addMessages(index,
          builderForValue.build());
      return this;
    }
    public Builder addAllMessages(
        java.lang.Iterable<? extends fr.v3d.model.proto.agent.TicketMessage> values) {
      copyOnWrite();
      instance.addAllMessages(values);
      return this;
    }
    public Builder clearMessages() {
      copyOnWrite();
      instance.clearMessages();
      return this;
    }
    public Builder removeMessages(int index) {
      copyOnWrite();
      instance.removeMessages(index);
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new fr.v3d.model.proto.agent.TicketStatus();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "ticketId_",
            "status_",
            "externalStatus_",
            "lastUdpateTimestamp_",
            "messages_",
            fr.v3d.model.proto.agent.TicketMessage.class,
          };
          java.lang.String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0001\u0000\u0001\u0208\u0002\u0004" +
              "\u0003\t\u0004\u0004\u0005\u001b";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<fr.v3d.model.proto.agent.TicketStatus> parser = PARSER;
        if (parser == null) {
          synchronized (fr.v3d.model.proto.agent.TicketStatus.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<fr.v3d.model.proto.agent.TicketStatus>(
                      DEFAULT_INSTANCE);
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

  private static final fr.v3d.model.proto.agent.TicketStatus DEFAULT_INSTANCE;
  static {
    TicketStatus defaultInstance = new TicketStatus();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      TicketStatus.class, defaultInstance);
  }

  public static fr.v3d.model.proto.agent.TicketStatus getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<TicketStatus> PARSER;

  public static com.google.protobuf.Parser<TicketStatus> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}

