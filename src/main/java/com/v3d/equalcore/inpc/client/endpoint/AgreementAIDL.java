/*
 * Exposes the agreement manager API to the client by forwarding each call to a remote
 * IAgreementService over a bound service connection. The connector base class delivers the
 * service's IBinder through receiveBinder, which turns it into the typed mBinder proxy. Each
 * public method wraps one binder call in a Callable and hands it to callRemoteMethod with the
 * shared "AGREEMENT_MANAGER" action and its own method name, so the binder is only touched inside
 * those callables. The getters pass 0 or false as an extra argument, while the update methods pass
 * none because they return nothing.
 */
package com.v3d.equalcore.inpc.client.endpoint;

import android.content.Context;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.v3d.equalcore.external.manager.EQAgreementManager;
import com.v3d.equalcore.aidl.agreement.IAgreementService;
import com.v3d.equalcore.connection.ClientRegistry;
import com.v3d.equalcore.connection.SessionFactory;
import com.v3d.equalcore.service.connector.BoundServiceConnector;

import java.util.concurrent.Callable;

/**
 * AIDL Client implementation
 */
public class AgreementAIDL extends BoundServiceConnector implements EQAgreementManager
{
    //Binder
    private IAgreementService mBinder;

    /**
     * Public constructor
     *
     * @param context          Global android context
     * @param sessionFactory   Session accessor
     * @param clientRegistry   Client session registry to save and get client session
     */
    public AgreementAIDL(@NonNull Context context, @NonNull SessionFactory sessionFactory, @NonNull ClientRegistry clientRegistry)
    {
        super(context, sessionFactory, clientRegistry);
    }

    @Override
    public int getLicenseVersion() {
        // The same action string is returned by getServiceAction, so the method calls and the
        // connection target the same service.
        return callRemoteMethod("AGREEMENT_MANAGER", "GET_LICENSE_VERSION", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // mBinder is only assigned in receiveBinder, so this call depends on the binder
                // having been received before callRemoteMethod runs the callable.
                return mBinder.getLicenseVersion();
            }
        }, 0);
    }

    @Override
    public int getPrivacyVersion() {
        return callRemoteMethod("AGREEMENT_MANAGER", "GET_PRIVACY_VERSION", new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return mBinder.getPrivacyVersion();
            }
        }, 0);
    }

    @Override
    public boolean hasLicenseUpdate(final int versionAvailable) {
        return callRemoteMethod("AGREEMENT_MANAGER", "HAS_LICENSE_UPDATE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // versionAvailable is declared final so the anonymous Callable can capture it and
                // forward it unchanged to the remote service.
                return mBinder.hasLicenseUpdate(versionAvailable);
            }
        }, false);
    }

    @Override
    public boolean hasPrivacyUpdate(final int versionAvailable) {
        return callRemoteMethod("AGREEMENT_MANAGER", "HAS_PRIVACY_UPDATE", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mBinder.hasPrivacyUpdate(versionAvailable);
            }
        }, false);
    }

    @Override
    public void receiveBinder(IBinder service)
    {
        // Converts the raw IBinder into the IAgreementService proxy that every callable in this
        // class uses.
        mBinder = IAgreementService.Stub.asInterface(service);
    }

    @Override
    public void updateLicenseVersion(final int version) {
        callRemoteMethod("AGREEMENT_MANAGER", "UPDATE_LICENSE_VERSION", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mBinder.updateLicenseVersion(version);
                // The Callable must return a Void value, so null is returned after the one-way
                // remote update.
                return null;
            }
        });
    }

    @Override
    public void updatePrivacyVersion(final int version) {
        callRemoteMethod("AGREEMENT_MANAGER", "UPDATE_PRIVACY_VERSION", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mBinder.updatePrivacyVersion(version);
                return null;
            }
        });
    }


    @Override
    public String getServiceAction()
    {
        return "AGREEMENT_MANAGER";
    }

    @Override
    protected void onServiceDisconnected() {
        // Nothing to do
    }
}
