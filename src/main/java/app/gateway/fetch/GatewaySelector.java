/*
 * Picks which gateway data fetcher to use by building one fetcher per configuration and racing
 * them in parallel. select aims each fetcher at its configuration's address or, when it has none,
 * the Wi-Fi DHCP gateway address, then submits every race to a fresh cached thread pool. The first
 * race that returns data goes to the callback on the Handler; if all races finish without data,
 * the callback gets null. The static LOCK guards mExecutor, whose non-null value marks a selection
 * in progress, so a select call during one is ignored.
 */
package app.gateway.fetch;

import app.gateway.client.ApiGatewayClient;
import app.gateway.client.AuthDataFetcher;
import app.gateway.client.LegacyGatewayClient;
import app.gateway.client.MainDataFetcher;
import app.gateway.client.ResponseMapper;
import app.gateway.fetch.address.IpVersion;
import app.gateway.fetch.address.PermissionContext;
import a.a.a.a.a.a.gateway.GatewayFetcher;
import a.a.a.a.a.a.gateway.GatewayMapper;
import a.a.a.a.a.a.gateway.BboxClient;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.v3d.android.library.gateway.callback.GatewayDataFetcherSelectorCallback;
import com.v3d.android.library.gateway.model.GatewayDataFetcherConfiguration;
import com.v3d.android.library.gateway.model.abstracts.GatewayClient;
import com.v3d.android.library.gateway.model.abstracts.GatewayDataFetcher;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class GatewaySelector {
    /**
     * Static, so every selector instance shares this one lock.
     */
    @NonNull
    public static final Object LOCK = new Object();

    /**
     * Executor of the running selection, null when idle; finish compares it by identity to tell
     * its own selection from a later one.
     */
    @Nullable
    public ExecutorService mExecutor;
    @Nullable
    public final WifiManager mWifiManager;
    @Nullable
    public final PermissionContext mPermissionChecker;
    @NonNull
    public final AuthKeys mAuthKeys;
    @NonNull
    public final Handler mHandler;

    public GatewaySelector(@Nullable WifiManager wifiManager, @NonNull Context context, @NonNull AuthKeys authKeys, @NonNull Handler handler) {
        mWifiManager = wifiManager;
        mPermissionChecker = new PermissionContext(context);
        mAuthKeys = authKeys;
        mHandler = handler;
    }

    /**
     * Returns without waiting; the result arrives later through the callback, except when no
     * fetcher can be built, where the callback runs at once on this thread with null.
     */
    public void select(@NonNull final List<GatewayDataFetcherConfiguration> configurations, @NonNull final GatewayDataFetcherSelectorCallback callback) {
        synchronized (LOCK) {
            if (mExecutor != null) {
                // A selection is already in progress
                return;
            }

            Log.v("GWDataFetcherSelect", "Will select GatewayDataFetcher from " + configurations);

            String defaultAddress = null;
            // Without a WifiManager or the Wi-Fi state permission there is no default address, so
            // configurations lacking their own address produce no fetcher.
            if (mWifiManager != null && mPermissionChecker != null && mPermissionChecker.hasPermission("android.permission.ACCESS_WIFI_STATE")) {
                // Compute default address
                final DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
                if (dhcpInfo != null) {
                    final IpVersion version;
                    // DhcpInfo.gateway holds the IPv4 address with its first octet in the lowest
                    // byte, so the bytes are taken from low to high to get network order.
                    final int address = dhcpInfo.gateway;
                    final byte[] addressBytes = new byte[]{
                            (byte) ((address) & 0xff),
                            (byte) ((address >> 8) & 0xff),
                            (byte) ((address >> 16) & 0xff),
                            (byte) ((address >> 24) & 0xff),
                    };

                    InetAddress inetAddress = null;
                    // getByAddress fails only on an illegal array length; the exception is
                    // swallowed, the address stays null and the version becomes UNKNOWN.
                    try {
                        inetAddress = InetAddress.getByAddress(addressBytes);
                    } catch (UnknownHostException e) {
                        // Ignore
                    }

                    if (inetAddress != null) {
                        version = inetAddress instanceof Inet4Address ? IpVersion.VERSION_4 : inetAddress instanceof Inet6Address ? IpVersion.VERSION_6 : IpVersion.UNKNOWN;
                    } else {
                        version = IpVersion.UNKNOWN;
                    }

                    defaultAddress = inetAddress != null ? inetAddress.getHostAddress() : null;
                    if (defaultAddress != null && version == IpVersion.VERSION_6) {
                        // Strip the IPv6 scope id
                        int i = defaultAddress.indexOf("%");
                        if (i >= 0) {
                            defaultAddress = defaultAddress.substring(0, i);
                        }
                    }
                }
            }

            final ArrayList<GatewayDataFetcher> instances = new ArrayList<>();
            for (GatewayDataFetcherConfiguration config : configurations) {
                GatewayDataFetcher instance = null;
                // Each fetcher gets its own client with 3-second connect, read and write timeouts.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.SECONDS)
                        .writeTimeout(3, TimeUnit.SECONDS);

                String address = config.getAddress();
                if (address == null) {
                    address = defaultAddress;
                }

                if (address != null) {
                    // Ordinal 0 builds a MainDataFetcher, 1 an AuthDataFetcher whose client
                    // answers digest challenges with the AuthKeys credentials, and 2 a
                    // GatewayFetcher; any other ordinal yields no fetcher.
                    switch (config.getType().ordinal()) {
                        case 0:
                            instance = new MainDataFetcher(new ApiGatewayClient(config.getProtocol().toString(), address, builder.build()), new ResponseMapper());
                            break;
                        case 1:
                            builder.authenticator(new DigestAuthenticator(new Credentials(new String(mAuthKeys.user), new String(mAuthKeys.password))));
                            instance = new AuthDataFetcher(new LegacyGatewayClient(config.getProtocol().toString(), address, builder.build()), new ResponseMapper());
                            break;
                        case 2:
                            instance = new GatewayFetcher(new BboxClient(config.getProtocol().toString(), address, builder.build()), new GatewayMapper());
                            break;
                        default:
                            break;
                    }
                }

                // Configurations without a usable address or with an unhandled type are left out,
                // so instances can be shorter than configurations.
                if (instance != null) {
                    instances.add(instance);
                }
            }

            // Shared by all races of this selection: the flag admits a single winner and the
            // counter shows when every fetcher has reported.
            final AtomicBoolean didSelectFetcher = new AtomicBoolean(false);
            final AtomicInteger completionCount = new AtomicInteger();

            if (instances.size() > 0) {
                // Set before any submission so each race can compare it with its own executor;
                // because select still holds LOCK, races wait for the lock until select returns.
                final ExecutorService executor = Executors.newCachedThreadPool();
                mExecutor = executor;
                for (final GatewayDataFetcher fetcher : instances) {
                    synchronized (LOCK) {
                        if (mExecutor != null) {
                            mExecutor.submit(() -> raceFetcher(fetcher, didSelectFetcher, callback, completionCount, instances, executor));
                        }
                    }
                }
            } else {
                // No fetcher could be built, so null is reported directly rather than through the
                // Handler.
                callback.onSelectionComplete(null);
            }
        }
    }

    /**
     * Runs on an executor thread and calls race while holding LOCK, so no two race calls of any
     * selector run at once.
     */
    private void raceFetcher(GatewayDataFetcher fetcher, final AtomicBoolean didSelectFetcher, final GatewayDataFetcherSelectorCallback callback, final AtomicInteger completionCount, final List<GatewayDataFetcher> fetchers, final ExecutorService executor) {
        synchronized (LOCK) {
            fetcher.race(new GatewayClient.APICallback() {
                @Override
                public void onCompleted(@Nullable Object data) {
                    // compareAndSet lets only the first non-null result win; later successes from
                    // other fetchers still count toward completion but are not reported.
                    if (data != null && didSelectFetcher.compareAndSet(false, true)) {
                        Log.i("GWDataFetcherSelect", "Did select " + fetcher);
                        // Posting to the Handler delivers the winner on the Handler's thread
                        // rather than on the executor thread.
                        mHandler.post(() -> callback.onSelectionComplete(fetcher));
                    }
                    finish();
                }

                @Override
                public void onFailure(@Nullable Integer error, @NonNull IOException e) {
                    finish();
                }

                // Ends the selection at the first success, or after the last fetcher reports
                // without one. Once mExecutor is no longer this selection's executor, later
                // completions do nothing, so a late answer can't end the next selection.
                private void finish() {
                    synchronized (LOCK) {
                        final boolean selected = didSelectFetcher.get();
                        final int count = completionCount.incrementAndGet();
                        final int expected = fetchers.size();
                        if (mExecutor == executor && (selected || count == expected)) {

                            // A winner was already posted in onCompleted, so only the no-winner
                            // outcome is reported here.
                            if (!selected) {
                                mHandler.post(() -> callback.onSelectionComplete(null));
                            }

                            // shutdownNow tries to interrupt the races still running; their later
                            // completions find mExecutor changed and do nothing.
                            mExecutor.shutdownNow();
                            mExecutor = null;
                            Log.v("GWDataFetcherSelect", "Did shutdown ExecutorService (" + selected + ", " + count + "/" + expected + ")");
                        }
                    }
                }
            });
        }
    }
}
