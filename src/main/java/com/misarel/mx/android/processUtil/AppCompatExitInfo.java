/*
 * A snapshot of why an app process ended, holding a reason, an optional sub-reason, a description,
 * a millisecond timestamp and an importance value. It is built in one of three ways: from a reason
 * alone, by copying a platform ApplicationExitInfo on API 30 or higher, or through the nested
 * Builder. The Builder fills a private prototype and hands out a clone of it. Fields the chosen
 * path never sets stay null, and the getters return them as they are.
 */
package com.misarel.mx.android.processUtil;

import android.annotation.TargetApi;
import android.app.ApplicationExitInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.java.TimeUnit;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.miscUtil.AbstractCloneable;
import com.misarel.mx.java.time.Timestamp;

import java.lang.reflect.Method;

public final class AppCompatExitInfo extends AbstractCloneable<AppCompatExitInfo> {
    /**
     * The sub-reason is set only by the API 30 constructor; the reason-only constructor and the
     * Builder leave it null.
     */
    private AppCompatExitReason reason;
    private AppCompatExitSubReason subReason;
    @Nullable
    private String description;
    @Nullable
    private Long timestamp;
    @Nullable
    private Integer importance;

    //-------------------AppCompatExitInfo-----------------

    public AppCompatExitInfo(final AppCompatExitReason reason) {
        this.reason = reason;
    }

    @TargetApi(30)
    public AppCompatExitInfo(final ApplicationExitInfo api30ExitInfo) {
        this.reason = AppCompatExitReason.fromConstValue(api30ExitInfo.getReason());
        try {
            // getSubReason is called reflectively. If the method is missing, the call fails, or it
            // returns null (null cannot be unboxed into fromConstValue's int), the exception is
            // swallowed and the sub-reason stays null.
            final Method getSubReason = api30ExitInfo.getClass().getMethod("getSubReason");
            final Integer subreasonValue = (Integer) getSubReason.invoke(api30ExitInfo);
            this.subReason = AppCompatExitSubReason.fromConstValue(subreasonValue);
        } catch (final Exception e) {
            // The sub-reason could not be read reflectively; it stays unset.
        }

        this.description = api30ExitInfo.getDescription();
        // The platform getters return primitives, which are autoboxed, so timestamp and importance
        // are never null on this path.
        this.timestamp = api30ExitInfo.getTimestamp();
        this.importance = api30ExitInfo.getImportance();
    }

    /**
     * Only the Builder calls this, so every field starts out null.
     */
    private AppCompatExitInfo() {
    }

    public AppCompatExitReason getReason() {
        return this.reason;
    }

    public AppCompatExitSubReason getSubReason() {
        return this.subReason;
    }

    public @Nullable String getDescription() {
        return this.description;
    }

    public @Nullable Long getTimestamp() {
        return this.timestamp;
    }

    public @Nullable Integer getImportance() {
        return this.importance;
    }

    @Override
    public @NonNull String toString() {
        return new ToStringBuilder().setRepresentedClass(AppCompatExitInfo.class)
                .appendProperty("reason", this.reason)
                .appendProperty("subreason", this.subReason)
                .appendProperty("description", this.description)
                .appendProperty("timestamp", this.timestamp == null ? null : Timestamp.fromUnit(TimeUnit.MILLISECONDS, this.timestamp).toStringLong())
                .appendProperty("importance", this.importance)
                .toString();
    }

    //-------------------Builder-----------------

    public static final class Builder {
        /**
         * All setters write into this one prototype. A setter called after build() changes only
         * the prototype, not the objects already returned.
         */
        private final AppCompatExitInfo newInstancePrototype;

        public Builder() {
            this.newInstancePrototype = new AppCompatExitInfo();
        }

        public Builder setReason(final AppCompatExitReason val) {
            this.newInstancePrototype.reason = val;
            return this;
        }

        public Builder setTimestamp(final Long val) {
            this.newInstancePrototype.timestamp = val;
            return this;
        }

        public Builder setDescription(final String val) {
            this.newInstancePrototype.description = val;
            return this;
        }

        /**
         * The Builder has no setters for the sub-reason or importance, so both are always null on
         * a built instance.
         */
        public AppCompatExitInfo build() {
            return this.newInstancePrototype.clone();
        }
    }
}
