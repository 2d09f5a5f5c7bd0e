/*
 * Routes KPI envelopes to storage. postEnvelope sends an EnvelopeCopy straight to spoolEnvelope
 * and a ResultEnvelope to finalizeTask, which spools a copy first and then, when the isResult flag
 * is set, saves the KPI through the results manager. Spooling writes the KPI to the spooler
 * manager unless isSpoolerEnabled is false, and then records the KPI's GPS part in LastGpsHolder.
 * Every method is static, and the class keeps no state of its own.
 */
package com.v3d.equalcore.internal.kpisend;

import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.enums.EQBootFlag;
import com.v3d.equalcore.internal.api.ManagerRegistry;
import com.v3d.equalcore.internal.kpi.EQKpiBase;
import com.v3d.equalcore.internal.kpi.EQKpiInterface;
import com.v3d.equalcore.internal.kpi.base.EQBootKpi;
import com.v3d.equalcore.internal.kpi.part.EQGpsKpiPart;
import com.v3d.equalcore.internal.kpisend.envelope.Envelope;
import com.v3d.equalcore.internal.kpisend.envelope.EnvelopeCopy;
import com.v3d.equalcore.internal.kpisend.envelope.ResultEnvelope;
import com.v3d.equalcore.internal.transition.LastGpsHolder;

public class KpiDispatcher {


    //====================================================================================================
    // Public methods
    //====================================================================================================
    /**
     * Post an envelop
     */
    public static void postEnvelope(@NonNull Envelope p_oEnvelope, @NonNull ManagerRegistry p_oKernel) {

        EQLog.v("V3D-EQ-KPI", "Post envelop " + p_oEnvelope.toString() + " Class type : " + p_oEnvelope.getClass());


        // EnvelopeCopy and ResultEnvelope each extend Envelope directly, so at most one branch
        // matches. Any other Envelope subclass is only logged above.
        if (p_oEnvelope instanceof EnvelopeCopy)
            spoolEnvelope((EnvelopeCopy) p_oEnvelope, p_oKernel);
         else if (p_oEnvelope instanceof ResultEnvelope)
             finalizeTask((ResultEnvelope) p_oEnvelope, p_oKernel);
        
    }

    //====================================================================================================
    // Private methods
    //====================================================================================================
    /**
     * Send a GPS part (if available)
     */
    static void sendGpsInfos(@NonNull EnvelopeCopy p_oKpiEnvelopCopy)
    {

        Object lKpiEvent = p_oKpiEnvelopCopy.getKpi();
        // Only an EQKpiBase carries a GPS part. A null part leaves the position already held in
        // LastGpsHolder unchanged.
        if (lKpiEvent != null && lKpiEvent instanceof EQKpiBase) {
            // Retrieve the GPS part
            EQGpsKpiPart lGpsPart = ((EQKpiBase) lKpiEvent).getGpsInfos();
            if (lGpsPart != null) {
                LastGpsHolder.getInstance().setGpsPart(lGpsPart);
            }
        }
    }

    /**
     * Finalize the processing task
     */
    public static void finalizeTask(ResultEnvelope p_oResultKpiEnvelop, @NonNull ManagerRegistry p_oKernel) {

        EQLog.v("V3D-EQ-KPI", "finalizeTask()");

        // Place the envelop in the spooler (copy)
        EnvelopeCopy lEnvelopCopy = new EnvelopeCopy(p_oResultKpiEnvelop);
        // The copy holds the same KPI and params bundle as the original, so spooling always runs
        // before the result check and reads the same flags.
        spoolEnvelope(lEnvelopCopy, p_oKernel);

        // Check for a kpi result needed
        if (p_oResultKpiEnvelop.getParams().getBoolean("isResult")) {

            // isResult is false when the key is absent. When the spooler is disabled, the KPI is
            // marked sent before it is saved, because the spooling step skipped it. Any exception,
            // including a failed cast, is logged and swallowed.
            try {
                // Update the KPI if needed
                if (!p_oResultKpiEnvelop.getParams().getBoolean("isSpoolerEnabled", true))
                    ((EQKpiBase) p_oResultKpiEnvelop.getKpi()).setSent(true);
                p_oKernel.getResultsManager().save((EQKpiInterface)p_oResultKpiEnvelop.getKpi());
            }catch (Exception e){
                EQLog.e("V3D-EQ-KPI", "Failed to save result ("+e+")");
            }
        }
    }

    /**
     * Add an envelop to the spooler
     */
    private static void spoolEnvelope(EnvelopeCopy p_oEnvelopeCopy, @NonNull ManagerRegistry p_oKernel) {

        // Place the envelop in the spooler (if it's authorised)
        if (p_oEnvelopeCopy.getParams().getBoolean("isSpoolerEnabled", true)) {
            // isSpoolerEnabled defaults to true, so a bundle without that key is spooled. The KPI
            // must implement EQKpiInterface, or the cast throws.
            p_oKernel.getSpoolerManager().saveKpi2((EQKpiInterface)p_oEnvelopeCopy.getKpi());
        }
        else
            EQLog.d("V3D-EQ-KPI", "Envelop shouldn't be spooled : "+ p_oEnvelopeCopy.getKpi());

        // Send GPS infos
        sendGpsInfos(p_oEnvelopeCopy);

        handleBootKpi(p_oEnvelopeCopy);
    }


    /**
     * For a boot KPI, reads its event and selects the location flag
     *
     */
     static void handleBootKpi(@NonNull EnvelopeCopy p_oEnvelopeCopy) {

        if(p_oEnvelopeCopy.getKpi() instanceof EQBootKpi){
            ((EQBootKpi)p_oEnvelopeCopy.getKpi()).getEvent();

            EQBootFlag lFlag = EQBootFlag.LOCATION;
        }
    }

}
