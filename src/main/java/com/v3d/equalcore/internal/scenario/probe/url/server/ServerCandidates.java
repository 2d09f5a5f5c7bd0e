/*
 * Chooses up to five server URLs to probe. The last stored best server goes first, and the
 * remaining slots are filled with a random sample from the configured list.
 */
package com.v3d.equalcore.internal.scenario.probe.url.server;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.v3d.android.library.logger.EQLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class ServerCandidates {

    @NonNull
    private final ServerStore store;
    @NonNull
    private final ArrayList<URL> urls;

    public ServerCandidates(@NonNull ServerStore store, @NonNull ArrayList<URL> urls) {
        this.store = store;
        // The list is copied, so pickCandidates can remove and shuffle entries without touching
        // the caller's list. Those changes persist on this object across calls.
        this.urls = new ArrayList<>(urls);
    }

    @NonNull
    ArrayList<URL> pickCandidates() {
        // With exactly one configured URL, that URL is returned alone and the store is ignored.
        // The returned list is this object's own list.
        if (urls.size() == 1) {
            return urls;
        }

        String last = store.loadBestServer();
        ArrayList<URL> candidates = new ArrayList<>(5);
        URL schemeHost = null;

        if (last != null) {
            try {
                EQLog.d("V3D-BEST-SERVER", "Adding last best server : " + last);
                URL url = new URL(last);
                candidates.add(url);
                // Only protocol and host are kept, so the stored port and path don't block the
                // match. If this parse fails, the stored server stays added but nothing is
                // removed.
                schemeHost = new URL(url.getProtocol() + "://" + url.getHost());
            } catch (MalformedURLException e) {
            }
        }

        urls.remove(schemeHost);

        if (urls.size() > 0) {
            // For example, with 7 remaining URLs and a stored best server: min(7, 5 - 1) = 4, so 5
            // candidates in total.
            int remaining = computeRemaining(urls.size(), 5, candidates.size());
            Collections.shuffle(urls);
            candidates.addAll(new ArrayList<>(urls.subList(0, remaining)));
        }

        return candidates;
    }

    @IntRange(from = 0, to = 5)
    int computeRemaining(int all, int outbount, int after) {
        // Returns at most the free slots out of outbount. Here after is 0 or 1, so the result is 1
        // to 5 whenever all is positive.
        return Math.min(all, outbount - after);
    }
}
