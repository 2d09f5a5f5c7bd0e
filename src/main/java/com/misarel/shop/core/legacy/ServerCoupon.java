/*
 * Represents a coupon received over REST and classifies it by date. A coupon is consumed when it
 * has an id and a consumption date, expired when it is unconsumed with an expiry date before
 * today, and valid otherwise. The redemption status arrives as a string and is mapped to
 * RedemptionStatus. The consumption-date setter and getter apply opposite two-hour shifts, while
 * compare and updateStatus use the stored field directly. compare puts valid coupons first, then
 * optionally orders by distance, then by newest purchase.
 */
package com.misarel.shop.core.legacy;

import android.location.Location;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateTimeDeserializer;
import com.misarel.mx.java.LongOps;
import com.misarel.mx.java.data.RestObject;
import com.misarel.shop.api.CouponCodeType;
import com.misarel.shop.api.RedemptionStatus;
import com.misarel.shop.api.SortMode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.EnumUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

@SuppressWarnings("unused")
public class ServerCoupon implements RestObject {

    @JsonProperty
    private Integer id;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime purchaseDate;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime consumptionDate;
    @JsonProperty
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate expiryDate;
    @JsonProperty
    private String code;
    @JsonProperty
    private String extraText;
    @JsonProperty
    private String tags;
    @JsonProperty
    private Integer shopId;
    @JsonProperty
    private Integer codeTypeId;
    @JsonProperty
    private Integer productId;
    @JsonProperty
    private ServerProduct product;

    private RedemptionStatus redemptionStatus;

    /**
     * Jackson passes the JSON string here; null or any name that matches no constant becomes
     * UNKNOWN.
     */
    @JsonProperty
    private void setRedemptionStatus( String value )
    {
        redemptionStatus = EnumUtils.getEnum( RedemptionStatus.class, value, RedemptionStatus.UNKNOWN );
    }


    /**
     * Sets the enum directly, bypassing the string mapping.
     */
    public void updateRedemptionStatus( RedemptionStatus redemptionStatus )
    {
        this.redemptionStatus = redemptionStatus;
    }


    public RedemptionStatus getRedemptionStatus()
    {
        return redemptionStatus;
    }


    public ServerCoupon() {
    }

    /**
     * All dates stay null, so a coupon built here counts as valid until dates are set.
     */
    public ServerCoupon( Integer id, Integer productId, Integer codeTypeId, String code) {
        this.id = id;
        this.productId = productId;
        this.codeTypeId = codeTypeId;
        this.code = code;
    }

    // region "getters"

    public Boolean isValid() {
        // isExpired already excludes consumed coupons, so the two states never overlap.
        return !isConsumed() && !isExpired();
    }

    public Boolean isExpired() {
        // Today comes from the system clock in the default time zone. A coupon whose expiry date
        // is today is not yet expired.
        return !isConsumed() && expiryDate != null && expiryDate.isBefore(new LocalDate(System.currentTimeMillis()));
    }

    public Boolean isConsumed() {
        // A coupon without an id never counts as consumed, even when it has a consumption date.
        return id != null && consumptionDate != null;
    }

    public ServerProduct getProduct() {
        return product;
    }

    public Integer getId() {
        return id;
    }

    public LocalDateTime getPurchaseDate() {
        return purchaseDate;
    }

    // the stored consumption date is kept two hours behind the returned one
    public LocalDateTime getConsumptionDate() {
        return consumptionDate != null ? consumptionDate.plusHours(2) : consumptionDate;
    }

    // endregion

    // region "setters"
    
    public ServerCoupon setCode(String code) {
        this.code = code;
        return this;
    }

    // endregion
    
    // region "further setters"
    
    public ServerCoupon setCodeTypeId(Integer codeTypeId) {
        this.codeTypeId = codeTypeId;
        return this;
    }
    
    public ServerCoupon setConsumptionDate(LocalDateTime consumptionDate) {
        // Example: passing 14:00 stores 12:00, and getConsumptionDate returns 14:00 again.
        this.consumptionDate = consumptionDate != null ? consumptionDate.minusHours(2) : null;
        return this;
    }

