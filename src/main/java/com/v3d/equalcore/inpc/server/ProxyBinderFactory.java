package com.v3d.equalcore.inpc.server;

import android.content.Context;
import android.util.Log;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.inpc.server.binder.AgentInfoBinder;
import com.v3d.equalcore.inpc.server.binder.AgentSettingsBinder;
import com.v3d.equalcore.inpc.server.binder.AgreementBinder;
import com.v3d.equalcore.inpc.server.binder.AlertingBinder;
import com.v3d.equalcore.inpc.server.binder.ComlinkBinder;
import com.v3d.equalcore.inpc.server.binder.DebugBinder;
import com.v3d.equalcore.inpc.server.binder.DeviceInformationBinder;
import com.v3d.equalcore.inpc.server.binder.PermissionBinder;
import com.v3d.equalcore.inpc.server.binder.ResultsBinder;
import com.v3d.equalcore.inpc.server.binder.ScenarioBinder;
import com.v3d.equalcore.inpc.server.binder.SettingsServer;
import com.v3d.equalcore.inpc.server.binder.SurveyBinder;
import com.v3d.equalcore.inpc.server.binder.TicketBinder;
import com.v3d.equalcore.inpc.server.binder.UiDataServer;
import com.v3d.equalcore.internal.EQKernelApi;

import java.util.HashMap;

/**
 * Factory that matches incoming intent actions to binders.
 */
public class ProxyBinderFactory {

    /**
     * Cleared by reset; the next getInstance then builds a new factory and calls initContext
     * again.
     */
    private static ProxyBinderFactory instance;
    private HashMap<String, ProxyImp> proxies;
    private static final Object lock = new Object();

    /*
     * Singleton do not use constructor
     */
    private ProxyBinderFactory(Context context) {
        synchronized (lock) {
            Log.v("ProxyBinder", "init BinderFactory() : " +
                    "Thread Name " + Thread.currentThread().getName() + " (" + Thread.currentThread().getId() + ")");
            proxies = new HashMap<>();
            EQKernelApi.initContext(context);
        }
    }

    /**
     * The context is used only when no instance exists, on the first call or the first call after
     * reset.
     */
    public static ProxyBinderFactory getInstance(Context context) {
        if (instance == null) {
            instance = new ProxyBinderFactory(context);
        }
        return instance;
    }

    /**
     * Resolves the binder for the given ID, creating and caching its proxy on first use.
     *
     * @param id The ID used to build the binder.
     * @return The resolved binder.
     */
    public Object getBinder(String id) {
        // Each ID gets one proxy per factory, so repeated binds with the same action reuse it.
        if (!proxies.containsKey(id)) {
            ProxyImp proxy = createProxy(id);
            proxies.put(id, proxy);
        }
        // resolve runs on every call; whether it yields a new object is up to the proxy.
        // CoreApiProxy always returns the same stub.
        return proxies.get(id).resolve();
    }

    /**
     * This method contains a mapping between API id and their implementation, it creates the matching
     * proxy.
     * Note that proxies are cached per ID by getBinder.
     *
     * @param id : id of the targeted API
     * @return Proxy for given API id
     */
    ProxyImp createProxy(String id) {
        EQLog.v("ProxyBinder", "createProxyImpForID : " + id);
        // The cases must match the intent actions clients bind with. An unknown ID throws before
        // anything is cached, so every later request for it throws again.
        switch (id) {
            case "AGENT_INFORMATION_MANAGER":
                return new AgentInfoBinder();

            case "RESULT_MANAGER":
                return new ResultsBinder();

            case "TICKET_MANAGER":
                return new TicketBinder();

            case "PERMISSION_MANAGER":
                return new PermissionBinder();

            case "ALERTING_MANAGER":
                return new AlertingBinder();

            case "ONCLICK_MANAGER":
                return new ScenarioBinder();

            case "USER_PREFERENCES_MANAGER":
                return new SettingsServer();

            case "USER_INTERFACE_DATA_MANAGER":
                return new UiDataServer();

            case "MESSAGE_MANAGER":
                return new ComlinkBinder();

            case "AGENT_SETTINGS_MANAGER":
                return new AgentSettingsBinder();

            case "AGREEMENT_MANAGER":
                return new AgreementBinder();

            case "SURVEY_MANAGER":
                return new SurveyBinder();

            case "CORE_API":
                return new CoreApiProxy();

            case "DEBUG_MANAGER":
                return new DebugBinder();

            case "DEVICE_INFORMATION_MANAGER":
                return new DeviceInformationBinder();

            default:
                throw new UnsupportedOperationException("No Proxy found for ID " + id);
        }
    }

    /**
     * Only drops the static reference; its cached proxies go with the old instance.
     */
    public static void reset() {
        instance = null;
    }
}
