package com.v3d.equalcore.internal.provider.impl.applications.volume.filter.impl;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.result.enums.EQNetworkGeneration;
import com.v3d.equalcore.internal.provider.impl.applications.volume.cube.model.input.ApplicationVolumeInput;
import com.v3d.equalcore.internal.provider.impl.applications.volume.filter.VolumeFilter;

import java.util.ArrayList;

/**
 * Non-Wifi filter.
 */

public class NonWifiFilter implements VolumeFilter {

    /**
     * With parse mode 2 or 4, every row is rejected.
     */
    private final int parseMethod;

    public NonWifiFilter(int parseMethod) {
        this.parseMethod = parseMethod;
    }

    /**
     * Keep only the non-wifi entries of a volume list.
     * @param volumeInputList (Input) List of volumes.
     * @return Returns a updated volume list holding only non-wifi entries (empty for parse modes 2 and 4).
     */
    @NonNull
    @Override
    public ArrayList<ApplicationVolumeInput> filter(@NonNull ArrayList<ApplicationVolumeInput> volumeInputList) {
        // Always a new list; kept rows are the same instances, not copies.
        ArrayList<ApplicationVolumeInput> filteredList = new ArrayList<>();
        for(ApplicationVolumeInput volumeInput : volumeInputList) {
            if(isAllowed(volumeInput)) {
                filteredList.add(volumeInput);
            }
        }
        return filteredList;
    }

    /**
     * Check if current volume entry is allowed.
     * @param volumeInput (Input) One volume entry.
     * @return True - if this volume is allowed, False - if it isn't.
     */
    boolean isAllowed(ApplicationVolumeInput volumeInput) {
        return volumeInput.getGeneration() != EQNetworkGeneration.WIFI
                && parseMethod != 2
                && parseMethod != 4;
    }
}
