/*
 * Adapts a server product to the public Product interface, mostly by handing calls straight to the
 * wrapped ServerProduct. It also decides whether a user's membership allows an order. Ordering
 * runs in two server steps, quote and then confirm, traced by an APM span. The caller's callback
 * gets the quote as progress, and then success or an OrderFailure.
 */
package com.misarel.shop.core.services;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.misarel.mx.java.apm.ApmSpan;
import com.misarel.mx.java.apm.ApmSpanType;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.androidlib.multimedia.MultiMediaFile;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.callbacks.ServiceResult;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.OrderError;
import com.misarel.shop.api.OrderFailure;
import com.misarel.shop.api.PricePoint;
import com.misarel.shop.api.Product;
import com.misarel.shop.core.legacy.MisarelShop;
import com.misarel.shop.core.legacy.ServerOrder;
import com.misarel.shop.core.legacy.ServerProduct;
import com.misarel.user.api.MemberShip;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ProductImpl implements Product {

    /**
     * Every accessor dereferences this, so it must not be null.
     */
    ServerProduct product;

    public ProductImpl(ServerProduct product) {
        this.product = product;
    }

    @Override
    public String getTitle() {
        return product.getTitle();
    }

    @Override
    public Integer getCouponExpiryDays() {
        return product.getCouponExpiryDays();
    }

    @Override
    public String getDescription() {
        return product.getDescription();
    }

    @Override
    public String getShortDescription() {
        return product.getShortDescription();
    }

    @Override
    public MemberShip getMemberShip() {
        return product.getMemberShip();
    }

    /**
     * Checks whether this product can be ordered by an user with specified MemberShip.
     *
     * @param userMemberShip Verified MemberShip value of User
     * @return True if Product can be ordered by User, false otherwise
     */
    @Override
    public boolean isEntitled(MemberShip userMemberShip) {

        // no product membership requirement at all or Product is unverified
        MemberShip productMemberShip = product.getMemberShip();
        if (productMemberShip == null
                || productMemberShip == MemberShip.UNVERIFIED
                || productMemberShip == MemberShip.NONE
        ) {
            return true;
        }

        // A missing or unverified user membership is refused for any product that has a real
        // membership requirement.
        if (userMemberShip != null && userMemberShip != MemberShip.UNVERIFIED) {
            // The cases fall through on purpose, so a higher tier also passes the lower checks. A
            // PREMIUM user is entitled to PREMIUM, REGULAR and BASIC products, a REGULAR user to
            // REGULAR and BASIC, and a BASIC user only to BASIC. Any other user value matches no
            // case and is refused.
            switch (userMemberShip) {
                case PREMIUM:
                    if (productMemberShip == MemberShip.PREMIUM) {
                        return true;
                    }
                case REGULAR:
                    if (productMemberShip == MemberShip.REGULAR) {
                        return true;
                    }
                case BASIC:
                    if (productMemberShip == MemberShip.BASIC) {
                        return true;
                    }
            }
        }

        return false;
    }

    @Override
    public MultiMediaFile getIcon() {
        return product.getIcon();
    }

    @Override
    public MultiMediaFile getImage() {
        return product.getImage();
    }

    @Override
    public List<MultiMediaFile> getImages() {
        return product.getImages();
    }

    @Override
    public String getSellerName() {
        return product.getSellerName();
    }

    @Override
    public Integer getId() {
        return product.getId();
    }

    @Override
    public String getPartnerProductId() {
        return product.getPartnerProductId();
    }

    @Override
    public VirtualCurrency getCurrency() {
        return product.getCurrency();
    }

    @Override
    public Integer getCurrencyId() {
        return product.getCurrencyId();
    }

    @Override
    public BigDecimal getPrice() {
        return product.getPrice();
    }

    @Override
    public Integer getAvailability() {
        // Availability is the product's allowance value.
        return product.getAllowance();
    }

    @Override
    public Object getAttribute(String name) {
        return product.getAttribute(name);
    }

    @Override
    public HashMap<String, Object> getNotice() {
        // Reads the "layout" attribute with an unchecked cast. It returns null when the attribute
        // is absent and throws ClassCastException when the value is not a HashMap.
        return (HashMap<String, Object>) getAttribute("layout");
    }

    @Override
    public boolean hasIconDrawable() {
        // True only when an icon exists and reports that it has image data.
        return (product.getIcon() != null) && (product.getIcon().hasImage());
    }

    @Override
    public boolean hasImageDrawable() {
        if (product.getImage() == null) {
            return false;
        }
        return product.getImage().hasImage();
    }

    @Nullable
    @Override
    public Drawable getIconDrawable() {
        // Returns null when there is no icon.
        return (product.getIcon() != null) ? product.getIcon().getDrawable() : null;
    }

    /**
     * The callback is called without a null check, so it must be non-null.
     */
    @Override
    public void orderProduct(String orderId, PricePoint selectedPrice, Integer quantity, LifecycleServiceCallback<Order> callback) {

        // The span is opened before the request. Each path below closes it with success or
        // failure, and any quote or confirm error name is recorded as a span success.
        ApmSpan span = Sdk.events().addSpan(ApmSpanType.SHOP, "Order product: " + orderId);
        span.addTags(
                ApmTag.MESSAGE.tag(orderId),
                ApmTag.VALUE.tag(selectedPrice)
        );

        // build the order...
        MisarelShop.get().orderProduct(product, orderId, quantity, selectedPrice, new SimpleCallback<ServerOrder>() {
            @Override
            public void onSuccess(ServerOrder quotedOrder) {
                // The quote is reported as progress before any confirmation.
                callback.onProgress(quotedOrder);

                // Only an error-free quote is confirmed. Any other error ends the order with an
                // OrderFailure carrying that error.
                if (quotedOrder.getError() == OrderError.NO_ERROR) {
                    // confirm the quoted order
                    MisarelShop.get().confirmOrder(quotedOrder, null, new SimpleCallback<ServerOrder>() {
                        @Override
                        public void onSuccess(ServerOrder data) {
                            // A confirmation reply can still carry an order error, which is turned
                            // into an OrderFailure rather than a success.
                            if (data.getError() == OrderError.NO_ERROR) {
                                callback.onSuccess(data);
                            } else {
                                callback.onFailure(new OrderFailure(ServiceResult.OPERATION_FAILED, data.getError()));
                            }

                            // The order status and error name are tagged after the callback has
                            // run.
                            span.addTag(ApmTag.STATE, data.getStatus());
                            span.success(data.getError().name());
                        }

                        @Override
                        public void onFailure(Object error) {
                            // A transport or service failure during confirmation goes to the
                            // caller unchanged and marks the span failed.
                            ServiceFailure failure = (ServiceFailure) error;
                            callback.onFailure(failure);
                            span.failure(failure.getMessage());
                        }
                    });

                } else {
                    callback.onFailure(new OrderFailure(ServiceResult.OPERATION_FAILED, quotedOrder.getError()));
                    span.addTag(ApmTag.STATE, quotedOrder.getStatus());
                    span.success(quotedOrder.getError().name());
                }
            }

            @Override
            public void onFailure(Object error) {
                // The quote request itself failed, so no confirmation is attempted.
                ServiceFailure failure = (ServiceFailure) error;
                callback.onFailure(failure);
                span.failure(failure.getMessage());
            }
        });
    }
}
