/*
 * Base for gateway call results; constructors accept an error code and description but keep
 * neither.
 */
package app.gateway.model;

import androidx.annotation.Nullable;

import com.v3d.android.library.gateway.model.abstracts.APIData;

public abstract class ApiResult2 implements APIData {

    public ApiResult2() {
        this(null, null);
    }

    public ApiResult2(@Nullable final Integer aError, @Nullable final String aDescription) {}
}
