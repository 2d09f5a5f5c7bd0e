/*
 * Describes one shop address as read from JSON, and finds the nearest of several addresses to a
 * device location. calcDistances runs calcDistance on every address, which writes each object's
 * distance field, and then sorts a copy of the list with the by-distance comparator.
 * compareByDistance reads only distance and regionMatch, so distances must be computed before
 * sorting. Any other sort mode leaves the order unchanged.
 */
package com.misarel.shop.core.legacy;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.shop.api.SortMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ShopAddress {

    @JsonProperty private Integer shopId;
    @JsonProperty private Integer productId;

    @JsonProperty private String name;
    @JsonProperty private String address;
    @JsonProperty private Double latitude;
    @JsonProperty private Double longitude;
    @JsonProperty private String address_ext;
    @JsonProperty private String houseNumber;
    @JsonProperty private String houseNumber_ext;
    @JsonProperty private String postCode;
    @JsonProperty private String city;
    @JsonProperty private String isoCountryCode;
    @JsonProperty private Boolean regionMatch;

    @JsonProperty private Integer sort;
    /**
     * Kilometres to the last location passed to calcDistance. It is not mapped from JSON, so it
     * stays null until calcDistances runs.
     */
    private Double distance;

    /**
     * Kilometres assumed for an address with no computed distance, so it ranks behind addresses
     * nearer than 25 km and ahead of farther ones.
     */
    private static final double DEFAULT_DISTANCE = 25.0;

    public Integer getShopId() {
        return shopId;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getAddress_ext() {
        return address_ext;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getHouseNumber_ext() {
        return houseNumber_ext;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getCity() {
        return city;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }

    public Boolean getRegionMatch() {
        return regionMatch;
    }

    public Double getDistance() {
        return distance;
    }

    /**
     * Location.distanceTo returns metres as a float, so 1500 m becomes 1.5 km. The result is also
     * stored in distance. If the location or either coordinate is missing, distance is reset to
     * null.
     */
    private Double calcDistance(Location location) {
        if (location == null || getLatitude() == null || getLongitude() == null) {
            distance = null;
        } else {
            Location loc = new Location("");
            loc.setLatitude(getLatitude());
            loc.setLongitude(getLongitude());
            distance = (double) (loc.distanceTo(location)/1000.0F);
        }
        return distance;
    }

    /**
     * Returns null for a null or empty list, and otherwise the first address after sorting. Only
     * the copy is sorted, so the caller's list keeps its order, but the addresses it holds get
     * their distance field overwritten.
     */
    public static ShopAddress calcDistances(List<ShopAddress> addresses, Location location) {

        if (addresses == null || addresses.size() == 0) {
            return null;
        }

        List<ShopAddress> mod = new ArrayList<>();
        mod.addAll(addresses);

        for (ShopAddress shopAddress : mod) {
            shopAddress.calcDistance(location);
        }

        // the nearest address comes first, region matches break ties
        sort(mod, SortMode.BY_DISTANCE);

        return mod.get(0);
    }

    /**
     * Sorts the given list in place.
     */
    static void sort(List<ShopAddress> addr, SortMode sortMode) {
        Collections.sort(addr, getComparator(sortMode));
    }

    /**
     * Only BY_DISTANCE has a real comparator. Every other mode gets one that returns 0, and since
     * Collections.sort is stable the list keeps its current order.
     */
    private static Comparator<? super ShopAddress> getComparator(SortMode sortMode) {

        switch(sortMode) {
            case BY_DISTANCE:
                return new ShopAddress.ByDistanceComparator();
        }

        return new Comparator<ShopAddress>() {
            @Override
            public int compare(ShopAddress lhs, ShopAddress rhs) {
                return 0;
            }
        };
    }

    static private class ByDistanceComparator implements Comparator<ShopAddress> {
        @Override
        public int compare(ShopAddress lhs, ShopAddress rhs) {
            return compareByDistance(lhs, rhs);
        }
    }

    static int compareByDistance(ShopAddress lhs, ShopAddress rhs) {
        // The kilometre difference is scaled to metres and truncated toward zero, so gaps under
        // one metre count as equal: 1.2004 − 1.2 = 0.0004 km, 0.4 m, result 0. Two addresses
        // without distance compare as 25 − 25 = 0 and fall through to the region check.
        int result = (int) ((((lhs.distance == null) ? DEFAULT_DISTANCE : lhs.distance) - ((rhs.distance == null) ? DEFAULT_DISTANCE : rhs.distance))*1000.0);
        // on equal distance prefer the address matching the region
        if (result == 0) {
            // A null regionMatch counts as false. If both sides match, or neither does, the result
            // stays 0.
            if ((lhs.regionMatch != null) && lhs.regionMatch && ((rhs.regionMatch == null) || !rhs.regionMatch)) {
                result = -1;
            }
            if ((rhs.regionMatch != null) && rhs.regionMatch && ((lhs.regionMatch == null) || !lhs.regionMatch)) {
                result = 1;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints distance in km with three decimals, using the default locale for the number
        // format. The leading newline and indent let a list of addresses print one address per
        // line.
        return String.format(Locale.getDefault(), "\n        |-->%s (%d), city: %s, sort: %d, lat: %.5f, lon: %.5f, dist: %.3f km, region: %b", name, shopId, city, sort, latitude, longitude, getDistance(), regionMatch);
    }

    /**
     * Only coordinates, street, post code and city are required. Empty strings pass, and name,
     * house number and country code are not checked.
     */
    public boolean isValid() {
        if (getLatitude() == null) {
            return false;
        }
        if (getLongitude() == null) {
            return false;
        }
        if (getAddress() == null) {
            return false;
        }
        if (getPostCode() == null) {
            return false;
        }
        if (getCity() == null) {
            return false;
        }
        return true;
    }
}
