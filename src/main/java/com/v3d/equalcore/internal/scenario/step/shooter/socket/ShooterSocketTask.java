package com.v3d.equalcore.internal.scenario.step.shooter.socket;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketInformation.TransferState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLSocketFactory;

import static com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketException.ExtendedCode.OPEN_SOCKET_EXCEPTION;
import static com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketException.ExtendedCode.OPEN_SOCKET_TIMEOUT;
import static com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketException.ExtendedCode.RESOLVE_DNS_EXCEPTION;
import static com.v3d.equalcore.internal.scenario.step.shooter.socket.ShooterSocketException.ExtendedCode.RESOLVE_DNS_TIMEOUT;

/**
 * This class define a simple socket speed test task.
 *  Goal :
 *  <ul>
 *      <li>Connect to the socket</li>
 *      <li>Wait that all other sockets are connected</li>
 *      <li>Send the request</li>
 *      <li>Transfer the expected data</li>
 *      <li>Read the response</li>
 *      <li>Close the socket and its buffers</li>
 *  </ul>
 */
public abstract class ShooterSocketTask implements Runnable {

    /**
     * Static, so socket closes of all task instances are serialized, not just this one's.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "V3D-EQ-SCENARIO";

    /**
     * Budget shared by DNS and connect. Example: resolution takes 3000 ms, so openSocket gets 7000
     * ms, which also becomes the socket read timeout.
     */
    private static final int DNS_TIMEOUT = 10000;
    /**
     * Grace period after kill() before the result is forced out.
     */
    private static final int FINISH_SOCKET_TIMEOUT = 500;


    /**
     * This enum define all possible state of a task
     */
    public enum State {
        IDLE, CONNECTING, CONNECTED, WAITING, /* Connected & Waiting (Step spawn all socket before starting) */
        TRANSFERING, TRANSFERED, /* Data transferred & waiting response */
        FINISHED, ABORTED, FAILED
    }

