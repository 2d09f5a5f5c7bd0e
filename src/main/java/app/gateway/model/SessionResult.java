package app.gateway.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters to a session
 */
public class SessionResult extends ApiResult2 {

    /**
     * Null for error results and when the login reply lacks contextID.
     */
    @Nullable public final String contextId;

    public SessionResult(@NonNull final String aContextId,
                         @NonNull final List<String> aGroups) {
        super(null, null);

        this.contextId = aContextId;
    }

    public SessionResult(@Nullable final Integer aError, @Nullable final String aDescription) {
        super(aError, aDescription);

        this.contextId = null;
        new ArrayList<>();
    }

    /**
     * Provide the context ID
     * @return The context ID to the current session, or null if error
     */
    @Nullable
    public String getContextId() {
        return this.contextId;
    }
}
