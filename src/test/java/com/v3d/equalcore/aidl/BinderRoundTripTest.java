/*
 * Exercises the binder interfaces IAgreementService, KpiOverloadListener, MessageService and
 * MessageCallback across a simulated process boundary. remote wraps a Stub in a Binder that holds
 * no local interface, so Stub.asInterface returns a Proxy, and every call is written into a
 * Parcel, passed through transact to the Stub's onTransact and read there, with the reply
 * returning the same way. Callbacks passed as arguments travel as binders, and wrapping them with
 * remote too makes the server call back through a Proxy as well.
 */
package com.v3d.equalcore.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.v3d.equalcore.aidl.agreement.IAgreementService;
import com.v3d.equalcore.aidl.message.MessageCallback;
import com.v3d.equalcore.aidl.message.MessageService;
import com.v3d.equalcore.aidl.settings.KpiOverloadListener;
import com.v3d.equalcore.external.exception.EQError;
import com.v3d.equalcore.external.manager.message.EQMessage;
import com.v3d.equalcore.internal.exception.ParcelableEQError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The hand-written binder interfaces: calls through a Proxy cross as parcels to the Stub of the
 * other side, with their arguments, results and callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderRoundTripTest {

    /**
     * A binder of "another process": it hands each transaction to the stub, but holds no local
     * interface, so asInterface gives a Proxy.
     */
    private static IBinder remote(final Binder stub) {
        // Only onTransact is overridden and no interface is attached, so queryLocalInterface finds
        // nothing, which forces asInterface to build a Proxy; stub.transact then runs the stub's
        // own onTransact on the same parcels.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void agreementCallsCrossWithArgumentsAndResults() throws RemoteException {
        // A one-element array holds the server state so the anonymous Stub can change it; the
        // client sees changes only through calls.
        final int[] licence = {3};
        IAgreementService.Stub server = new IAgreementService.Stub() {
            public int getLicenseVersion() { return licence[0]; }
            public int getPrivacyVersion() { return 1; }
            public boolean hasLicenseUpdate(int version) { return version > licence[0]; }
            public boolean hasPrivacyUpdate(int version) { return false; }
            public void updateLicenseVersion(int version) { licence[0] = version; }
            public void updatePrivacyVersion(int version) { }
        };
        IAgreementService client = IAgreementService.Stub.asInterface(remote(server));

        assertNotSame(server, client);
        // The stub is itself a local binder, so asInterface returns it unchanged instead of
        // building a Proxy.
        assertSame(server, IAgreementService.Stub.asInterface(server));
        assertEquals(3, client.getLicenseVersion());
        // Worked case: 5 > 3 gives true, and after the update to 7, 5 > 7 gives false, which
        // proves the update crossed to the server.
        assertTrue(client.hasLicenseUpdate(5));
        client.updateLicenseVersion(7);
        assertEquals(7, client.getLicenseVersion());
        assertFalse(client.hasLicenseUpdate(5));
    }

    @Test
    public void callbacksCrossAsBindersBothWays() throws RemoteException {
        KpiOverloadListener overload = KpiOverloadListener.Stub.asInterface(remote(new KpiOverloadListener.Stub() {
            public String overloadKpi(String kpiName, String value) { return kpiName + "=" + value; }
        }));
        assertEquals("rsrp=-90", overload.overloadKpi("rsrp", "-90"));

        // The client's callback goes to the server as a binder; the server answers through it.
        MessageService service = MessageService.Stub.asInterface(remote(new MessageService.Stub() {
            public void refresh(MessageCallback callback) throws RemoteException { callback.onNoNewMessages(); }
            public void setReadMessage(EQMessage message) { }
        }));
        final int[] noNewMessages = {0};
        // This callback is a plain Stub passed as a binder; transact runs synchronously here, so
        // the server's onNoNewMessages call has already raised the counter to 1 when refresh
        // returns.
        service.refresh(new MessageCallback.Stub() {
            public void onMessagesReceived(List<EQMessage> messages) { }
            public void onNoNewMessages() { noNewMessages[0]++; }
            public void onError(EQError error) { }
        });
        assertEquals(1, noNewMessages[0]);
    }

    @Test
    public void anErrorCrossesToTheClientsCallback() throws RemoteException {
        MessageService service = MessageService.Stub.asInterface(remote(new MessageService.Stub() {
            public void refresh(MessageCallback callback) throws RemoteException { callback.onError(new ParcelableEQError(5000, "Network error")); }
            public void setReadMessage(EQMessage message) { }
        }));
        final EQError[] received = {null};
        // Here the callback is wrapped with remote too, so the server calls it through a Proxy and
        // the error is written into a parcel; its code 5000 and its message are expected to be
        // read back intact on the client's side.
        service.refresh(MessageCallback.Stub.asInterface(remote(new MessageCallback.Stub() {
            public void onMessagesReceived(List<EQMessage> messages) { }
            public void onNoNewMessages() { }
            public void onError(EQError error) { received[0] = error; }
        })));
        assertEquals(5000, received[0].getErrorCode());
        assertEquals("Network error", received[0].getErrorMessage());
    }
}
