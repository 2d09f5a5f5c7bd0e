/*
 * Empty BboxModel returned for CPU placeholder responses; it ignores its constructor argument and
 * stores nothing.
 */
package app.gateway.api;

import androidx.annotation.NonNull;

import app.bbox.model.BboxModel;

public class PlaceholderData implements BboxModel {
    public PlaceholderData(CpuPlaceholderApi cpuPlaceholderApi) {
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
