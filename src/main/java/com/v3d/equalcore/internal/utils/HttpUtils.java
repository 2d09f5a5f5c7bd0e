/*
 * Builds a User-Agent string from license data and build properties, times TCP connects, and
 * rewrites URL protocols or resolves ports. pingUrl resolves host and port, then hands off to
 * pingAddress, which times the connect and closes its socket in every case.
 */
package com.v3d.equalcore.internal.utils;

import android.os.Build;
import android.os.SystemClock;

import com.v3d.android.library.logger.EQLog;
import com.v3d.equalcore.internal.licence.License;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Locale;

public class HttpUtils {

    /**
     * Shape: "com.v3d.equalone/<dqa version>(Linux; U; Android <release>; <locale>; <model>
     * Build/<id>)-[<dqa id>]-<folder>". The model and build parts are left out when empty.
     */
    public static String getUserAgent(License aLicense){


        StringBuilder userAgent = new StringBuilder();

        userAgent.append("com.v3d.equalone");

        userAgent.append('/');
        userAgent.append(aLicense.getDqaVersion());

        userAgent.append("(Linux; U; Android ");
        userAgent.append(Build.VERSION.RELEASE);
        userAgent.append("; ");

        userAgent.append(Locale.getDefault().toString());

        String model = Build.MODEL;
        if (model != null && model.length() > 0) {
            userAgent.append("; ");
            userAgent.append(model);
        }

        String id = Build.ID;
        if (id != null && id.length() > 0) {
            userAgent.append(" Build/");
            userAgent.append(id);
        }

        userAgent.append(")")
                .append("-[")
                .append(aLicense.getDqaId())
                .append("]")
                .append("-")
                .append(aLicense.getFolder());

        return userAgent.toString();
    }


    public static long pingUrl(URL aUrl, int aTimeout) throws IOException{

        EQLog.v("V3D-EQ-HTTP-UTILS", "pingSocket : " + aUrl);

        // A URL without an explicit port reports -1, so the protocol default is used instead.
        int port = aUrl.getPort();
        if (port == -1) {
            port = aUrl.getDefaultPort();
        }


        try {
            // Name resolution here can throw UnknownHostException. SecurityException is wrapped so
            // callers only handle IOException.
            return pingAddress(InetAddress.getByName(aUrl.getHost()), port, aTimeout);
        }
        catch (SecurityException e){
            throw new IOException(e);
        }

    }

    /**
     * aTimeout is in seconds; the result is the connect time in milliseconds on the
     * elapsedRealtime clock. A timeout of 0 means no limit for Socket.connect.
     */
    public static long pingAddress(InetAddress aIp, int aPort, int aTimeout) throws IOException{

        if (aIp == null) {
            throw new IOException("IP Address can't be null");
        }

        Socket socket = new Socket();

        try {
            SocketAddress sA = new InetSocketAddress(aIp, aPort);

            long lStartTime = SystemClock.elapsedRealtime();
            socket.connect(sA, aTimeout * 1000);
            long lEndTime = SystemClock.elapsedRealtime();

            return (lEndTime - lStartTime);

        } catch (SecurityException e) {
            throw new IOException(e);

        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                EQLog.w("V3D-EQ-HTTP-UTILS", "Exception throw when close the socket buffer (" + e + ")");
            }
        }
    }

    public static URL changeProtocol(String aNewProtocol, URL aUrlToChange) throws MalformedURLException {
        return new URL(aNewProtocol+"://"+aUrlToChange.getHost()+aUrlToChange.getPath());
    }

    /**
     * Any protocol other than https falls back to 80 when no port is given.
     */
    public static int getEffectivePort(URL aUrl){
        int port = aUrl.getPort();

        String protocol = aUrl.getProtocol();
        if (protocol.equalsIgnoreCase("https")){
            if (port == -1)
                port = 443;
        }
        else {
            if (port == -1)
                port = 80;
        }

        return port;
    }

}
