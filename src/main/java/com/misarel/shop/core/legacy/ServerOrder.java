/*
 * Holds one shop order as Jackson fills it from JSON and serves it through the Order interface.
 * Raw ids for status and error become OrderStatus and OrderError values only when their getters
 * are called. Coupons are wrapped in CouponImpl on each call to getCouponList. Affordability is
 * worked out from two fields, balance and points. ShippingAddress is a nested holder whose fields
 * are read only through getters.
 */
package com.misarel.shop.core.legacy;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.joda.deser.LocalDateTimeDeserializer;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.OrderAction;
import com.misarel.shop.api.OrderError;
import com.misarel.shop.api.OrderStatus;
import com.misarel.shop.core.services.CouponImpl;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDateTime;

public class ServerOrder implements Serializable, RestObject, Order {
    @JsonProperty
    private Integer productId;
    @JsonProperty
    private Integer id;
    private Integer userAddressId;
    @JsonProperty
    private Integer quantity;
    /**
     * Cost of the order in points; isAffordable compares balance against it.
     */
    @JsonProperty
    private BigDecimal points;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime orderDate;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime deliveryDate;
    /**
     * The JSON key is named explicitly, so the field must keep receiving "balance" even if
     * renamed.
     */
    @JsonProperty("balance")
    private BigDecimal balance;
    @JsonProperty
    private String productName;
    @JsonProperty
    private List<ServerCoupon> coupons;
    @JsonProperty
    private MultiMediaFile icon;
    @JsonProperty
    private ServerOrderAction action;
    @JsonProperty
    private AydenPaymentSession paymentSession;
    @JsonProperty
    private Double pay;
    @JsonProperty
    private Integer statusId;
    @JsonProperty
    private Integer currencyId;
    @JsonProperty
    private Integer errorId;
    @JsonProperty
    private String errorMessage;
    @JsonProperty
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime confirmationDate;
    @JsonProperty
    private Boolean shippable;
    @JsonProperty
    private String partnerOrderId;
    @JsonProperty
    private ShippingAddress shippingAddress;

    public Integer getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(Integer userAddressId) {
        this.userAddressId = userAddressId;
    }

    public Double getPay() {
        return pay;
    }

    public Integer getProductId() {
        return productId;
    }

    public AydenPaymentSession getPaymentSession() {
        return paymentSession;
    }

    @Override
    public OrderStatus getStatus() { return OrderStatus.get(statusId);}

    public OrderError getError() {
        // A missing errorId is looked up as 0, so getError always asks OrderError for a value
        // rather than passing null.
        return OrderError.get((errorId==null)?0:errorId);
    }

    public String getErrorMessage() { return (errorMessage); }

    public MultiMediaFile getIcon() {
        return icon;
    }

    @Override
    public OrderAction getOrderAction() {
        // action is a ServerOrderAction, which implements OrderAction. A null action stays null.
        return action;
    }

    /**
     * Returns the same list reference as getCoupons, and may be null when the JSON had no coupons.
     */
    public List<ServerCoupon> getServerCoupons() {
        return coupons;
    }

    public List<ServerCoupon> getCoupons() {
        return coupons;
    }

    @Override
    public List<Coupon> getCouponList() {
        // A fresh list is built on every call, so callers may change it without touching the
        // order's coupons; it is empty, never null, when coupons is null.
        List<Coupon> couponList = new ArrayList<Coupon>();
        if (coupons != null) {
            for (ServerCoupon coupon: coupons) {
                couponList.add(new CouponImpl(coupon));
            }
        }
        return couponList;
    }

    /**
     * Checks if the order is affordable, that means that the users wallet (balance) covers the points of the order.
     * @return Boolean with true if it is affordable
     */
    public Boolean isAffordable() {
        // Both values must be present; if either is null the order counts as not affordable.
        // Example: balance 100 and points 80 give compareTo 1, so true; balance 80 and points 80
        // give 0, still true; balance 79 gives -1, false.
        if ((balance != null) && (points != null)) {
            return (balance.compareTo(points) >= 0);
        }
        return Boolean.FALSE;
    }

    public ServerOrder() {
    }

    /**
     * Only the id is set; every other field stays null until filled elsewhere.
     */
    public ServerOrder(Integer id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The balance field is printed under the label "wallet"; userAddressId, shippingAddress
        // and the payment fields are not included.
        return "Order{" +
                "id=" + id +
                ", productId=" + productId +
                ", quantity=" + quantity +
                ", points=" + points +
                ", pay=" + pay +
                ", statusId=" + statusId +
                ", wallet=" + balance +
                ", orderDate=" + orderDate +
                ", deliveryDate=" + deliveryDate +
                ", productName='" + productName + '\'' +
                ", coupons=" + coupons +
                ", icon=" + icon +
                ", errorId=" + errorId +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public String getPartnerOrderId() {
        return partnerOrderId;
    }

    @Override
    public String dateToString() {
        // Uses Joda's LocalDateTime text form, and gives null rather than the string "null" when
        // no order date was received.
        return orderDate == null ? null : orderDate.toString();
    }

    @Override
    public String getDescription() {
        // The order's description is simply the product name it was placed for.
        return productName;
    }


    public static class ShippingAddress {
        @JsonProperty
        private String name;
        @JsonProperty
        private String firstName;
        @JsonProperty
        private String lastName;
        @JsonProperty
        private String postCode;
        @JsonProperty
        private String houseNumber;
        @JsonProperty
        private String houseNumber_ext;
        @JsonProperty
        private String address;
        @JsonProperty
        private String city;
        @JsonProperty
        private String phoneNumber;
        @JsonProperty
        private String isoCountryCode;
        @JsonProperty
        private boolean verified;
        @JsonProperty
        private String trackingCode;

        public String getName() {
            return name;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPostCode() {
            return postCode;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getHouseNumber_ext() {
            return houseNumber_ext;
        }

        public String getAddress() {
            return address;
        }

        public String getCity() {
            return city;
        }

        public String getIsoCountryCode() {
            return isoCountryCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public boolean isVerified() {
            return verified;
        }

        public String getTrackingCode() {
            return trackingCode;
        }
    }

}
