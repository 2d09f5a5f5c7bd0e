/*
 * Holds whether the WAN link is up; the error constructor sets linkUp to false, so an error reads
 * the same as a down link.
 */
package app.gateway.model;

import androidx.annotation.Nullable;

public class WanStatusResult extends ApiResult2 {

    public final boolean linkUp;

    public WanStatusResult(final boolean aLinkUp) {
        super(null, null);

        this.linkUp = aLinkUp;
    }

    public WanStatusResult(@Nullable final Integer aError, @Nullable final String aDescription) {
        super(aError, aDescription);

        this.linkUp = false;
    }
}
