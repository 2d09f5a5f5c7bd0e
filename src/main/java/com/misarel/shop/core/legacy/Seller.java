/*
 * Models a seller read from JSON, holding its products and a nested attribute map. Filtered
 * product lists, availability checks and notice counts each test products with
 * ServerProduct.isAvailable under the caller's filter. Distance is a separate step: calcDistances
 * stores each seller's nearest product. getDistance, distance sorting and toString read that
 * stored product, so they see null or an empty placeholder until calcDistances has run.
 */
package com.misarel.shop.core.legacy;

import android.graphics.drawable.Drawable;
import android.location.Location;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.SortMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Seller {

    @JsonProperty
    private Integer id;
    @JsonProperty
    private String name;
    @JsonProperty
    private Integer sort;
    @JsonProperty
    private Integer iconId;
    @JsonProperty
    private MultiMediaFile icon;
    @JsonProperty
    private ShopAddress address;
    @JsonProperty
    private List<ServerProduct> products = new ArrayList<>();
    @JsonProperty
    private Attributes attributes;
    /**
     * Not read from JSON; only calcDistance sets it, and it stays null until then.
     */
    private ServerProduct nearestProduct;

    public Seller() {}

    /**
     * Placeholder seller with id 0 and the given name; products stays an empty list and attributes
     * stays null.
     */
    public Seller(String localShop) {
        this.id = 0;
        this.name = localShop;
    }

    public Integer getId() {
        return id;
    }

    public List<ServerProduct> getProducts() {
        return products;
    }

    /**
     * Builds a new list, so sorting it leaves the seller's own product order untouched.
     */
    public List<ServerProduct> getProducts(@Nullable Filter filter, SortMode sortMode) {
        List<ServerProduct> result = new ArrayList<>();
        for (ServerProduct product : products) {
            if (product.isAvailable(filter))
                result.add(product);
        }
        ServerProduct.sort(result, sortMode);
        return result;
    }

    public String getName() {
        return name;
    }

    public ShopAddress getAddress() {
        return address;
    }

    public Integer getSort() {
        return sort;
    }

    public MultiMediaFile getIcon() {
        return icon;
    }

    public boolean hasIconDrawable() {
        return icon != null && icon.hasImage();
    }

    @Nullable
    public Drawable getIconDrawable() {
        return icon != null ? icon.getDrawable() : null;
    }

    public boolean hasProduct(Filter filter) {
        for (ServerProduct product : products) {
            if (product.isAvailable(filter))
                return true;
        }
        return false;
    }

    /**
     * @param noticeLevels notice levels to count, e.g. "top" and "shop"
     * @return number of available products whose notice level is one of noticeLevels
     */
    public int getNoticeCount(Filter filter, String... noticeLevels) {
        // Each product counts at most once, even if its level matches several entries, because of
        // the break. Products without a notice.level attribute never count. Example: with levels
        // top and top and one top product, the result is 1.
        int count = 0;
        for (ServerProduct product : products) {
            if (product.isAvailable(filter)) {
                String noticeLevel = (String) product.getAttribute("notice.level");
                if (noticeLevel != null) {
                    for (String level : noticeLevels) {
                        if (noticeLevel.equals(level)) {
                            count++;
                            break;
                        }
                    }
                }
            }
        }
        return count;
    }

    public int getNoticeCount(Filter filter) {
        return getNoticeCount(filter, "top", "shop");
    }

    @Nullable
    public Object getAttribute(String key) {
        return attributes == null ? null : attributes.get(key);
    }

    /**
     * Substitutes a fresh ServerProduct when no distance was calculated, so compareByDistance is
     * never passed null from here.
     */
    private ServerProduct getNearestProduct() {
        return nearestProduct != null ? nearestProduct : new ServerProduct();
    }

    public Double getDistance() {
        return nearestProduct == null ? null : nearestProduct.getDistance();
    }

    private Double calcDistance(Location location) {
        // Stores the nearest product first, because getDistance reads it back.
        nearestProduct = ServerProduct.calcDistances(products, location);
        return getDistance();
    }

    /**
     * A null list is ignored, and every seller is measured against the same location.
     */
    public static void calcDistances(List<Seller> sellers, Location location) {
        if (sellers != null)
            for (Seller seller : sellers)
                seller.calcDistance(location);
    }


    static void sort(List<Seller> sellers, SortMode sortMode) {
        Collections.sort(sellers, getComparator(sortMode));
    }


    static Comparator<? super Seller> getComparator(SortMode sortMode) {
        // Any other mode falls through to BY_SERVER. Its comparator calls every pair equal, so the
        // stable Collections.sort keeps the server order.
        switch (sortMode) {
            default:
            case BY_SERVER:
                return (o1, o2) -> 0;

            case BY_DISTANCE:
                return (o1, o2) -> compareByDistance(o1, o2);
        }
    }

    static int compareByDistance(Seller o1, Seller o2) {
        return ServerProduct.compareByDistance(o1.getNearestProduct(), o2.getNearestProduct());
    }


    @Override
    public String toString() {
        // Distance is null before calcDistances has run, and the formatter then prints null in its
        // place.
        return String.format(Locale.getDefault(), "\n\n%s (%d), icon: %d, sort: %d, dist: %.3f km", name, id, iconId, sort, getDistance());
    }

}
