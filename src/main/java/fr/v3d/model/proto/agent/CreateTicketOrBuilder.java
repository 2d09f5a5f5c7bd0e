/*
 * Read-only accessors shared by a protobuf lite message and its builder. Message-typed fields pair
 * a getter with a has method to tell absent from default. Repeated fields offer a list, a count
 * and an indexed getter, and each string has a UTF-8 ByteString variant.
 */
package fr.v3d.model.proto.agent;

public interface CreateTicketOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  String getDqaId();

  com.google.protobuf.ByteString getDqaIdBytes();

  String getTicketId();

  com.google.protobuf.ByteString getTicketIdBytes();

  int getTimestamp();

  int getIssueTimestamp();

  boolean hasCampaignId();

  com.google.protobuf.Int32Value getCampaignId();

  boolean hasQuestionnaire();

  fr.v3d.model.proto.agent.Questionnaire getQuestionnaire();

  boolean hasPosition();

  fr.v3d.model.proto.agent.Position getPosition();

  boolean hasRadio();

  fr.v3d.model.proto.agent.Radio getRadio();

  java.util.List<Integer> getCustomIntsList();

  int getCustomIntsCount();

  int getCustomInts(int index);

  java.util.List<Double> getCustomDoublesList();

  int getCustomDoublesCount();

  double getCustomDoubles(int index);

  java.util.List<String> getCustomStringsList();

  int getCustomStringsCount();

  String getCustomStrings(int index);

  com.google.protobuf.ByteString getCustomStringsBytes(int index);

  /**
   * There is no has method for the hash, so an unset hash reads as the empty ByteString.
   */
  com.google.protobuf.ByteString getHash();
}
