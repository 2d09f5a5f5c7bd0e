/*
 * Base for JSON reports. It holds a kind, a title, an optional subtitle and a DeviceContext, and
 * toJson assembles them with a fixed decoded value, fresh DeviceInfo and AppInfo sections and a
 * timestamp. Subclasses such as ExtendedReport call super.toJson and add their own keys to the
 * object it returns. The timestamp helper used depends on the runtime API level.
 */
package com.zallador.talsec.security;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseReport {
    public static final String KEY_TITLE = StringDecoder.decode("");
    public static final String KEY_KIND = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_STATIC_VALUE = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_DEVICE_INFO = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_APP_INFO = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_SUBTITLE = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_DATE_TIME = StringDecoder.decode(StringDecoder.unwrap(""));
    public static final String KEY_DATE = StringDecoder.decode(StringDecoder.unwrap(""));
    public final String title;
    public final DeviceContext context;
    public final String subtitle;
    public final String kind;

    public BaseReport(@NonNull String kind, @NonNull String title, @Nullable String subtitle, @NonNull DeviceContext context) {
        this.title = title;
        this.subtitle = subtitle;
        this.kind = kind;
        this.context = context;
    }

    /**
     * Formats the current time with a decoded SimpleDateFormat pattern in the default locale and
     * time zone. It is the fallback used below API 26.
     */
    public final String currentDate() {
        final Calendar cal = Calendar.getInstance();
        return new SimpleDateFormat(StringDecoder.decode("")).format(cal.getTime());
    }

    /**
     * java.time exists only from API 26, which is why toJson calls this method only when SDK_INT
     * is at least 26.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final String currentDateTime() {
        return DateTimeFormatter.ofPattern(StringDecoder.decode("")).withZone(ZoneId.systemDefault()).format(Instant.now());
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        // DeviceInfo and AppInfo are built anew on every call, so each report reflects state at
        // serialization time rather than at construction.
        JSONObject type = new JSONObject()
                .put(StringDecoder.decode(""), title)
                .put(StringDecoder.decode(StringDecoder.unwrap("")), kind)
                .put(StringDecoder.decode(StringDecoder.unwrap("")), StringDecoder.decode(StringDecoder.unwrap("")))
                .put(StringDecoder.decode(StringDecoder.unwrap("")), new DeviceInfo().toJson())
                .put(StringDecoder.decode(StringDecoder.unwrap("")), new AppInfo(context).toJson());
        // When subtitle is null its key is left out entirely instead of being written as a JSON
        // null.
        if (this.subtitle != null) {
            type = type.put(StringDecoder.decode(StringDecoder.unwrap("")), subtitle);
        }
        // JSONObject.put returns the same object, so these reassignments add keys in place. Each
        // branch decodes its own key for the timestamp.
        if (Build.VERSION.SDK_INT >= 26) {
            type = type.put(StringDecoder.decode(StringDecoder.unwrap("")), currentDateTime());
        } else {
            type = type.put(StringDecoder.decode(StringDecoder.unwrap("")), currentDate());
        }
        return type;
    }
}
