/*
 * A Jackson-mapped snapshot of the interest list, with the time it was taken. Automatic detection
 * of fields, setters and getters is turned off, so only the two @JsonProperty fields are written
 * and read.
 */
package com.misarel.user.core.engine;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.RestObject;
import com.misarel.user.api.Interest;

import java.util.ArrayList;
import java.util.List;

/**
 * The interest categories that the backend offers, as stored in the SDK's configuration.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class ServerInterests implements RestObject {
  @JsonProperty
  private Long timestamp;
  @JsonProperty
  private List<? extends ServerUserAspect> list;

  /**
   * The empty constructor lets Jackson create the object before filling the fields.
   */
  public ServerInterests() {
  }

  public ServerInterests(ServerUserAspectList serverUserAspectList) {
    // Stamps the snapshot with the current wall-clock time in milliseconds.
    this.timestamp = System.currentTimeMillis();
    this.list = serverUserAspectList;
  }

  public List<? extends Interest> getInterests() {
    // A snapshot read without a list yields a new empty list, so callers need no null check;
    // otherwise the held list itself is returned.
    return list == null ? new ArrayList<Interest>() : list;
  }
}
