/*
 * Detects debugging three ways: Debug.isDebuggerConnected, the debuggable bit in the application
 * flags, and a positive number on a prefixed line of a text file. performCheck folds the first
 * two, plus the always-false checkReserved, into the primary flag of a ScanResult2 and puts the
 * tracer test into the secondary flag. runAsync times that work and hands it to reportResult, all
 * on the calling thread.
 */
package com.zallador.talsec.security;

import android.content.Context;
import android.os.Debug;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DebuggerCheck extends AbstractDetector {
    @Override // com.zallador.talsec.security.AbstractDetector, com.zallador.talsec.security.SecurityCheck
    public boolean isRuntimeCheck() {
        return true;
    }

    public DebuggerCheck(EventReporter eventReporter, StateStore stateStore, ConfigProvider configProvider) {
        super(eventReporter, stateStore, configProvider);
    }

    @Override // com.zallador.talsec.security.SecurityCheck
    public void execute(Context context) {
        runAsync(context);
    }

    public final boolean checkReserved() {
        return false;
    }

    public final boolean isDebuggerAttached() {
        if (!Debug.isDebuggerConnected()) {
            return false;
        }
        logDetection(StringDecoder.decode(""));
        return true;
    }

    public final boolean isAppDebuggable(Context context) {
        // Bit value 2 is ApplicationInfo.FLAG_DEBUGGABLE.
        if ((context.getApplicationInfo().flags & 2) == 0) {
            return false;
        }
        logDetection(StringDecoder.decode(""));
        return true;
    }

    public final boolean isTracerPidNonZero() {
        String prefix = StringDecoder.decode("");
        try {
            // Any failure opening or reading the file, including its absence, ends in the catch
            // and yields false rather than a detection.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(StringDecoder.xorDecode(StringDecoder.hexToBytes("")))), 1000);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    // Only the first line carrying the prefix is evaluated
                    if (readLine.length() > prefix.length() && readLine.substring(0, prefix.length()).equalsIgnoreCase(prefix)) {
                        // The character right after the prefix is skipped and the trimmed rest is
                        // parsed by Integer.decode. A value of 0 returns false without reading
                        // further, and text that does not parse throws into the catch, also giving
                        // false.
                        if (Integer.decode(readLine.substring(prefix.length() + 1).trim()).intValue() > 0) {
                            logDetection(StringDecoder.xorDecode(StringDecoder.hexToBytes("")));
                            return true;
                        }
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    private ScanResult2 performCheck(Context context) {
        boolean isDebuggerAttached = isDebuggerAttached();
        // Non-short-circuit | makes isAppDebuggable and checkReserved run even when a debugger is
        // attached, so each can log its own detection.
        boolean checkReserved = isAppDebuggable(context) | isDebuggerAttached | checkReserved();
        boolean isTracerPidNonZero = isTracerPidNonZero();
        // Flags are inverted so that true means clean: primary is false if any debug sign was
        // found, secondary is false if a tracer was seen, and tertiary is always true.
        return new ScanResult2(!checkReserved, !isTracerPidNonZero, true);
    }

    public void runAsync(@NonNull final Context context) {
        super.reportResult(runTimed(() -> performCheck(context)));
    }
}
