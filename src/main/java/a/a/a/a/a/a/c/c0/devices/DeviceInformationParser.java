/*
 * Turns one device JSON object into a DeviceInformation, or null when a required field is missing,
 * empty, mistyped or invalid. Required text fields pass through nullIfEmpty. The optional wireless
 * block is read through toInteger, which accepts numbers or numeric strings. toLong follows the
 * same conversion rules for long values.
 */
package a.a.a.a.a.a.c.c0.devices;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInformationParser {

	@Nullable
	public static DeviceInformation parse(@NonNull JSONObject jsonObject) {
		// Any JSONException from a missing or mistyped required key is swallowed and becomes the
		// null return below.
		try {

			@Nullable String hostname = nullIfEmpty(jsonObject.getString("hostname"));
			@Nullable String linkType = nullIfEmpty(jsonObject.getString("link"));
			@Nullable String ipAddress = nullIfEmpty(jsonObject.getString("ipaddress"));
			@Nullable String macAddress = nullIfEmpty(jsonObject.getString("macaddress"));
			@Nullable Integer active = jsonObject.getInt("active");

            if (hostname != null &&
                    linkType != null &&
                    ipAddress != null &&
                    macAddress != null &&
                    active >= 0) {

                @Nullable WirelessInformation bboxWirelessInformation;
                @Nullable JSONObject jsonObjectWirelessInformation = jsonObject.optJSONObject("wireless");

                if (jsonObjectWirelessInformation != null) {
                    // optString with a null fallback gives null for a missing band. A block
                    // without a band yields no wireless details at all, even when rssi0, rate or
                    // mcs are present.
                    @Nullable String band = nullIfEmpty(jsonObjectWirelessInformation.optString("band", null));
                    @Nullable Integer rssi0 = toInteger(jsonObjectWirelessInformation.opt("rssi0"));
                    @Nullable Integer rate = toInteger(jsonObjectWirelessInformation.opt("rate"));
                    @Nullable Integer mcs = toInteger(jsonObjectWirelessInformation.opt("mcs"));
                    // Negative MCS values become null, while negative rssi0 and rate values pass
                    // through unchanged.
                    if (mcs != null && mcs < 0) mcs = null;

                    bboxWirelessInformation = band != null ? new WirelessInformation(band, rssi0, mcs, rate) : null;
                } else {
                    bboxWirelessInformation = null;
                }

                return new DeviceInformation(
                        active,
                        hostname,
                        linkType,
                        ipAddress,
                        macAddress,
                        bboxWirelessInformation);
            }

		} catch (JSONException ignored) {
		}

		return null;
	}

	@Nullable
	public static String nullIfEmpty(@Nullable String string) {
		return string == null || string.isEmpty() ? null : string;
	}

	@Nullable
	public static Long toLong(Object value) {
		if (value instanceof Long) {
			return (Long) value;
		} else if (value instanceof Number) {
			return ((Number) value).longValue();
		} else if (value instanceof String) {
			try {
				return (long) Double.parseDouble((String) value);
			} catch (NumberFormatException ignored) {

			}
		}
		return null;
	}

    /**
     * Integers return as they are and other Numbers are truncated by intValue. Strings are parsed
     * as doubles and then cast, so "12.7" gives 12. Unparseable strings and any other type give
     * null.
     */
    @Nullable
    public static Integer toInteger(Object value) {
        if (value instanceof Integer) {
            return (int) value;
        } else if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {

            }
        }
        return null;
    }

}
