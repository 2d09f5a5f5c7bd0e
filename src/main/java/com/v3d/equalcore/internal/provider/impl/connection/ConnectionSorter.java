/*
 * Orders connection map entries from oldest to newest by their Connection timestamp, so a caller
 * that walks the list ends on the most recent entry.
 */
package com.v3d.equalcore.internal.provider.impl.connection;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ConnectionSorter {

    /**
     * Copies the set into a new LinkedList, so the map's entry set is not reordered.
     * Collections.sort is stable, so entries with equal timestamps keep the set's iteration order.
     */
    List<Map.Entry<String, Connection>> sortByTimestamp(Set<Map.Entry<String, Connection>> connections) {
        List<Map.Entry<String, Connection>> connectionList = new LinkedList<>(connections);

        // Sort list with comparator
        Collections.sort(connectionList, new Comparator<Map.Entry<String, Connection>>() {
            @Override
            public int compare(Map.Entry<String, Connection> o1, Map.Entry<String, Connection> o2) {
                long o1Time = o1.getValue().getTimestamp();
                long o2Time = o2.getValue().getTimestamp();

                if (o1Time < o2Time) {
                    return -1;
                }
                if (o1Time > o2Time) {
                    return 1;
                }
                return 0;
            }
        });

        return connectionList;
    }
}
