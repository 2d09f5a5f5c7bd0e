/*
 * Exposes the full kernel through static calls. Each method looks up the KernelMode.FULL kernel in
 * KernelRegistry and casts it to EQKernel. A shared lock serialises initContext and init, while
 * start, stop, release, acceptCgu and manager lookups run without it. getManager maps a manager
 * name to the matching getter on the kernel core.
 */
package com.v3d.equalcore.internal;

import android.app.Notification;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.external.EQCoreLifecycleCallbacks;
import com.v3d.equalcore.internal.api.Api;
import com.v3d.equalcore.internal.kernel.KernelMode;
import com.v3d.equalcore.internal.kernel.core.KernelRegistry;
import com.v3d.equalcore.internal.license.LicenseCallback;
import com.v3d.equalcore.internal.provider.EQKpiEvents;

/**
 * This class is wrapping the EQKernel for public API calls
 *
 */
public class EQKernelApi {

    // Lock to force synchronous mode
    private static final Object lock = new Object();

    /**
     * Init the library with Application context.
     * @param pContext: Application context
     */
    public static void initContext(Context pContext) {

        // Holding the lock keeps a concurrent init from running between giving the registry its
        // context and fetching the kernel.
        synchronized (lock) {

            KernelRegistry.initContext(pContext);

            // Fetches the full kernel from the registry
            getKernel();
        }
    }

    /**
     * Set the lifecycle callbacks  for Kernel
     * @param pCallbacks
     */
    public static void setCallbacks(EQCoreLifecycleCallbacks pCallbacks){
        //setting parameters
        getKernel().setLifecycleCallbacks(pCallbacks);
    }


    /**
     * Release the ref in Registry for exemple when your feature won't be used anymore.
     */
    public static void release() {
        EQLog.v("V3D-EQ-KERNEL-API", "release()");
        // Releases only the FULL-mode reference and does not take the lock, so it can overlap an
        // init.
        KernelRegistry.getInstance().release(KernelMode.FULL);
    }




    /**
     * Start the kernel if it's not already Started.
     */
    public static boolean start() {
        EQLog.v("V3D-EQ-KERNEL-API", "start()");
        // Returns the kernel's start result unchanged.
        return getKernel().start();
    }

    /**
     * Get current status of EQKernel
     */
    public static int getKernelState() {
        return getKernel().getStatusCode();
    }

    public static EQKernel getKernel() {
        // The cast throws ClassCastException if the registry's FULL kernel is not an EQKernel.
        return (EQKernel) KernelRegistry.getInstance().getKernel(KernelMode.FULL);
    }

    public static void initWithCallbacks(EQCoreLifecycleCallbacks pCallbacks) {
        // The kernel receives a false show flag and a null notification.
        init(pCallbacks, false, null);
    }

    public static void initWithNotification(EQCoreLifecycleCallbacks pCallbacks, @Nullable Notification pNotification) {
        // The show flag is true even when pNotification is null.
        init(pCallbacks, true, pNotification);
    }

    /**
     * Logs before and after acquiring the lock, so a blocked caller shows up in the log; init2
     * then runs while no other init or initContext can.
     */
    private static void init(EQCoreLifecycleCallbacks pCallbacks, boolean pShowNotification, Notification pNotification) {
        EQLog.i("V3D-EQ-KERNEL-API","init Kernel API wait synchronize()");
        synchronized (lock) {
            EQLog.v("V3D-EQ-KERNEL-API", "init Kernel API()" +
                    " : Thread Name " + Thread.currentThread().getName() + " (" +
                    Thread.currentThread().getId() + ")");
            getKernel().init2(pCallbacks, pShowNotification, pNotification);
        }
    }


    /**
     * Stop the kernel.
     */
    public static boolean stopWithEvent(@NonNull EQKpiEvents pEvent) {
        EQLog.v("V3D-EQ-KERNEL-API", "stop() : " + pEvent);
        // Returns the kernel's stop result for the given event unchanged.
        return getKernel().stop(pEvent);
    }



    /**
     * Method used to load a DQA Identifier
     * @param pDqaId : DQA identifier
     * @param pCallback : response of your callback.
     */
    public static void acceptCgu(String pDqaId, LicenseCallback pCallback) {

        getKernel().acceptCgu(pDqaId, pCallback);

    }


    /**
     * Return a Manager or a feature
     * @param name: Name of the Manager you want
     * @return the Manager, or <code>null</code> if the name is unknown
     */
    public static Api getManager(String name){
        EQLog.v("V3D-EQ-KERNEL-API","getManager() : " + name);
        // A null name makes the switch throw NullPointerException, and an unknown name returns
        // null. Every case goes through hasRequiredPermissions, which yields the kernel core.
        switch (name){
            case "agent_info_manager":
                return getKernel().hasRequiredPermissions().getAgentInfoManager();
            case "agent_settings_manager":
                return getKernel().hasRequiredPermissions().getAgentSettingsManager();
            case "alerting_manager":
                return getKernel().hasRequiredPermissions().getAlertingManager();
            case "anite_client_manager":
                return getKernel().hasRequiredPermissions().getAniteClientManager();
            case "applications_statistics_manager":
                return getKernel().hasRequiredPermissions().getApplicationsStatisticsManager();
            case "debug_manager":
                return getKernel().hasRequiredPermissions().getDebugManager();
            case "device_information_manager":
                return getKernel().hasRequiredPermissions().getDeviceInformationManager();
            case "scenario_manager":
                return getKernel().hasRequiredPermissions().getScenarioManager();
            case "survey_manager":
                return getKernel().hasRequiredPermissions().getSurveyManager();
            case "ticket_manager":
                return getKernel().hasRequiredPermissions().getTicketManager();
            case "user_interface_data_manager":
                return getKernel().hasRequiredPermissions().getUserInterfaceDataManager();
            case "permission_manager":
                return getKernel().hasRequiredPermissions().getPermissionManager();
            case "results_manager":
                return getKernel().hasRequiredPermissions().getResultsManager();
            case "hands_free_detection_service":
                return getKernel().hasRequiredPermissions().getHandsFreeDetectionService();
            case "comlink_manager":
                return getKernel().hasRequiredPermissions().getComlinkManager();
            case "agreement_manager":
                return getKernel().hasRequiredPermissions().getAgreementManager();
            default:
                return null;
        }
    }

}
