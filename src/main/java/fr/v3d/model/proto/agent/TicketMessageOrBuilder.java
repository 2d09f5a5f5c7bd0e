
/*
 * Read-only accessors shared by TicketMessage and its Builder for an id, an integer creation
 * timestamp and content; each string is also returned as a new UTF-8 ByteString.
 */
package fr.v3d.model.proto.agent;

public interface TicketMessageOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  java.lang.String getMessageId();
  com.google.protobuf.ByteString
      getMessageIdBytes();

  int getCreationTimestamp();

  java.lang.String getContent();
  com.google.protobuf.ByteString
      getContentBytes();
}
