package com.v3d.equalcore.internal.provider.impl.wifi;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.equalcore.internal.utils.WiFiUtils;

import java.lang.reflect.Field;
import java.math.BigInteger;

public class WifiScanResultItem {

  /** @see ScanResult */
  @Nullable private final ScanResult scanResult;

  /** @see ScanResult#BSSID */
  private final String bssid;

  /** @see ScanResult#SSID */
  private final String ssid;

  @SuppressWarnings("unused")
  private final String capabilities;

  /** @see ScanResult#centerFreq0 */
  @Nullable private final Integer centerFreq0;

  /**
   * See {@link ScanResult#centerFreq1}. Only filled for API level >= {@link
   * android.os.Build.VERSION_CODES#M}.
   */
  @Nullable private final Integer centerFreq1;

  /**
   * Width of the channel for this AP. Below API level {@link android.os.Build.VERSION_CODES#M} it is
   * derived from {@link ScanResult#frequency}.
   */
  @Nullable private final Integer channelWidth;

  /**
   * Primary 20 MHz frequency (in MHz) of the channel. See {@link ScanResult#frequency}.
   */
  private final int frequency;

  /**
   * The detected signal level in dBm
   */
  private final int level;

  /** @see ScanResult#operatorFriendlyName */
  @SuppressWarnings("unused")
  @Nullable
  private final String operatorFriendlyName;

  /** @see ScanResult#timestamp */
  @SuppressWarnings("unused")
  @Nullable
  private final Long timestamp;

  /** @see ScanResult#venueName */
  @Nullable @SuppressWarnings("unused")
  private final String venueName;

  /** Station count from the BSS Load information element, if any */
  @Nullable @SuppressWarnings("unused")
  private Integer connectedDevices;

  /** Channel utilization in percent from the BSS Load information element, if any */
  @Nullable @SuppressWarnings("unused")
  private Double spectralOccupancy;

  /**
   * Construct without an underlying ScanResult. Mostly for unit testing
   *
   * @see #fromScanResult(ScanResult, WiFiUtils)
   */
  @SuppressWarnings("SameParameterValue")
  @VisibleForTesting
  WifiScanResultItem(
      String bssid,
      String ssid,
      String capabilities,
      @Nullable Integer centerFreq0,
      @Nullable Integer centerFreq1,
      @Nullable Integer channelWidth,
      int frequency,
      int level,
      @Nullable String operatorFriendlyName,
      @Nullable Long timestamp,
      @Nullable String venueName,
      @Nullable Integer connectedDevices,
      @Nullable Double spectralOccupancy,
          WiFiUtils util,
          int sdkVersion) {
    // Items built here never hold a ScanResult; the field only shows up in toString.
    this.scanResult = null;
    this.bssid = bssid;
    this.ssid = ssid;
    this.capabilities = capabilities;
    this.frequency = frequency;
    this.level = level;
    this.connectedDevices = connectedDevices;
    this.spectralOccupancy = spectralOccupancy;

    // From M on, the reported width is kept and centerFreq0 is checked against it. Below M, every
    // field is derived from the primary frequency instead.
    if (sdkVersion >= Build.VERSION_CODES.M) {
      this.centerFreq1 =
          centerFreq1 != null && centerFreq1 > 0
              ? centerFreq1
              : null; // 0 means "N/A"
      // String.valueOf turns a null name into the text "null", so these two fields are never null
      // from M on.
      this.operatorFriendlyName = String.valueOf(operatorFriendlyName);
      this.venueName = String.valueOf(venueName);

      if (centerFreq0 != null) {
        // in case the assumed channel width does not derive from the actual
        Integer narrowChannelWidth = util.getChannelWidth(centerFreq0);

        if (narrowChannelWidth != null) {
          // if the reported channel width matches the one derived from centerFreq0, keep it,
          // otherwise recalculate centerFreq0
          if (channelWidth != null && channelWidth.equals(narrowChannelWidth)) {
            this.centerFreq0 = centerFreq0 > 0 ? centerFreq0 : null;
          } else {
            // same thing as from the pre-23 scan results
            if (channelWidth != null){
              // recalculate centerFreq0 from the frequency and the channel width
              this.centerFreq0 = util.getCenterFreq0(frequency, channelWidth);
            } else {
              // With no reported width, the raw value is kept, including zero.
              this.centerFreq0 = centerFreq0;
            }
          }
        } else { // the value is N/A(0)
          // utils could not derive a width, so only a positive value is kept.
          this.centerFreq0 = centerFreq0 > 0 ? centerFreq0 : null;
        }
      } else { // centerFreq == null
        this.centerFreq0 = null;
      }

      this.channelWidth = channelWidth;
    } else {
      // derive the channel width and centerFreq0 from the frequency
      this.channelWidth = util.getChannelWidth(frequency);
      // Null when utils cannot derive a width from the frequency.
      this.centerFreq0 =
          this.channelWidth != null ? util.getCenterFreq0(frequency, this.channelWidth) : null;

      // Below M these fields are always null, whatever was passed in.
      this.centerFreq1 = null;
      this.operatorFriendlyName = null;
      this.venueName = null;
    }

    this.timestamp = timestamp;
  }