    public ServerCoupon setExpiryDate(LocalDate expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    public Integer getShopId() {
        return shopId;
    }
    
    public ServerCoupon setShopId(Integer shopId) {
        this.shopId = shopId;
        return this;
    }

    public ServerCoupon setProduct(ServerProduct product) {
        this.product = product;
        return this;
    }

    // endregion
    
    // region "other methods"
    
    public CouponCodeType getCodeType() {
        return CouponCodeType.fromId(codeTypeId);
    }

    public String getCode() {
        return code;
    }

    public String getExtraText() {
        return extraText;
    }

    public String getTags() {
        return tags;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public Double getDistance() {
        // Null without a product; otherwise the value comes from the product, which calcDistance
        // updates with a location.
        return product == null ? null : product != null ? product.getDistance() : null;
    }

    public Double calcDistance() {
        return calcDistance(MisarelShop.getCurrentLocation());
    }

    public Double calcDistance(Location location) {
        return product != null ? product.calcDistance(location) : null;
    }

    // endregion

    // region "helpers"

    public static void calcDistances(List<ServerCoupon> list, Location location) {
        // Unlike Seller.calcDistances, this needs a non-null list. Coupons without a product are
        // skipped by calcDistance.
        for (ServerCoupon coupon : list)
            coupon.calcDistance(location);
    }

    static void sort(List<ServerCoupon> list, SortMode sortMode) {
        Collections.sort(list, getComparator(sortMode));
    }

    public static Comparator<? super ServerCoupon> getComparator(SortMode sortMode) {
        switch (sortMode) {
            default:
            case BY_SERVER:
                // Each lambda passes a fixed mode, so any unlisted mode sorts like BY_SERVER.
                return (c1, c2) -> compare(c1, c2, SortMode.BY_SERVER);
            case BY_DISTANCE:
                return (c1, c2) -> compare(c1, c2, SortMode.BY_DISTANCE);
        }
    }

    public static int compare(ServerCoupon c1, ServerCoupon c2, SortMode sortMode) {
        // Example: a valid c1 against a consumed c2 returns -1, so valid coupons come first. Among
        // invalid pairs, two consumed coupons order by latest consumption, two expired ones by
        // latest expiry, and a consumed one precedes an expired one.
        if (!(c1.isValid() && c2.isValid())) {
            if (!(c1.isValid() || c2.isValid())) {
                if (c1.isConsumed() && c2.isConsumed()) {
                    return -c1.consumptionDate.compareTo(c2.consumptionDate);
                } else if (c1.isExpired() && c2.isExpired()) {
                    return -c1.expiryDate.compareTo(c2.expiryDate);
                } else if (c1.isExpired()) {
                    return 1;
                } else {
                    return -1;
                }
            } else if (c1.isValid()) {
                return -1;
            } else {
                return 1;
            }
        }
        // both coupons valid
        int result = sortMode == SortMode.BY_DISTANCE ? ServerProduct.compareByDistance(c1.getProduct(), c2.getProduct()) : 0;
        if (result != 0)
            return result;
        // Reached only when the distance comparison tied or was skipped. The newest purchase comes
        // first, and a pair missing either purchase date compares equal.
        if (c1.purchaseDate != null && c2.purchaseDate != null) {
            return -c1.purchaseDate.compareTo(c2.purchaseDate);
        }
        return result;
    }

    // endregion

    public static ServerCoupon debug_createFrom(ServerProduct product, int codeTypeId) {
        // The coupon keeps the product's id. Its own id is the negated LongOps.fracExc of the
        // nanosecond clock with bounds 0 and 1000000, cast to int.
        return new ServerCoupon( (int) -LongOps.fracExc(System.nanoTime(), 0L, 1000000L), product.getId(), codeTypeId, "created through debug_createFrom");
    }

    /**
     * Copies the raw stored consumption date, so no extra two-hour shift is applied. The id,
     * product, purchase and expiry dates, tags and code type are left unchanged.
     */
    public void updateStatus(ServerCoupon consumedCoupon)
    {
        this.consumptionDate = consumedCoupon.consumptionDate;
        this.shopId = consumedCoupon.shopId;
        this.redemptionStatus = consumedCoupon.redemptionStatus;
        this.code = consumedCoupon.code;
        this.extraText = consumedCoupon.extraText;
    }
}
