
/*
 * Accessors shared by TicketResponse and its Builder for a code, an optional message and a ticket
 * list.
 */
package fr.v3d.model.proto.agent;

public interface TicketResponseOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  int getCode();

  boolean hasMessage();
  /**
   * Returns the empty StringValue default, never null, when hasMessage() is false.
   */
  com.google.protobuf.StringValue getMessage();

  java.util.List<fr.v3d.model.proto.agent.TicketStatus> 
      getTicketsList();
  fr.v3d.model.proto.agent.TicketStatus getTickets(int index);
  int getTicketsCount();
}
