
/*
 * Read-only accessors for an identifier and a label, each available as a string and as its UTF-8
 * bytes.
 */
package fr.v3d.model.proto.agent;

public interface ExternalStatusOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  java.lang.String getId();
  com.google.protobuf.ByteString
      getIdBytes();

  java.lang.String getLabel();
  com.google.protobuf.ByteString
      getLabelBytes();
}