  /**
   * Build a {@link WifiScanResultItem} by copying all values from a {@link ScanResult}. Most of its
   * values are passed forward to {@link WifiScanResultItem} own constructor
   */
  static WifiScanResultItem fromScanResult(@NonNull ScanResult wifiScanResult,
      @NonNull WiFiUtils util) {
    // The three branches differ in what the platform exposes. Below JELLY_BEAN_MR1 the timestamp
    // is null, and ScanCache never expires such entries.
    int sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion >= android.os.Build.VERSION_CODES.M) {
      return new WifiScanResultItem(
              wifiScanResult.BSSID,
              wifiScanResult.SSID,
              wifiScanResult.capabilities,
              wifiScanResult.centerFreq0,
              wifiScanResult.centerFreq1,
              wifiScanResult.channelWidth,
              wifiScanResult.frequency,
              wifiScanResult.level,
              String.valueOf(wifiScanResult.operatorFriendlyName),
              wifiScanResult.timestamp,
              String.valueOf(wifiScanResult.venueName),
              parseStationCount(wifiScanResult),
              parseChannelUtilization(wifiScanResult),
              util,
              sdkVersion
      );
    } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return new WifiScanResultItem(
              wifiScanResult.BSSID,
              wifiScanResult.SSID,
              wifiScanResult.capabilities,
              null,
              null,
              null,
              wifiScanResult.frequency,
              wifiScanResult.level,
              null,
              wifiScanResult.timestamp,
              null,
              parseStationCount(wifiScanResult),
              parseChannelUtilization(wifiScanResult),
              util,
              sdkVersion
      );
    } else {
      return new WifiScanResultItem(
              wifiScanResult.BSSID,
              wifiScanResult.SSID,
              wifiScanResult.capabilities,
              null,
              null,
              null,
              wifiScanResult.frequency,
              wifiScanResult.level,
              null,
              null,
              null,
              parseStationCount(wifiScanResult),
              parseChannelUtilization(wifiScanResult),
              util,
              sdkVersion
      );
    }
  }

  /**
   * Parse the information element with id 11 (BSS Load). If it exists and has 4 or 5 bytes, the
   * channel utilization is read from its third byte.
   *
   * <p>channel utilization parsed, in percent
   */

  @SuppressLint("PrivateApi")
  @Nullable
  private static Double parseChannelUtilization(@NonNull ScanResult wifiScanResult) {
    Double channelUtilization = null;

    try {
      // The information-element fields are reached by reflection. Any failure, such as a missing
      // field or class, leaves the value null instead of failing the scan mapping.
      @SuppressWarnings({"JavaReflectionMemberAccess", "rawtypes"})
      Field scanResultInformationElements = Class
          .forName("android.net.wifi.ScanResult")
          .getField("informationElements");

      @SuppressWarnings("JavaReflectionMemberAccess")
      Class informationElementClass = Class
          .forName("android.net.wifi.ScanResult$InformationElement");

      @SuppressWarnings("UnnecessaryLocalVariable") Object[] informationElements =
          (Object[]) scanResultInformationElements.get(wifiScanResult);
      Field bytes = informationElementClass.getField("bytes");
      Field id = informationElementClass.getField("id");

      if (informationElements != null) {
        for (Object object : informationElements) {
          byte[] info = (byte[]) bytes.get(object);

          if (info != null) {
            int idValue = (int) id.get(object);
            if (idValue == 11) {
              // Only the first element with id 11 and a fitting length is used; later ones are
              // ignored.
              if (info.length == 4 || info.length == 5) { // only BSS load has 4 or 5 bytes
                // [2] is the channel utilization 0-255
                double channelUtilizationPct =
                    ((int) info[2] & 0xff) * 100.0 / 255; // takes the sign out of the byte
                // save only the first one
                channelUtilization = channelUtilizationPct;
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Ignored intentionally since this is just-in-case fallback-data
    }
    return channelUtilization;
  }

  /**
   * Parse the information element with id 11 (BSS Load). If it exists and has 4 or 5 bytes, the
   * station count is read from its first byte.
   */
  @SuppressLint("PrivateApi")
  @Nullable
  private static Integer parseStationCount(ScanResult wifiScanResult) {
    Integer stationCount = null;

    try {
      @SuppressWarnings({"rawtypes", "JavaReflectionMemberAccess"})
      Field scanResultInformationElements = Class
          .forName("android.net.wifi.ScanResult")
          .getField("informationElements");

      @SuppressWarnings("JavaReflectionMemberAccess")
      Class informationElementClass = Class
          .forName("android.net.wifi.ScanResult$InformationElement");

      // noinspection UnnecessaryLocalVariable
      Object[] informationElements = (Object[]) scanResultInformationElements.get(
          wifiScanResult);
      Field bytes = informationElementClass.getField("bytes");
      Field id = informationElementClass.getField("id");

      if (informationElements != null) {
        for (Object object : informationElements) {
          byte[] info = (byte[]) bytes.get(object);

          if (info != null) {
            int idValue = (int) id.get(object);
            if (idValue == 11) {
              if (info.length == 4 || info.length == 5) { // only BSS load has 4 or 5 bytes
                // [0] is the first byte of the station count
                // save only the first one
                stationCount = new BigInteger(String.format("%02x", info[0]), 16).intValue();
                break;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      // Ignored intentionally since this is just-in-case fallback-data
    }
    return stationCount;
  }

  public String getBssid() {
    return bssid;
  }

  @Nullable
  Integer getChannelWidth() {
    return channelWidth;
  }

  /**
   * (optional) The number of STAs currently associated to this AP. Returns null if the station
   * count is not available from the BSS Load information element in the scan result.
   */
  @Nullable
  public Integer getConnectedDevices() {
    return connectedDevices;
  }

  /**
   * Center frequency of the first segment of the channel, else null.
   *
   * @see #getChannelWidth()
   */
  @Nullable
  public Integer getCenterFreq0() {
    return centerFreq0;
  }

  /**
   * Primary 20 MHz frequency (in MHz) of the channel on which the AP is operating.
   */
  public int getFrequency() {
    return frequency;
  }

  public int getLevel() {
    return level;
  }

  /**
   * The network name
   */
  public String getSsid() {
    return ssid;
  }

  /**
   * Return the percentage of the airtime which is used, from the BSS Load information element.
   */
  @Nullable
  public Double getSpectralOccupancy() {
    return spectralOccupancy;
  }

  /**
   * Time since boot in microseconds when this AP information was seen.
   *
   * @see ScanResult#timestamp
   */
  @Nullable @SuppressWarnings("unused")
  public Long getTimestamp() {
    return timestamp;
  }

  @Override
  public boolean equals(Object o) {
    // Identity is BSSID plus SSID only. Level, frequency and timestamp are ignored, which lets
    // ScanCache replace an older reading of the same network with a newer one.
    if (this == o) return true;
    if (o == null || WifiScanResultItem.class != o.getClass()) return false;
    WifiScanResultItem that = (WifiScanResultItem) o;
    if (!bssid.equals(that.bssid)) return false;
    return ssid.equals(that.ssid);
  }

  @Override
  public int hashCode() {
    // Must use the same fields as equals.
    int result = bssid.hashCode();
    result = 31 * result + ssid.hashCode();
    return result;
  }

  @NonNull
  @Override
  public String toString() {
    return "WifiScanResultItem{"
            + "mScanResult="
            + scanResult
            + ", mBSSID='"
            + bssid
            + '\''
            + ", mSSID='"
            + ssid
            + '\''
            + ", mCapabilities='"
            + capabilities
            + '\''
            + ", mCenterFreq0="
            + centerFreq0
            + ", mCenterFreq1="
            + centerFreq1
            + ", mChannelWidth="
            + channelWidth
            + ", mFrequency="
            + frequency
            + ", mLevel="
            + level
            + ", mOperatorFriendlyName='"
            + operatorFriendlyName
            + '\''
            + ", mTimestamp="
            + timestamp
            + ", mVenueName='"
            + venueName
            + '\''
            + ", mConnectedDevices="
            + connectedDevices
            + ", mSpectralOccupancy="
            + spectralOccupancy
            + '}';
  }
}