    /**
     * A task rejected after shutdown is dropped without throwing. The Future from submit then
     * never completes, so a caller's timed get ends in TimeoutException.
     */
    private static final RejectedExecutionHandler rejectedHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(final Runnable r, final ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                executor.submit(r);
            }
        }
    };

    @NonNull
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectedHandler);
    @NonNull
    private final ScheduledExecutorService timeoutExecutor = new ScheduledThreadPoolExecutor(1, rejectedHandler);

    @Nullable
    private ScheduledFuture timeoutFuture;
    @Nullable
    private Socket socket;

    State state = State.IDLE;

    /**
     * Callback of the current socket listener {@link SocketTaskListener}
     */
    @NonNull
    private final SocketTaskListener callback;
    /**
     * Socket maximum timeout
     */
    private final long timeout;
    @NonNull
    @VisibleForTesting
    final String url;

    /**
     * Starts true so a connected task pauses in WAITING. resume() and kill() clear it, so a task
     * that connects after that skips the wait.
     */
    private boolean waiting;

    /**
     * -1 means no HTTP code was received.
     */
    private int httpCode = -1;
    private Throwable error;
    @NonNull
    private String httpMessage = "";

    /**
     * Updated by subclasses during the transfer and reported in every result, including aborts.
     */
    protected long bytesTransferred = 0;
    private final AtomicBoolean finished = new AtomicBoolean(false);
    private final int testId;
    /**
     * -1 until the socket connects; set just before the listener is notified.
     */
    private long connectedTime = -1;

    ShooterSocketTask(final int testId,
                      @NonNull final String url,
                      @NonNull final SocketTaskListener callback,
                      final long timeout) {

        this.testId = testId;
        this.timeout = timeout;
        this.callback = callback;
        this.waiting = true;
        this.url = url;
    }

    /**
     * Returns true only if the output was shut down and the socket closed. False when there is no
     * socket, the shutdown failed or close threw.
     */
    private boolean closeSocket() {

        synchronized (LOCK) {
            if (socket != null) {
                try {
                    if (!shutdownOutputSocket()) {
                        return false;
                    }
                    socket.close();
                    return true;
                } catch (IOException e) {
                    EQLog.w(TAG, "[" + testId + "] Can't close socket" + " (" + e + ")");
                }
            }
        }
        return false;
    }

    /**
     * On an SSLSocket shutdownOutput throws UnsupportedOperationException, so for HTTPS this path
     * always closes the whole socket and returns false. Returns true only when a socket exists and
     * its output is shut down or already was.
     */
    private boolean shutdownOutputSocket() {
        EQLog.d(TAG, "[" + testId + "] shutdownOutputSocket");
        try {
            if (socket != null) {
                if (!socket.isOutputShutdown()) {
                    socket.shutdownOutput();
                }
                return true;
            }
        } catch (IOException | UnsupportedOperationException e) {
            EQLog.w(TAG, "Error shutdown socket" + " (" + e + ")");
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return false;
        }
        return false;
    }

    @Override
    public void run() {
        EQLog.v(TAG, "[" + testId + "] run()");

        ShooterSocketInformation socketInformation;
        if (state != State.ABORTED) {
            // A negative timeout is reported as INVALID_PARAMETERS without touching the network.
            if (timeout >= 0) {
                socketInformation = startTest(timeout, url);
            } else {
                socketInformation = new ShooterSocketInformation(TransferState.INVALID_PARAMETERS, -1, "", bytesTransferred, -1, null);
            }
        } else {
            socketInformation = new ShooterSocketInformation(TransferState.ABORTED, -1, "", bytesTransferred, -1, null);
        }
        finishTest(socketInformation);
    }

    /**
     * Abort a paused or running socket.
     * Kill buffer and expect that all socket are finished (not wait the socket timeout for the correct value)
     */
    public void kill() {
        EQLog.v(TAG, "[" + testId + "] kill socket");
        waiting = false;
        state = State.ABORTED;

        // Closing the socket makes a worker blocked in socket I/O fail with an exception.
        closeSocket();

        //In Case of socket are not warn that is close
        if (!finished.get()) {
            timeoutFuture = timeoutExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    EQLog.v(TAG, "Finish Test after timeout");
                    TransferState transferState = TransferState.ABORTED;
                    State currentState = ShooterSocketTask.this.state;
                    // A socket that got past the transfer before being killed still counts as a
                    // finished transfer.
                    if (currentState == State.TRANSFERED || currentState == State.FINISHED) {
                        transferState = TransferState.TRANSFER_FINISHED;
                    }
                    finishTest(new ShooterSocketInformation(transferState, httpCode, httpMessage, bytesTransferred, connectedTime, error));
                }
            }, FINISH_SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    @VisibleForTesting
    boolean notifyConnected() {
        this.callback.onSocketFinished(testId);
        return true;
    }


    /**
     * Remove the suspended state of a socket and you can start or resume to run.
     */
    public void resume() {
        EQLog.v(TAG, "[" + testId + "] resume socket");
        waiting = false;
    }

    /**
     * Run the socket and manage to do the:
     * <ul>
     *     <li>DNS resolution</li>
     *     <li>Open socket communication</li>
     *     <li>Send request</li>
     *     <li>Transfer data</li>
     *     <li>Wait response</li>
     * </ul>
     * DNS resolution and socket opening are timeout checked.
     * At finish, close all socket buffer
     * @param timeout passed to the request
     * @param url to use during transfer
     * @return Socket information in OK case include connection time + bytes transferred
     *          or error (code + reason)
     */
    @VisibleForTesting
    ShooterSocketInformation startTest(final long timeout, @NonNull final String url) {
        EQLog.v(TAG, "[" + testId + "] startTest(" + timeout + ", " + url + ")");

        OutputStream output = null;
        BufferedReader reader = null;

        // Stays ABORTED when aborted before start, or when the exception's reason is not matched
        // in the switch.
        TransferState transferState = TransferState.ABORTED;

        if (state != State.ABORTED) {
            try {
                // DNS Resolution & open socket
                state = State.CONNECTING;

                URL parsedUrl = new URL(url);

                EQLog.d(TAG, "[" + testId + "] " + "Perform DNS resolution");
                long starTime = System.currentTimeMillis();
                InetAddress address = resolveAddress(parsedUrl);
                long remainingTime = DNS_TIMEOUT - (System.currentTimeMillis() - starTime);

                // A lookup that returned but used up the whole budget is reported as a DNS
                // timeout.
                if (remainingTime > 0) {
                    EQLog.d(TAG, "[" + testId + "] " + "Connection to the socket");
                    this.socket = openSocket(address, parsedUrl, remainingTime);

                    EQLog.i(TAG, "[" + testId + "] " + "Connected");
                    output = socket.getOutputStream();
                    reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    // Manage the waiting state to start all socket at close time as possible
                    EQLog.i(TAG, "[" + testId + "] " + "Wait after all socket are connected");
                    state = State.CONNECTED;

                    this.connectedTime = System.currentTimeMillis();
                    // The listener hears about each connection before the task pauses, so it can
                    // release all sockets together.
                    notifyConnected();
                    // waiting is checked and wait() is called under this monitor, so a wakeup must
                    // come through the same monitor. An interrupt only ends the wait and the test
                    // goes on.
                    synchronized (this) {
                        if (this.waiting) {
                            try {
                                state = State.WAITING;
                                EQLog.v(TAG, "[" + testId + "] " + "Wait for socket");
                                this.wait();
                                EQLog.v(TAG, "[" + testId + "] " + "Waiting finished for socket");
                            } catch (final InterruptedException e) {
                                EQLog.d(TAG, e, "");
                            }
                        }
                    }

                    // Send request
                    Pair<Long, Integer> pairResult = sendRequest(socket, parsedUrl, timeout, output);
                    this.httpCode = pairResult.second;
                    // A non-positive length from sendRequest means unknown; the transfer is then
                    // bounded only by transferData.
                    long expectedBytes = (pairResult.first > 0) ? pairResult.first : Long.MAX_VALUE;

                    // Transfer data
                    long transferred = transferData(socket, expectedBytes, output);
                    EQLog.d(TAG, "[" + testId + "] " + "transfer size= " + transferred + " bytes");

                    // Wait & read response
                    int code = readResponse(socket, reader);
                    // -1 from readResponse means no code read, so the code from sendRequest is
                    // kept.
                    this.httpCode = (code == -1 ? this.httpCode : code);

                    transferState = TransferState.TRANSFER_FINISHED;
                } else {
                    throw new ShooterSocketException(RESOLVE_DNS_TIMEOUT, null);
                }
            } catch (final ShooterSocketException e) {
                EQLog.d(TAG, "Socket Error = [code: " + e.getHttpCode() + ", reason: " + e.getExtendedReason() + "]");
                state = State.FAILED;
                this.httpCode = e.getHttpCode();
                this.httpMessage = e.getHttpMessage();
                this.error = e.getCause();
                switch (e.getExtendedReason()) {
                    case OPEN_SOCKET_EXCEPTION:
                        transferState = TransferState.CONNECTION_FAILED_EXCEPTION;
                        break;
                    case OPEN_SOCKET_TIMEOUT:
                        transferState = TransferState.CONNECTION_FAILED_TIMEOUT;
                        break;
                    case HTTP_SETUP_EXCEPTION:
                        transferState = TransferState.HTTP_SETUP_EXCEPTION;
                        break;
                    case RESOLVE_DNS_EXCEPTION:
                        transferState = TransferState.DNS_FAILED_EXCEPTION;
                        break;
                    case RESOLVE_DNS_TIMEOUT:
                        transferState = TransferState.DNS_FAILED_TIMEOUT;
                        break;
                    case TRANSFER_FAILED_EXCEPTION:
                        transferState = TransferState.TRANSFER_EXCEPTION;
                        break;
                    case MSCORE_HEADER_NOT_FOUND:
                        transferState = TransferState.MSCORE_HEADER_NOT_FOUND;
                        break;
                }
            } catch (final IOException e) {
                EQLog.d(TAG, e, "");
                state = State.FAILED;
                this.error = e;

                transferState = TransferState.CONNECTION_FAILED_EXCEPTION;
            } finally {
                // Closed under the same static lock as closeSocket(), so this never interleaves
                // with a concurrent kill().
                synchronized (LOCK) {
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException e) {
                        EQLog.w(TAG, "Exception throw when close the socket buffer" + " (" + e + ")");
                    }
                }

                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        EQLog.w(TAG, "Exception throw when close the reader buffer" + " (" + e + ")");
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        EQLog.w(TAG, "Exception throw when close the writer buffer" + " (" + e + ")");
                    }
                }
            }
        } else {
            EQLog.w(TAG, "Test was aborted right before starting");
        }


        //Return information
        return new ShooterSocketInformation(transferState, this.httpCode, this.httpMessage, bytesTransferred, this.connectedTime, error);
    }

    public abstract long getExpectedBytes();

    /**
     * Do a DNS resolution of a test
     * @param url url to resolve
     * @return InetAddress generated by the resolution
     * @throws ShooterSocketException if timeout or resolution exception is found
     */
    @NonNull
    @VisibleForTesting
    InetAddress resolveAddress(final URL url) throws ShooterSocketException {
        // getByName has no timeout of its own, so it runs on the worker and is bounded by
        // DNS_TIMEOUT. On timeout the lookup thread is left running.
        final Future<InetAddress> future = executor.submit(new Callable<InetAddress>() {
            @Override
            public InetAddress call() throws Exception {
                try {
                    return InetAddress.getByName(url.getHost());
                } catch (final IOException | SecurityException e) {
                    throw new ShooterSocketException(RESOLVE_DNS_EXCEPTION, e);
                }
            }
        });
        InetAddress inetAddress = null;
        try {
            inetAddress = future.get(DNS_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | ExecutionException e) {
            EQLog.i(TAG, "[" + testId + "] " + "Exception during DNS resolution" + " (" + e.getLocalizedMessage() + ")");
        } catch (final TimeoutException e) {
            throw new ShooterSocketException(RESOLVE_DNS_TIMEOUT, e);
        }
        if (inetAddress == null) {
            throw new ShooterSocketException(RESOLVE_DNS_EXCEPTION, null);
        }
        return inetAddress;
    }

    /**
     * Try to open a Socket in function of the protocol define in the url.
     * Available HTTP & HTTPS only
     * @param address used to establish the connection
     * @param url used to define where is the destination and the protocol
     * @param timeout max time where he can spent during operation
     * @return The new socket ready to use
     * @throws ShooterSocketException Exception throw if not connected or exception
     */
    @NonNull
    @VisibleForTesting
    Socket openSocket(final InetAddress address, final URL url, final long timeout) throws ShooterSocketException {
        final Future<Socket> future = executor.submit(new Callable<Socket>() {
            @Override
            public Socket call() throws Exception {
                Socket socket = null;
                String protocol = url.getProtocol();
                int port = url.getPort();
                try {
                    if (protocol.equalsIgnoreCase("https")) {
                        socket = SSLSocketFactory.getDefault().createSocket();
                        // A URL without an explicit port gives -1, so the scheme's default is
                        // used.
                        if (port == -1) {
                            port = 443;
                        }
                    } else {
                        socket = new Socket();
                        if (port == -1) {
                            port = 80;
                        }
                    }
                    EQLog.v(TAG, "Start Socket with: " + protocol + "://" + address.getHostAddress() + ":" + port);

                    // connect() gets no timeout here; the bound is the timed future.get below.
                    socket.connect(new InetSocketAddress(address, port));
                    // The connect budget is reused as SO_TIMEOUT, so later blocking reads fail
                    // after the same time.
                    socket.setSoTimeout((int) timeout);
                    return socket;
                } catch (IOException e) {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (final Exception e1) {
                            // Ignore
                        }
                    }
                    throw new ShooterSocketException(OPEN_SOCKET_EXCEPTION, e);
                }
            }
        });
        Socket socket = null;
        try {
            socket = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException | ExecutionException e) {
            EQLog.i(TAG, "[" + testId + "] " + "Exception during connection" + " (" + e.getLocalizedMessage() + ")");
        } catch (final TimeoutException e) {
            throw new ShooterSocketException(OPEN_SOCKET_TIMEOUT, e);
        }
        if (socket == null) {
            throw new ShooterSocketException(OPEN_SOCKET_EXCEPTION, null);
        }
        return socket;
    }

    private void finishTest(final @NonNull ShooterSocketInformation socketInformation) {
        EQLog.d(TAG, "finishTest");
        // Guarantees onSocketInformation fires at most once, whether run() or the kill timer gets
        // here first.
        final boolean success = finished.compareAndSet(false, true);
        if (success) {
            if (timeoutFuture != null) {
                timeoutFuture.cancel(true);
            }
            // shutdownNow interrupts a pending DNS or connect worker and the kill timer; later
            // submits are dropped by rejectedHandler.
            executor.shutdownNow();
            timeoutExecutor.shutdownNow();

            state = State.FINISHED;
            this.callback.onSocketInformation(testId, socketInformation);
        } else {
            EQLog.w(TAG, "[" + testId + "] " + "test already stop...");
        }
    }

    /**
     * Send request from a task
     * @param socket to communicate with
     * @param output use to send something
     * @throws ShooterSocketException if HTTP Error code
     */
    protected abstract Pair<Long, Integer> sendRequest(final Socket socket, URL url, final long timeout, final OutputStream output) throws ShooterSocketException;

    /**
     * Transfer data from a task
     * @param socket to communicate with
     * @param expectedBytes expected bytes transferred during testing
     * @param output use to send something
     * @throws ShooterSocketException if transmission failed
     */
    protected abstract long transferData(final Socket socket, final long expectedBytes, final OutputStream output) throws ShooterSocketException;

    /**
     * Receive response of a task
     * @param socket to communicate with
     * @param reader use to read the response
     * @throws ShooterSocketException if HTTP error code if the host reply something else than OK response
     */
    protected abstract int readResponse(final Socket socket, final BufferedReader reader) throws ShooterSocketException;
}
