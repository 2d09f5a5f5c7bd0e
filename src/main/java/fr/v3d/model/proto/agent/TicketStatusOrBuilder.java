
/*
 * Read-side view of a protobuf ticket status message: ticket id as text or bytes, numeric status,
 * optional external status, last-update timestamp and an indexed list of messages.
 */
package fr.v3d.model.proto.agent;

public interface TicketStatusOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  java.lang.String getTicketId();
  com.google.protobuf.ByteString
      getTicketIdBytes();

  int getStatus();

  /**
   * Reports whether the external status field was set on the message, since getExternalStatus
   * alone cannot tell unset from default.
   */
  boolean hasExternalStatus();
  fr.v3d.model.proto.agent.ExternalStatus getExternalStatus();

  int getLastUdpateTimestamp();

  java.util.List<fr.v3d.model.proto.agent.TicketMessage> 
      getMessagesList();
  fr.v3d.model.proto.agent.TicketMessage getMessages(int index);
  int getMessagesCount();
}
