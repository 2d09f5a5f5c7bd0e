package fr.v3d.model.proto.agent;

public  final class CreateTicket extends
    com.google.protobuf.GeneratedMessageLite<
        CreateTicket, CreateTicket.Builder> implements
    CreateTicketOrBuilder {
  private CreateTicket() {
  }
  private int customIntsMemoizedSerializedSize = -1;
  private int customDoublesMemoizedSerializedSize = -1;
  public static final int DQA_ID_FIELD_NUMBER = 1;
  private String dqaId_ = "";
  /**
   * @return The dqaId.
   */
  @java.lang.Override
  public String getDqaId() {
    return dqaId_;
  }
  /**
   * @return The bytes for dqaId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getDqaIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(dqaId_);
  }
  /**
   * @param value The dqaId to set.
   */
  private void setDqaId(
      String value) {
    value.getClass();
  
    dqaId_ = value;
  }
  private void clearDqaId() {

    dqaId_ = getDefaultInstance().getDqaId();
  }
  /**
   * @param value The bytes for dqaId to set.
   */
  private void setDqaIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    dqaId_ = value.toStringUtf8();

  }

  public static final int TICKET_ID_FIELD_NUMBER = 2;
  private String ticketId_ = "";
  /**
   * @return The ticketId.
   */
  @java.lang.Override
  public String getTicketId() {
    return ticketId_;
  }
  /**
   * @return The bytes for ticketId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTicketIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(ticketId_);
  }
  /**
   * @param value The ticketId to set.
   */
  private void setTicketId(
      String value) {
    value.getClass();
  
    ticketId_ = value;
  }
  private void clearTicketId() {

    ticketId_ = getDefaultInstance().getTicketId();
  }
  /**
   * @param value The bytes for ticketId to set.
   */
  private void setTicketIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    ticketId_ = value.toStringUtf8();

  }

  public static final int TIMESTAMP_FIELD_NUMBER = 3;
  private int timestamp_;
  /**
   * @return The timestamp.
   */
  @java.lang.Override
  public int getTimestamp() {
    return timestamp_;
  }
  /**
   * @param value The timestamp to set.
   */
  private void setTimestamp(int value) {
    
    timestamp_ = value;
  }
  private void clearTimestamp() {
    
    timestamp_ = 0;
  }

  public static final int ISSUE_TIMESTAMP_FIELD_NUMBER = 4;
  private int issueTimestamp_;
  /**
   * @return The issueTimestamp.
   */
  @java.lang.Override
  public int getIssueTimestamp() {
    return issueTimestamp_;
  }
  /**
   * @param value The issueTimestamp to set.
   */
  private void setIssueTimestamp(int value) {
    
    issueTimestamp_ = value;
  }
  private void clearIssueTimestamp() {
    
    issueTimestamp_ = 0;
  }

  public static final int CAMPAIGN_ID_FIELD_NUMBER = 5;
  private com.google.protobuf.Int32Value campaignId_;
  @java.lang.Override
  public boolean hasCampaignId() {
    return campaignId_ != null;
  }
  @java.lang.Override
  public com.google.protobuf.Int32Value getCampaignId() {
    return campaignId_ == null ? com.google.protobuf.Int32Value.getDefaultInstance() : campaignId_;
  }
  private void setCampaignId(com.google.protobuf.Int32Value value) {
    value.getClass();
    campaignId_ = value;
    
    }
  @SuppressWarnings("ReferenceEquality")
  private void mergeCampaignId(com.google.protobuf.Int32Value value) {
    value.getClass();
  if (campaignId_ != null &&
        campaignId_ != com.google.protobuf.Int32Value.getDefaultInstance()) {
      campaignId_ =
        com.google.protobuf.Int32Value.newBuilder(campaignId_).mergeFrom(value).buildPartial();
    } else {
      campaignId_ = value;
    }
    
  }
  private void clearCampaignId() {  campaignId_ = null;
    
    }

  public static final int QUESTIONNAIRE_FIELD_NUMBER = 6;
  private fr.v3d.model.proto.agent.Questionnaire questionnaire_;
  @java.lang.Override
  public boolean hasQuestionnaire() {
    return questionnaire_ != null;
  }
  @java.lang.Override
  public fr.v3d.model.proto.agent.Questionnaire getQuestionnaire() {
    return questionnaire_ == null ? fr.v3d.model.proto.agent.Questionnaire.getDefaultInstance() : questionnaire_;
  }
  private void setQuestionnaire(fr.v3d.model.proto.agent.Questionnaire value) {
    value.getClass();
    questionnaire_ = value;
    
    }
  @SuppressWarnings("ReferenceEquality")
  private void mergeQuestionnaire(fr.v3d.model.proto.agent.Questionnaire value) {
    value.getClass();
  if (questionnaire_ != null &&
        questionnaire_ != fr.v3d.model.proto.agent.Questionnaire.getDefaultInstance()) {
      questionnaire_ =
        fr.v3d.model.proto.agent.Questionnaire.newBuilder(questionnaire_).mergeFrom(value).buildPartial();
    } else {
      questionnaire_ = value;
    }
    
  }
  private void clearQuestionnaire() {  questionnaire_ = null;
    
    }

  public static final int POSITION_FIELD_NUMBER = 7;
  private fr.v3d.model.proto.agent.Position position_;
  @java.lang.Override
  public boolean hasPosition() {
    return position_ != null;
  }
  @java.lang.Override
  public fr.v3d.model.proto.agent.Position getPosition() {
    return position_ == null ? fr.v3d.model.proto.agent.Position.getDefaultInstance() : position_;
  }
  private void setPosition(fr.v3d.model.proto.agent.Position value) {
    value.getClass();
    position_ = value;
    
    }
  @SuppressWarnings("ReferenceEquality")
  private void mergePosition(fr.v3d.model.proto.agent.Position value) {
    value.getClass();
  if (position_ != null &&
        position_ != fr.v3d.model.proto.agent.Position.getDefaultInstance()) {
      position_ =
        fr.v3d.model.proto.agent.Position.newBuilder(position_).mergeFrom(value).buildPartial();
    } else {
      position_ = value;
    }
    
  }
  private void clearPosition() {  position_ = null;
    
    }

  public static final int RADIO_FIELD_NUMBER = 8;
  private fr.v3d.model.proto.agent.Radio radio_;
  @java.lang.Override
  public boolean hasRadio() {
    return radio_ != null;
  }
  @java.lang.Override
  public fr.v3d.model.proto.agent.Radio getRadio() {
    return radio_ == null ? fr.v3d.model.proto.agent.Radio.getDefaultInstance() : radio_;
  }
  private void setRadio(fr.v3d.model.proto.agent.Radio value) {
    value.getClass();
    radio_ = value;
    
    }
  @SuppressWarnings("ReferenceEquality")
  private void mergeRadio(fr.v3d.model.proto.agent.Radio value) {
    value.getClass();
  if (radio_ != null &&
        radio_ != fr.v3d.model.proto.agent.Radio.getDefaultInstance()) {
      radio_ =
        fr.v3d.model.proto.agent.Radio.newBuilder(radio_).mergeFrom(value).buildPartial();
    } else {
      radio_ = value;
    }
    
  }
  private void clearRadio() {  radio_ = null;
    
    }

  public static final int CUSTOM_INTS_FIELD_NUMBER = 9;
  private com.google.protobuf.Internal.IntList customInts_ =
      emptyIntList();
  /**
   * @return A list containing the customInts.
   */
  @java.lang.Override
  public java.util.List<Integer>
      getCustomIntsList() {
    return customInts_;
  }
  /**
   * @return The count of customInts.
   */
  @java.lang.Override
  public int getCustomIntsCount() {
    return customInts_.size();
  }
  /**
   * @param index The index of the element to return.
   * @return The customInts at the given index.
   */
  @java.lang.Override
  public int getCustomInts(int index) {
    return customInts_.getInt(index);
  }
  private void ensureCustomIntsIsMutable() {
    com.google.protobuf.Internal.IntList tmp = customInts_;
    if (!tmp.isModifiable()) {
      customInts_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  /**
   * @param index The index to set the value at.
   * @param value The customInts to set.
   */
  private void setCustomInts(
      int index, int value) {
    ensureCustomIntsIsMutable();
    customInts_.setInt(index, value);
  }
  /**
   * @param value The customInts to add.
   */
  private void addCustomInts(int value) {
    ensureCustomIntsIsMutable();
    customInts_.addInt(value);
  }
  /**
   * @param values The customInts to add.
   */
  private void addAllCustomInts(
      Iterable<? extends Integer> values) {
    ensureCustomIntsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, customInts_);
  }
  private void clearCustomInts() {
    customInts_ = emptyIntList();
  }

  public static final int CUSTOM_DOUBLES_FIELD_NUMBER = 10;
  private com.google.protobuf.Internal.DoubleList customDoubles_ =
      emptyDoubleList();
  /**
   * @return A list containing the customDoubles.
   */
  @java.lang.Override
  public java.util.List<Double>
      getCustomDoublesList() {
    return customDoubles_;
  }
  /**
   * @return The count of customDoubles.
   */
  @java.lang.Override
  public int getCustomDoublesCount() {
    return customDoubles_.size();
  }
  /**
   * @param index The index of the element to return.
   * @return The customDoubles at the given index.
   */
  @java.lang.Override
  public double getCustomDoubles(int index) {
    return customDoubles_.getDouble(index);
  }
  private void ensureCustomDoublesIsMutable() {
    com.google.protobuf.Internal.DoubleList tmp = customDoubles_;
    if (!tmp.isModifiable()) {
      customDoubles_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  /**
   * @param index The index to set the value at.
   * @param value The customDoubles to set.
   */
  private void setCustomDoubles(
      int index, double value) {
    ensureCustomDoublesIsMutable();
    customDoubles_.setDouble(index, value);
  }
  /**
   * @param value The customDoubles to add.
   */
  private void addCustomDoubles(double value) {
    ensureCustomDoublesIsMutable();
    customDoubles_.addDouble(value);
  }
  /**
   * @param values The customDoubles to add.
   */
  private void addAllCustomDoubles(
      Iterable<? extends Double> values) {
    ensureCustomDoublesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, customDoubles_);
  }
  private void clearCustomDoubles() {
    customDoubles_ = emptyDoubleList();
  }

  public static final int CUSTOM_STRINGS_FIELD_NUMBER = 11;
  private com.google.protobuf.Internal.ProtobufList<String> customStrings_ =
      emptyProtobufList();
  /**
   * @return A list containing the customStrings.
   */
  @java.lang.Override
  public java.util.List<String>
      getCustomStringsList() {
    return customStrings_;
  }
  /**
   * @return The count of customStrings.
   */
  @java.lang.Override
  public int getCustomStringsCount() {
    return customStrings_.size();
  }
  /**
   * @param index The index of the element to return.
   * @return The customStrings at the given index.
   */
  @java.lang.Override
  public String getCustomStrings(int index) {
    return customStrings_.get(index);
  }
  /**
   * @param index The index of the value to return.
   * @return The bytes of the customStrings at the given index.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getCustomStringsBytes(int index) {
    return com.google.protobuf.ByteString.copyFromUtf8(
        customStrings_.get(index));
  }
  private void ensureCustomStringsIsMutable() {
    com.google.protobuf.Internal.ProtobufList<String> tmp =
        customStrings_;
    if (!tmp.isModifiable()) {
      customStrings_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
     }
  }
  /**
   * @param index The index to set the value at.
   * @param value The customStrings to set.
   */
  private void setCustomStrings(
      int index,
      String value) {
    value.getClass();
  ensureCustomStringsIsMutable();
    customStrings_.set(index, value);
  }
  /**
   * @param value The customStrings to add.
   */
  private void addCustomStrings(
      String value) {
    value.getClass();
  ensureCustomStringsIsMutable();
    customStrings_.add(value);
  }
  /**
   * @param values The customStrings to add.
   */
  private void addAllCustomStrings(
      Iterable<String> values) {
    ensureCustomStringsIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, customStrings_);
  }
  private void clearCustomStrings() {
    customStrings_ = emptyProtobufList();
  }
  /**
   * @param value The bytes of the customStrings to add.
   */
  private void addCustomStringsBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    ensureCustomStringsIsMutable();
    customStrings_.add(value.toStringUtf8());
  }

  public static final int HASH_FIELD_NUMBER = 12;
  private com.google.protobuf.ByteString hash_ = com.google.protobuf.ByteString.EMPTY;
  /**
   * @return The hash.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString getHash() {
    return hash_;
  }
  /**
   * @param value The hash to set.
   */
  private void setHash(com.google.protobuf.ByteString value) {
  value.getClass();
    hash_ = value;
  }
  private void clearHash() {

    hash_ = getDefaultInstance().getHash();
  }

  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static fr.v3d.model.proto.agent.CreateTicket parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(fr.v3d.model.proto.agent.CreateTicket prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        fr.v3d.model.proto.agent.CreateTicket, Builder> implements
      fr.v3d.model.proto.agent.CreateTicketOrBuilder {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * @return The dqaId.
     */
    @java.lang.Override
    public String getDqaId() {
      return instance.getDqaId();
    }
    /**
     * @return The bytes for dqaId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getDqaIdBytes() {
      return instance.getDqaIdBytes();
    }
    /**
     * @param value The dqaId to set.
     * @return This builder for chaining.
     */
    public Builder setDqaId(
        String value) {
      copyOnWrite();
      instance.setDqaId(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearDqaId() {
      copyOnWrite();
      instance.clearDqaId();
      return this;
    }
    /**
     * @param value The bytes for dqaId to set.
     * @return This builder for chaining.
     */
    public Builder setDqaIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setDqaIdBytes(value);
      return this;
    }

    /**
     * @return The ticketId.
     */
    @java.lang.Override
    public String getTicketId() {
      return instance.getTicketId();
    }
    /**
     * @return The bytes for ticketId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTicketIdBytes() {
      return instance.getTicketIdBytes();
    }
    /**
     * @param value The ticketId to set.
     * @return This builder for chaining.
     */
    public Builder setTicketId(
        String value) {
      copyOnWrite();
      instance.setTicketId(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearTicketId() {
      copyOnWrite();
      instance.clearTicketId();
      return this;
    }
    /**
     * @param value The bytes for ticketId to set.
     * @return This builder for chaining.
     */
    public Builder setTicketIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTicketIdBytes(value);
      return this;
    }

    /**
     * @return The timestamp.
     */
    @java.lang.Override
    public int getTimestamp() {
      return instance.getTimestamp();
    }
    /**
     * @param value The timestamp to set.
     * @return This builder for chaining.
     */
    public Builder setTimestamp(int value) {
      copyOnWrite();
      instance.setTimestamp(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearTimestamp() {
      copyOnWrite();
      instance.clearTimestamp();
      return this;
    }

    /**
     * @return The issueTimestamp.
     */
    @java.lang.Override
    public int getIssueTimestamp() {
      return instance.getIssueTimestamp();
    }
    /**
     * @param value The issueTimestamp to set.
     * @return This builder for chaining.
     */
    public Builder setIssueTimestamp(int value) {
      copyOnWrite();
      instance.setIssueTimestamp(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearIssueTimestamp() {
      copyOnWrite();
      instance.clearIssueTimestamp();
      return this;
    }

    @java.lang.Override
    public boolean hasCampaignId() {
      return instance.hasCampaignId();
    }
    @java.lang.Override
    public com.google.protobuf.Int32Value getCampaignId() {
      return instance.getCampaignId();
    }
    public Builder setCampaignId(com.google.protobuf.Int32Value value) {
      copyOnWrite();
      instance.setCampaignId(value);
      return this;
      }
    public Builder setCampaignId(
        com.google.protobuf.Int32Value.Builder builderForValue) {
      copyOnWrite();
      instance.setCampaignId(builderForValue.build());
      return this;
    }
    public Builder mergeCampaignId(com.google.protobuf.Int32Value value) {
      copyOnWrite();
      instance.mergeCampaignId(value);
      return this;
    }
    public Builder clearCampaignId() {  copyOnWrite();
      instance.clearCampaignId();
      return this;
    }

    @java.lang.Override
    public boolean hasQuestionnaire() {
      return instance.hasQuestionnaire();
    }
    @java.lang.Override
    public fr.v3d.model.proto.agent.Questionnaire getQuestionnaire() {
      return instance.getQuestionnaire();
    }
    public Builder setQuestionnaire(fr.v3d.model.proto.agent.Questionnaire value) {
      copyOnWrite();
      instance.setQuestionnaire(value);
      return this;
      }
    public Builder setQuestionnaire(
        fr.v3d.model.proto.agent.Questionnaire.Builder builderForValue) {
      copyOnWrite();
      instance.setQuestionnaire(builderForValue.build());
      return this;
    }
    public Builder mergeQuestionnaire(fr.v3d.model.proto.agent.Questionnaire value) {
      copyOnWrite();
      instance.mergeQuestionnaire(value);
      return this;
    }
    public Builder clearQuestionnaire() {  copyOnWrite();
      instance.clearQuestionnaire();
      return this;
    }

    @java.lang.Override
    public boolean hasPosition() {
      return instance.hasPosition();
    }
    @java.lang.Override
    public fr.v3d.model.proto.agent.Position getPosition() {
      return instance.getPosition();
    }
    public Builder setPosition(fr.v3d.model.proto.agent.Position value) {
      copyOnWrite();
      instance.setPosition(value);
      return this;
      }
    public Builder setPosition(
        fr.v3d.model.proto.agent.Position.Builder builderForValue) {
      copyOnWrite();
      instance.setPosition(builderForValue.build());
      return this;
    }
    public Builder mergePosition(fr.v3d.model.proto.agent.Position value) {
      copyOnWrite();
      instance.mergePosition(value);
      return this;
    }
    public Builder clearPosition() {  copyOnWrite();
      instance.clearPosition();
      return this;
    }

    @java.lang.Override
    public boolean hasRadio() {
      return instance.hasRadio();
    }
    @java.lang.Override
    public fr.v3d.model.proto.agent.Radio getRadio() {
      return instance.getRadio();
    }
    public Builder setRadio(fr.v3d.model.proto.agent.Radio value) {
      copyOnWrite();
      instance.setRadio(value);
      return this;
      }
    public Builder setRadio(
        fr.v3d.model.proto.agent.Radio.Builder builderForValue) {
      copyOnWrite();
      instance.setRadio(builderForValue.build());
      return this;
    }
    public Builder mergeRadio(fr.v3d.model.proto.agent.Radio value) {
      copyOnWrite();
      instance.mergeRadio(value);
      return this;
    }
    public Builder clearRadio() {  copyOnWrite();
      instance.clearRadio();
      return this;
    }

    /**
     * @return A list containing the customInts.
     */
    @java.lang.Override
    public java.util.List<Integer>
        getCustomIntsList() {
      return java.util.Collections.unmodifiableList(
          instance.getCustomIntsList());
    }
    /**
     * @return The count of customInts.
     */
    @java.lang.Override
    public int getCustomIntsCount() {
      return instance.getCustomIntsCount();
    }
    /**
     * @param index The index of the element to return.
     * @return The customInts at the given index.
     */
    @java.lang.Override
    public int getCustomInts(int index) {
      return instance.getCustomInts(index);
    }
    /**
     * @param index The index to set the value at.
     * @param value The customInts to set.
     * @return This builder for chaining.
     */
    public Builder setCustomInts(
        int index, int value) {
      copyOnWrite();
      instance.setCustomInts(index, value);
      return this;
    }
    /**
     * @param value The customInts to add.
     * @return This builder for chaining.
     */
    public Builder addCustomInts(int value) {
      copyOnWrite();
      instance.addCustomInts(value);
      return this;
    }
    /**
     * @param values The customInts to add.
     * @return This builder for chaining.
     */
    public Builder addAllCustomInts(
        Iterable<? extends Integer> values) {
      copyOnWrite();
      instance.addAllCustomInts(values);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearCustomInts() {
      copyOnWrite();
      instance.clearCustomInts();
      return this;
    }

    /**
     * @return A list containing the customDoubles.
     */
    @java.lang.Override
    public java.util.List<Double>
        getCustomDoublesList() {
      return java.util.Collections.unmodifiableList(
          instance.getCustomDoublesList());
    }
    /**
     * @return The count of customDoubles.
     */
    @java.lang.Override
    public int getCustomDoublesCount() {
      return instance.getCustomDoublesCount();
    }
    /**
     * @param index The index of the element to return.
     * @return The customDoubles at the given index.
     */
    @java.lang.Override
    public double getCustomDoubles(int index) {
      return instance.getCustomDoubles(index);
    }
    /**
     * @param index The index to set the value at.
     * @param value The customDoubles to set.
     * @return This builder for chaining.
     */
    public Builder setCustomDoubles(
        int index, double value) {
      copyOnWrite();
      instance.setCustomDoubles(index, value);
      return this;
    }
    /**
     * @param value The customDoubles to add.
     * @return This builder for chaining.
     */
    public Builder addCustomDoubles(double value) {
      copyOnWrite();
      instance.addCustomDoubles(value);
      return this;
    }
    /**
     * @param values The customDoubles to add.
     * @return This builder for chaining.
     */
    public Builder addAllCustomDoubles(
        Iterable<? extends Double> values) {
      copyOnWrite();
      instance.addAllCustomDoubles(values);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearCustomDoubles() {
      copyOnWrite();
      instance.clearCustomDoubles();
      return this;
    }

    /**
     * @return A list containing the customStrings.
     */
    @java.lang.Override
    public java.util.List<String>
        getCustomStringsList() {
      return java.util.Collections.unmodifiableList(
          instance.getCustomStringsList());
    }
    /**
     * @return The count of customStrings.
     */
    @java.lang.Override
    public int getCustomStringsCount() {
      return instance.getCustomStringsCount();
    }
    /**
     * @param index The index of the element to return.
     * @return The customStrings at the given index.
     */
    @java.lang.Override
    public String getCustomStrings(int index) {
      return instance.getCustomStrings(index);
    }
    /**
     * @param index The index of the value to return.
     * @return The bytes of the customStrings at the given index.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getCustomStringsBytes(int index) {
      return instance.getCustomStringsBytes(index);
    }
    /**
     * @param index The index to set the value at.
     * @param value The customStrings to set.
     * @return This builder for chaining.
     */
    public Builder setCustomStrings(
        int index, String value) {
      copyOnWrite();
      instance.setCustomStrings(index, value);
      return this;
    }
    /**
     * @param value The customStrings to add.
     * @return This builder for chaining.
     */
    public Builder addCustomStrings(
        String value) {
      copyOnWrite();
      instance.addCustomStrings(value);
      return this;
    }
    /**
     * @param values The customStrings to add.
     * @return This builder for chaining.
     */
    public Builder addAllCustomStrings(
        Iterable<String> values) {
      copyOnWrite();
      instance.addAllCustomStrings(values);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearCustomStrings() {
      copyOnWrite();
      instance.clearCustomStrings();
      return this;
    }
    /**
     * @param value The bytes of the customStrings to add.
     * @return This builder for chaining.
     */
    public Builder addCustomStringsBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.addCustomStringsBytes(value);
      return this;
    }

    /**
     * @return The hash.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getHash() {
      return instance.getHash();
    }
    /**
     * @param value The hash to set.
     * @return This builder for chaining.
     */
    public Builder setHash(com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setHash(value);
      return this;
    }
    /**
     * @return This builder for chaining.
     */
    public Builder clearHash() {
      copyOnWrite();
      instance.clearHash();
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new fr.v3d.model.proto.agent.CreateTicket();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "dqaId_",
            "ticketId_",
            "timestamp_",
            "issueTimestamp_",
            "campaignId_",
            "questionnaire_",
            "position_",
            "radio_",
            "customInts_",
            "customDoubles_",
            "customStrings_",
            "hash_",
          };
          String info =
              "\0\f\0\0\u0001\f\f\0\u0003\0\u0001\u0208\u0002\u0208\u0003\u0004\u0004" +
              "\u0004\u0005\t\u0006\t\u0007\t\b\t\t'\n#\u000b\u021a\f\n";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<fr.v3d.model.proto.agent.CreateTicket> parser = PARSER;
        if (parser == null) {
          synchronized (fr.v3d.model.proto.agent.CreateTicket.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<fr.v3d.model.proto.agent.CreateTicket>(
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


  private static final fr.v3d.model.proto.agent.CreateTicket DEFAULT_INSTANCE;
  static {
    CreateTicket defaultInstance = new CreateTicket();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      CreateTicket.class, defaultInstance);
  }

  public static fr.v3d.model.proto.agent.CreateTicket getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<CreateTicket> PARSER;

  public static com.google.protobuf.Parser<CreateTicket> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
