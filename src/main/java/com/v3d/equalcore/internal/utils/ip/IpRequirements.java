/*
 * Immutable pair of flags telling which IP facts a lookup must deliver, built through the nested
 * Builder and read by the runner, the cache check and the web service call.
 */
package com.v3d.equalcore.internal.utils.ip;

import androidx.annotation.NonNull;

public class IpRequirements {

  private final boolean publicIpRequired;
  private final boolean ispRequired ;


  public boolean getPublicIpRequired(){
    return publicIpRequired;
  }

  public boolean getIspRequired(){
    return ispRequired;
  }
  private IpRequirements(boolean ispRequired, boolean publicIpRequired) {
    this.ispRequired = ispRequired;
    this.publicIpRequired = publicIpRequired;
  }

  public static class Builder {

    /**
     * Defaults when a flag is not set: ISP required, public IP not required, so a plain build()
     * asks only for the ISP.
     */
    boolean ispRequired = true;
    boolean publicIpRequired = false;

    public Builder setPublicIpRequired(boolean required) {
      this.publicIpRequired = required;
      return this;
    }

    public Builder setIspRequired(boolean required) {
      this.ispRequired = required;
      return this;
    }

    @NonNull
    public IpRequirements build() {
      return new IpRequirements(ispRequired, publicIpRequired);
    }
  }
}
