package com.misarel.shop.core.legacy;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.Html;
import android.text.Spanned;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateTimeDeserializer;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.multimedia.ServerVirtualCurrency;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.SortMode;
import com.misarel.shop.core.services.PricePointImpl;
import com.misarel.user.api.MemberShip;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class ServerProduct implements RestObject {
    /**
     * Bit flags tested by acceptPointTypes. They can be OR-ed together: POINTTYPE_POINTS |
     * POINTTYPE_COINS is 7.
     */
    public static final int POINTTYPE_POINTS = 0x0003;
    public static final int POINTTYPE_COINS = 0x0004;
    @Loggable
    @JsonProperty
    private String title;

    @JsonProperty
    private Integer id;
    @JsonProperty
    private Integer branchId;
    @JsonProperty
    private Integer shopId;
    @JsonProperty
    private Integer companyId;
    @JsonProperty
    private String sellerName;
    @JsonProperty
    private String supplierProductId;
    @JsonProperty
    private String partnerProductId;
    @JsonProperty
    private Integer categoryId;
    @JsonProperty
    private String shortDescription;
    @JsonProperty
    private String description;
    @JsonProperty
    private Integer interests;
    @JsonProperty
    private Boolean shippable;
    @JsonProperty("oemMemberShip")
    private MemberShip memberShip;
    @JsonProperty
    private String stockText;
    @JsonProperty
    private Integer stock;

    @JsonProperty
    private Integer currencyId;
    @JsonProperty
    private BigDecimal points; // actual price of the product (in points)

    @JsonProperty
    private Integer couponExpiryDays;

    @JsonProperty
    private Double pay;
    @JsonProperty
    private Integer allowance; // max nr of purchases allowed
    @JsonProperty
    private Integer waitingDays;
    @JsonProperty
    private Integer maxQuantity;
    @JsonProperty
    private Integer iconId;
    @JsonProperty
    private Integer imageId;
    @JsonProperty
    private Boolean canBuy;
    @JsonProperty
    private Integer sort;

    @JsonProperty
    private List<ShopImage> images;
    @JsonProperty
    private Seller company;
    @JsonProperty
    private MultiMediaFile icon;
    @JsonProperty
    private MultiMediaFile image;

    @JsonProperty
    private Attributes attributes;

    @JsonProperty
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate startDate;
    @JsonProperty
    @JsonDeserialize(using = LocalDateDeserializer.class)
    private LocalDate endDate;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime endOfWaiting;


    @JsonProperty
    private List<ShopAddress> addresses = new ArrayList<>();

    @JsonProperty
    private List<ServerCoupon> coupons = new ArrayList<>();

    @JsonProperty
    private List<PricePointImpl> pricePoints;

    // this is calculated locally and not deserialized.
    private ShopAddress nearestAddress;

    private ServerVirtualCurrency currency; // used to determine the currency of this product

    public ServerProduct() {
    }

    /**
     * For products built locally. id, shopId and the other ids stay null, and addresses and
     * coupons start as empty lists.
     */
    public ServerProduct(Seller company, String localPid, String productName,
                         BigDecimal points, Integer currencyId) {
        this.company = company;
        this.partnerProductId = localPid;
        this.title = productName;
        this.currencyId = currencyId;
        this.points = points;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Integer getShopId() {
        return shopId;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    /**
     * a simple getter for the name of the Seller.
     *
     * @return seller name, else company name, or null if neither is set
     */
    public String getSellerName() {
        if (sellerName != null) return sellerName;
        if (company != null) return company.getName();
        return null;
    }

    /*
    return the type of virtual currency used in the shop
     */
    public Integer getCurrencyId() {
        return currencyId;
    }

    /**
     * convenience method to make more sense of the pointsType value,
     * effectively it does the same as
     * (pointsType & ServerProduct.POINTTYPE_POINTS) != 0 or
     * (pointsType & ServerProduct.POINTTYPE_COINS) != 0
     *
     * @param pointsType the point types to match against the currency of this product
     * @return true if it matches, also returns true if the currency of this product has not been set,
     * false if pointsType is null
     */
    public Boolean acceptPointTypes(Integer pointsType) {
        if (pointsType == null) return Boolean.FALSE;
        if (this.currencyId == null) return Boolean.TRUE;
        // Bitwise test. With currencyId 3, pointsType 4 gives 4 & 3 = 0, which is false, while
        // pointsType 7 gives 3, which is true. Because 3 has two bits set, pointsType 1 or 2 also
        // matches currencyId 3.
        return ((pointsType & this.currencyId) != 0);
    }

    /**
     * returns the POINTS this product is worth as an Integer, rounded up
     *
     * @return Integer
     */
    public Integer getPoints() {
        if (points == null) return null;
        // UP rounds away from zero, so 12.01 becomes 13 and -1.5 becomes -2. intValue keeps only
        // the low 32 bits of values outside the int range.
        return points.setScale(0, RoundingMode.UP).intValue();
    }

    public BigDecimal getPrice() {
        return points;
    }

    public Double getPay() {
        return pay;
    }

    /**
     * Product can be purchased only this many times.
     */
    public Integer getAllowance() {
        return this.allowance;
    }

    /**
     * Return the maximum number this product can be bought by a target user:
     * the minimum of the stock counter and the allowance counter.
     */
    public Integer maxOrder() {
        // Requires stock to be set, because it is unboxed here. A null allowance means no limit:
        // stock 5 with allowance 2 gives 2, and stock 5 with no allowance gives 5.
        int max = stock;
        max = Math.min(max, (allowance == null) ? Integer.MAX_VALUE : allowance);
        return max;
    }

    /**
     * The number of days a coupon of this product is valid.
     *
     * @return number of days after purchase day that coupon is valid.
     */
    public Integer getCouponExpiryDays() {
        return couponExpiryDays;
    }

    public Integer getInterests() {
        return interests;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public String getStockText() {
        return stockText;
    }

    /**
     * Return a bool about how this product is delivered: true if it is shipped.
     * if `null` then how this product is delivered is not known.
     *
     * @return Boolean with shippable
     */
    public Boolean isDeliveredThroughShipping() {
        return shippable;
    }

    public List<ShopAddress> getAddresses() {
        return getAddresses(MisarelShop.get().getSortMode());
    }

    public List<ShopAddress> getAddresses(SortMode sorting) {
        List<ShopAddress> ret = new ArrayList<>();
        // Sorts a copy, so the stored order of addresses is left unchanged.
        ret.addAll(this.addresses);
        ShopAddress.sort(ret, sorting);
        return ret;
    }

    public Seller getCompany() {
        return company;
    }

    public void setCompany(Seller company) {
        this.company = company;
    }

    public List<ServerCoupon> getCoupons() {
        return coupons;
    }


    @Nullable
    public String getPointsAsString() {
        return getPoints() == null ? null : getPoints().toString();
    }

    @Nullable
    public MultiMediaFile getIcon() {
        return icon;
    }

    @Nullable
    public byte[] getIconImageData() {
        return getIcon() == null ? null : getIcon().getImageData();
    }

    public boolean hasIconDrawable() {
        return icon != null && icon.hasImage();
    }

    @Nullable
    public Drawable getIconDrawable() {
        return (icon == null) ? null : icon.getDrawable();
    }

    @Nullable
    public MultiMediaFile getImage() {
        return getImage(0);
    }

    @Nullable
    public MultiMediaFile getImage(Integer index) {
        ShopImage shopImage = getShopImage(index);
        if (shopImage != null) {
                // The images list takes precedence. An index past the end of the list falls back
                // to the single image, which may be null.
                return shopImage.getImage();    // first try images
        }
        // try singleton image
        return this.image;
    }

    public HashMap<String, Object> getNotice() {
        // The "notice" attribute must be a HashMap or absent. Any other type fails this cast.
        return (HashMap<String, Object>) getAttribute("notice");
    }

    @Nullable
    public Object getAttribute(String key) {
        return attributes != null ? attributes.get(key) : null;
    }


    @Nullable
    public ShopImage getShopImage(Integer index) {
        if (images == null) return null;
        // index must be non-null and non-negative. It is unboxed for the comparison, and a
        // negative index would fail in List.get.
        if (index < images.size()) {
            return images.get(index);
        } else
            return null;
    }

    /**
     * return the number of images the item has: the size of the image list if set,
     * otherwise 1 if a single image is set, else 0.
     * Use getImage(nr) to get the nr-th image
     *
     * @return 0..n (nr of images)
     */
    public int getImageCount() {
        // When images is set, it decides the count alone, even if empty. The single image is then
        // not counted.
        return (images != null) ? images.size() : (image != null) ? 1 : 0;

    }

    public List<MultiMediaFile> getImages() {
        List<MultiMediaFile> mmf = new ArrayList<>();
        int m = getImageCount();
        for (int i = 0; i < m; i++)
            mmf.add(getImage(i));
        return mmf;
    }

    @Nullable
    public List<ShopImage> getShopImages() {
        return images;
    }

    /**
     * @return true if the lowest bit of the categoryId is set.
     */
    public Boolean webOnly() {
        // Tests only bit 0. categoryId 5 gives true and 4 gives false.
        return (categoryId != null) && ((categoryId & 1) == 1) ? Boolean.TRUE : Boolean.FALSE;
    }

    public Spanned getDescriptionHtml() {
        return description != null ? Html.fromHtml(description) : null;
    }

    /**
     * Same as isAvailable(null): checks only the dates and canBuy.
     */
    public boolean isAvailable() {
        return isAvailable(null);
    }

    /**
     * Checks if the product can be bought, returns true if the conditions are met.
     * <p>
     * - shopId, if not null it matches the products shop, branch or company Id
     * - locationId, true if any of the products locations or its shop has this Id
     * - interests, currency and membership must match the filter
     * - type, treatment of the offer based on the type of filter and the coupons of the user
     * - startDate, no later than today
     * - endDate, no earlier than today
     * - canBuy, field is not false
     *
     * @param filter if null only the dates and canBuy are checked
     * @return true if the product fits the filter, otherwise false.
     */
    public boolean isAvailable(@Nullable Filter filter) {
        if (!verifyShop(filter)) return false;

        // With no filter, only the dates and canBuy count. verifyShop above always passes a null
        // filter.
        if (filter == null) return verifyDates(); // no filtering by user state

        if (!filter.matchInterests(interests))
            return false;

        if (!filter.matchCurrency(currencyId))
            return false;

        if (!filter.matchMemberShip(memberShip))
            return false;

        // Computed without an early return, because types 2 and 4 below ignore the dates.
        boolean datesOk = verifyDates();

        boolean consumedOrExpired = false;
        boolean valid = false;
        // A single coupon can set both flags. coupons must be non-null here; it starts as an empty
        // list.
        for (ServerCoupon coupon : coupons) {
            if (coupon.isValid())
                valid = true;
            if (coupon.isConsumed() || coupon.isExpired())
                consumedOrExpired = true;
        }

        // Outcome per filter type. Type 2 needs a valid coupon, whatever the dates. Type 3 needs
        // no valid coupon and valid dates. Type 4 needs any consumed or expired coupon. Type 5
        // needs either a valid coupon or valid dates. Any other type checks the dates only.
        switch(filter.type()) {
            case Filter.VALID_COUPON: return valid;
            case Filter.NO_VALID_COUPON: return !valid && datesOk;
            case Filter.USED_COUPON: return consumedOrExpired;
            case Filter.CURRENT_OR_VALID: return valid || datesOk;
            default: return datesOk;
        }
    }


    private boolean verifyDates() {
        if (startDate != null) {
            // Only the date is compared, using the device's default time zone, and both ends are
            // inclusive. A startDate or endDate of today therefore passes.
            if (startDate.isAfter(LocalDateTime.now().toLocalDate())) return false;
        }
        if (endDate != null) {
            if (endDate.isBefore(LocalDateTime.now().toLocalDate())) return false;
        }
        // A missing canBuy counts as buyable. Only an explicit false blocks.
        if (canBuy != null && !canBuy) return false;
        return true;
    }

    private Boolean verifyShop(@Nullable Filter filter) {
        boolean all;

        if (filter != null) {
            Integer pid;
            boolean atLocation = true;
            boolean inShop = true;
            // A location matches if any address has that shopId, and otherwise falls back to the
            // product's own shopId, which must be set in that case.
            if (filter.getLocationId() != null) {
                atLocation = false;
                for (ShopAddress each : addresses) {
                    if (each.getShopId().equals(filter.getLocationId())) {
                        atLocation = true;
                        break;
                    }
                }
                // fall back to the product's own shop
                if (!atLocation)
                    atLocation = shopId.equals(filter.getLocationId());
            }
            if (filter.getShopId() != null) {
                pid = filter.getShopId();
                // Matches if the id equals the shopId, the branchId or the companyId. The fields
                // are checked left to right and the check stops at the first match.
                inShop = (shopId.equals(pid) || branchId.equals(pid) || companyId.equals(pid));
            }
            all = (atLocation && inShop);
        } else {
            all = true; // no filtering
        }
        return (all);
    }

    public ShopAddress getNearestAddress() {
        // Never returns null. Without a calculated distance it returns a new empty ShopAddress, so
        // the distance comparator can always dereference it.
        return nearestAddress != null ? nearestAddress : new ShopAddress();
    }

    public Double getDistance() {
        return nearestAddress == null ? null : nearestAddress.getDistance();
    }

    /**
     * Will calculate the distance between the location of this client and the location of all
     * addresses of the product
     * and store the info about the closest one in the field nearestAddress.
     *
     * @return closest distance
     */
    public Double calcDistance() {
        Location me = MisarelShop.getCurrentLocation();
        return calcDistance(me);
    }

    Double calcDistance(Location location) {
        // Overwrites nearestAddress on every call.
        nearestAddress = ShopAddress.calcDistances(addresses, location);
        return getDistance();
    }

    /**
     * Convenience method to calculate the distance of every product to `location`.
     * The result is retained in each ServerProduct and then the product
     * with the lowest distance will be returned.
     *
     * @param products list of products with provider info attached
     * @param location from where the distance has to be calculated
     * @return the ServerProduct which is nearest to `location`, or null if there are no products.
     */
    static ServerProduct calcDistances(List<ServerProduct> products, Location location) {
        List<ServerProduct> sorted = new ArrayList<>();
        // Returns null for a null or empty list. The caller's list is not reordered, but each
        // product keeps its newly calculated distance.
        if (products == null || products.size() == 0) return (null);
        sorted.addAll(products);
        for (ServerProduct sp : sorted) {
            sp.calcDistance(location);
        }
        ServerProduct.sort(sorted, SortMode.BY_DISTANCE);

        return sorted.get(0);
    }

    static void sort(List<ServerProduct> list, SortMode sorting) {
        Collections.sort(list, getComparator(sorting));
    }

    private static Comparator<? super ServerProduct> getComparator(SortMode sorting) {
        // Only BY_DISTANCE orders the list. Every other mode compares all products as equal, and
        // because Collections.sort is stable, the input order is kept.
        switch (sorting) {
            case BY_DISTANCE:
                return new Comparator<ServerProduct>() {

                    @Override
                    public int compare(ServerProduct lhs, ServerProduct rhs) {
                        return compareByDistance(lhs, rhs);
                    }
                };

            default:
                return new Comparator<ServerProduct>() {

                    @Override
                    public int compare(ServerProduct lhs, ServerProduct rhs) {
                        return 0;
                    }
                };
        }
    }

    static int compareByDistance(ServerProduct lhs, ServerProduct rhs) {
        return ShopAddress.compareByDistance(lhs.getNearestAddress(), rhs.getNearestAddress());
    }

    @Override
    public String toString() {
        String ret;
        // Formatter prints "null" for a missing id, shopId, sort or distance. The default locale
        // sets the decimal separator, for example "1,500" instead of "1.500".
        ret = String.format(Locale.getDefault(), "\n  |-->%s (%d), shopId: %d, sort: %d, dist: %.3f km", title, id, shopId, sort, getDistance());
        for (ShopAddress address : addresses) {
            ret += address.toString();
        }
        return ret;
    }

    public List<PricePointImpl> getPricePoints() {
        return pricePoints;
    }

    public boolean hasMultiplePricePoints() {
        // True for any non-empty list, including a list with a single price point.
        return (this.pricePoints != null && this.pricePoints.size() > 0);
    }


    public String getPartnerProductId() {
        return partnerProductId;
    }

    public ServerVirtualCurrency getCurrency() {
        return currency;
    }

    public MemberShip getMemberShip() {
        return memberShip;
    }

    public void setCurrency(ServerVirtualCurrency currency) {
        this.currency = currency;
    }
}
