package com.v3d.equalcore.internal.provider;

import androidx.annotation.NonNull;

import com.v3d.android.library.radio.radio.RadioInformationProviderCallback;
import com.v3d.android.library.radio.radio.model.RadioInformation;
import com.v3d.android.library.radio.sim.SimInformationExtended;
import com.v3d.equalcore.internal.kpi.part.EQRadioEventKpiPart;
import com.v3d.equalcore.internal.kpi.part.EQRadioKpiPart;
import com.v3d.equalcore.internal.provider.mapping.radio.RadioKpiMapper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class in charge of listening to radio information changes for a SIM slot
 * and filling the registered radio event parts accordingly.
 */
public class RadioEventListener implements RadioInformationProviderCallback {

    /**
     * Reference to a Radio KPI Mapper
     */
    @NonNull
    private final RadioKpiMapper radioKpiMapper;

    /**
     * Reference of the Provider manager
     */
    @NonNull
    private final ProviderManager providerManager;

    /**
     * List of EQRadioEventKpiParts to fill
     */
    private Set<EQRadioEventKpiPart> radioEventParts = new HashSet<>();

    public RadioEventListener(@NonNull ProviderManager providerManager, @NonNull RadioKpiMapper radioKpiMapper) {
        this.providerManager = providerManager;
        this.radioKpiMapper = radioKpiMapper;
    }

    /**
     * Register a radio event part; the first one starts listening to the radio of the given slot
     * @param slotIndex SIM Slot Index
     * @param radioEventKpiPart Radio Event part
     */
    public synchronized void addSlotListener(int slotIndex, @NonNull EQRadioEventKpiPart radioEventKpiPart){

        // Only the step from zero to one part registers the callback, using the slot of that first
        // part. Later parts reuse it whatever their slot. Re-adding a known part does nothing.
        if(radioEventParts.add(radioEventKpiPart) && radioEventParts.size() == 1) {
            for (SimInformationExtended sim : providerManager.getSimProvider().getSimInformations()) {

                Integer simIndex = sim.getSlotIndex();
                // SIMs without a slot index are skipped. If no SIM matches, no callback is
                // registered.
                if (simIndex != null && simIndex == slotIndex) {
                    providerManager.getRadioProvider().addCallback(this, sim);
                }
            }
        }
    }

    /**
     * @param oldRadioInformation previous list of SIM/Radio Information
     * @param newRadioInformation new list of SIM/Radio Information
     */
    @Override
    public synchronized void onRadioInformationsChanged(
            @NonNull List<RadioInformation> oldRadioInformation,
            @NonNull List<RadioInformation> newRadioInformation) {

        // Each part gets its own new EQRadioKpiPart, mapped from the new list only.
        for(EQRadioEventKpiPart radioEventKpiPart : radioEventParts) {

            // Create new Radio KPI Part
            EQRadioKpiPart eqRadioKpiPart = new EQRadioKpiPart();

            // Map to it and add to radio event part
            radioEventKpiPart.addRadioEvent(radioKpiMapper.mapRadioInformation(eqRadioKpiPart, newRadioInformation));
        }
    }

    /**
     * Unregister the data listener
     * @param radioEventKpiPart Radio event to remove
     */
    public synchronized void removeRadioEventPart(@NonNull EQRadioEventKpiPart radioEventKpiPart) {

        // The callback is removed only when the last part goes. Removing an unknown part does
        // nothing.
        if(radioEventParts.remove(radioEventKpiPart)  && radioEventParts.size() == 0){
            providerManager.getRadioProvider().removeCallback(this);
        }
    }
}
