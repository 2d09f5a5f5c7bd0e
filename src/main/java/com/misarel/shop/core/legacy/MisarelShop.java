/*
 * Keeps the shop catalogue (sellers, products, coupons, virtual currencies) in memory as one
 * process-wide instance and exchanges it with the shop REST endpoints through RestExchange.
 * refreshShop starts at most one /shop download at a time and queues every caller's callback in
 * shopCallbackList. MisarelShopCallBack then swaps in the new sellers and currencies, relinks
 * products and coupons, keeps any locally defined seller, drains the queue and notifies the
 * DataObserver listeners. Query methods walk the cached companies, filter them, and sort by
 * sortMode, computing distances from the current location first when sorting by distance. Most
 * order and coupon calls go through MisarelObjectCallBack, which unwraps the response body and
 * records lastError on failure; some of their inner callbacks fold the server result back into the
 * cache.
 */
package com.misarel.shop.core.legacy;

import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.LogTag;
import com.misarel.mx.java.data.RestObject;
import com.misarel.sdk.androidlib.multimedia.CurrencyAmount;
import com.misarel.sdk.androidlib.multimedia.ServerVirtualCurrency;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.androidlib.rest.RestExchange;
import com.misarel.sdk.androidlib.rest.RestState;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.androidlib.services.LocationService;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.events.EventService;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.exceptions.SdkException;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.OrderStatus;
import com.misarel.shop.api.Orders;
import com.misarel.shop.api.PricePoint;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.SortMode;
import com.misarel.shop.core.engine.ServerOrders;
import com.misarel.shop.core.services.OrdersImpl;
import com.misarel.shop.core.services.ProductImpl;
import com.misarel.shop.core.services.ShopImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpStatusCodeException;

public class MisarelShop implements RestObject {
    public static final String PABBLSHOP_VERSION = "23.0";
	/**
	 * Error codes returned by getLastError. setLastError only ever assigns NO_AUTH, NO_SERVER,
	 * NO_NETWORK, RESOURCE_NOT_FOUND or SERVER_ERROR, and clearError resets to OK.
	 */
	public static final int UNKNOWN = -1, NO_AUTH = 1, NO_SERVER = 2,
			SERVER_ERROR = 3, NO_NETWORK = 4, OK = 0, RESOURCE_NOT_FOUND = 5, NO_PAYMENT_METHOD = 6;
    private static final String LOGTAG = LogTag.create(MisarelShop.class);
    /**
     * Created eagerly. get() recreates it only if the field has somehow become null.
     */
    private static MisarelShop     singleton   = new MisarelShop();
    private static final String LOCAL_SHOP     = "AppShop";
    /**
     * Receives a fresh ShopImpl after a refresh, a confirmed order or a consumed coupon. Entries
     * are never removed.
     */
    private final List<DataObserver<Shop>> observers = new ArrayList<>();
    /**
     * Global sort mode used by getCompanies and getProducts, and by getCoupons unless the filter
     * supplies its own mode.
     */
    private SortMode sortMode = SortMode.BY_SERVER;
    private boolean   logCalls   = false;
    /**
     * Device clock time of the last successful refresh, read by needsRefresh. It stays null until
     * the first download succeeds.
     */
    private Long                    localTimestamp;
    /**
     * Non-null while a /shop download is in flight, which lets refreshShop coalesce concurrent
     * requests. Both refresh callbacks reset it to null.
     */
    private RestExchange<?, ?>        refreshShopThread;

    @JsonProperty
	private List<ServerVirtualCurrency> currencies;
    @JsonProperty
    private List<Seller> companies = new ArrayList<>();
    @JsonProperty
	private Long timestamp;
	@JsonIgnore
	private int lastError = OK;
    /**
     * Callbacks waiting for the in-flight refresh. Each one is called once, then the list is
     * emptied.
     */
    private final List<SimpleCallback<MisarelShop>> shopCallbackList = new ArrayList<>();

    /**
     * Successful exchanges never reset lastError, so a caller that wants to detect a new failure
     * must clear it first.
     */
    public void clearError() {
        lastError = OK;
    }

    /**
     * Null listeners are ignored. Adding the same listener twice makes it notified twice.
     */
    public void addListener(DataObserver<Shop> listener) {
        if (listener == null) return;
        observers.add(listener);
    }

    private void notifyListeners() {
        for (DataObserver<Shop> observer : observers) {
            // Observers get a new ShopImpl on each call instead of this instance.
            observer.update(new ShopImpl());
        }
    }

    /**
     * Final handler for refreshShop. MisarelObjectCallBack unwraps the exchange and passes the
     * deserialized MisarelShop here.
     */
    private class MisarelShopCallBack extends SimpleCallback<MisarelShop> {

        @Override
        public void onSuccess(MisarelShop newShop) {
            // The local seller is read from the old list before it is replaced and appended to the
            // new one, so products made by defineLocalProduct survive every refresh.
            Seller localShop = getLocalSeller();
            if (localShop != null) newShop.companies.add(localShop);                                // add local shop at the end
            companies = newShop.companies;
            currencies = newShop.currencies;
            // Relinks the tree: each product gets its currency by id (null if unknown) and a
            // back-reference to its seller when the server gave none, and each coupon gets its
            // product.
            for (Seller company : companies) {
                for (ServerProduct product : company.getProducts()) {
                    product.setCurrency(getServerCurrency(product.getCurrencyId()));
                    if (product.getCompany() == null) product.setCompany(company);
                    for (ServerCoupon coupon : product.getCoupons()) {
                        coupon.setProduct(product);
                    }
                }
            }
            timestamp = newShop.timestamp;
            // Marks the data as fresh for needsRefresh.
            localTimestamp = System.currentTimeMillis();
            // Copied then cleared so that callbacks which call refreshShop again queue into an
            // empty list.
            List<SimpleCallback<MisarelShop>> pending = new ArrayList<>(shopCallbackList);
            shopCallbackList.clear();
            // Cleared before the queued callbacks run, so a refreshShop from one of them starts a
            // new exchange.
            refreshShopThread = null;
            // Queued callbacks are not wrapped in MisarelObjectCallBack, so their onResponse, invoke
            // and onSuccess hooks are called here by hand, in that order.
            for (SimpleCallback<MisarelShop> callback : pending) {
                callback.onResponse();
                callback.invoke(MisarelShop.this);
                callback.onSuccess(MisarelShop.this);
            }
            // Listeners run after every queued callback has seen the new data.
            notifyListeners();
        }

        @Override
        public void onFailure(Object error) {
            // The cache is left untouched. lastError was already set by MisarelObjectCallBack, and
            // error is the ServiceFailure it built.
            List<SimpleCallback<MisarelShop>> pending = new ArrayList<>(shopCallbackList);
            shopCallbackList.clear();
            refreshShopThread = null;
            for (SimpleCallback<MisarelShop> callback : pending) {
                callback.onResponse();
                callback.invoke(null);
                callback.onFailure(error);
            }
        }
    }

    /**
     * Adapts an exchange callback to a callback on the response body. Request, response and invoke
     * hooks are forwarded only when an inner callback is present.
     */
    private class  MisarelObjectCallBack<T extends RestObject> extends SimpleCallback<RestExchange<?,T>> {
		private final SimpleCallback<T> callback;

		private MisarelObjectCallBack(SimpleCallback<T> callback) {
			this.callback = callback;
		}

        @Override
        public void onRequest() {
            if (callback != null) callback.onRequest();
            super.onRequest();
        }

        @Override
        public void onResponse() {
            if (callback != null) callback.onResponse();
            super.onResponse();
        }

        @Override
        public void invoke(RestExchange<?, T> packet) {
            if (callback != null) callback.invoke(packet.getResponseBody());
            super.invoke(packet);
        }

        @Override
        public void onSuccess(RestExchange<?, T> packet) {
            T body = packet.getResponseBody();
            // Only the deserialized body reaches the inner callback, never the exchange.
            callback.onSuccess(body);
        }

        @Override
		public void onFailure(Object error) {
		    // The error object is the failed exchange itself, from which the failure description
		    // and error state are derived.
		    RestExchange<?, T> packet = (RestExchange<?, T>) error;
			ServiceFailure failure = RestState.getServiceFailure(packet);
			Log.i(LOGTAG, packet.getResponseClass().getSimpleName() + ": download failed: " + failure.getDescription());
			// Set before the inner callback runs, so code in that callback already sees the new
			// getLastError value.
			setLastError(packet);
		    callback.onFailure(failure);
		}
	}

    public void enableCallLog(boolean enable) {
        logCalls = enable;
    }

	public boolean needsRefresh(int ageMilli) {
        // The argument is multiplied by 1000, so it is treated as seconds. For example, 300 means
        // a refresh is needed once localTimestamp + 300000 ms lies in the past. A shop never
        // loaded always needs a refresh.
        return localTimestamp == null || localTimestamp + ageMilli * 1000L < System.currentTimeMillis();
    }

    public void refreshShop(final @Nullable SimpleCallback<MisarelShop> callback, boolean withIcons, int ageMilli) {
        // When the data is still fresh, the method returns without calling the callback.
        if (!needsRefresh(ageMilli)) return;

        refreshShop(callback, withIcons);
    }

	public void refreshShop(final @Nullable SimpleCallback<MisarelShop> callback, boolean withIcons) {
        // The callback is queued even when a download is already running. It is then answered by
        // that download, and the withIcons value of this call is ignored.
        if (callback != null) shopCallbackList.add(callback);
        // A null callback still starts a download when none is in flight.
        if (refreshShopThread == null) {
            refreshShopThread = new RestExchange<>(MisarelShop.class, PABBLSHOP_VERSION)
                .addPath("/shop")
                .addParameter("withIcons", withIcons)
                .setHttpMethod(HttpMethod.GET)
                .setUserAuthentication()
                .setCallback(new MisarelObjectCallBack<MisarelShop>(new MisarelShopCallBack()))
                .execute();
        }
    }

	private void setLastError(RestExchange<?, ?> packet) {
        // Maps exchange states to error codes. All timeouts and IO errors count as NO_SERVER, and
        // any state not listed counts as SERVER_ERROR.
        switch(packet.getState()) {
        case NO_AUTH:
            lastError = NO_AUTH;
            break;
        case TIMEOUT_NO_ANSWER:
        case TIMEOUT_NO_SERVER:
        case NO_SERVER:
        case IO_ERROR:
            lastError = NO_SERVER;
            break;
        case NO_INTERNET:
            lastError = NO_NETWORK;
            break;
        case HTTP_ERROR:
            // For HTTP errors the status decides: 401 gives NO_AUTH, 404 gives RESOURCE_NOT_FOUND,
            // and any other status gives SERVER_ERROR.
            switch (((HttpStatusCodeException)packet.getException()).getStatusCode()) {
            case UNAUTHORIZED:
                lastError = NO_AUTH;
                break;
            case NOT_FOUND:
                lastError = RESOURCE_NOT_FOUND;
                break;
            default:
                lastError = SERVER_ERROR;
                break;
            }
            break;
        default:
            lastError = SERVER_ERROR;
        }
    }

	/* Accessors */

	public int getLastError() {
		return lastError;
	}

	public @Nullable List<Seller> getCompanies() {
		// Uses a filter of type Filter.CURRENT.
		return getCompanies(new Filter(Filter.CURRENT));
	}

    public static Location getCurrentLocation() {
        return LocationService.getCurrentLocation(30L, 2.0);
    }

    /**
	 * Get the number of notices matching the filter
	 * @param filter Filter
	 */
	public int getNoticeCount(Filter filter) {
        int count = 0;
        // Sums the per-seller counts for the filter over all cached sellers.
        for (Seller company : companies) {
            count += company.getNoticeCount(filter, "top");
        }
		return count;
	}

	/**
	 * Get list of companies that have products for the filtered type
	 */
	public @Nullable List<Seller> getCompanies(@Nullable Filter filter)  {
        // Builds a new list on each call, so callers may change it freely. Sellers without a
        // product matching the filter are dropped.
        List<Seller> res = new ArrayList<>();
        for (Seller company : companies) {
            if (!company.hasProduct(filter)) continue;
            res.add(company);
        }
        // Distances must be computed before sorting, because the BY_DISTANCE sort reads them.
        if (sortMode == SortMode.BY_DISTANCE) Seller.calcDistances(res, getCurrentLocation());
        Seller.sort(res, sortMode);
		if (logCalls) Log.i(LOGTAG + " getCompanies()", res.toString());
		return res;
	}

	/**
	 * Return name of company for a valid filtered product
	 * @param filter filter
	 * @return name or null if not found
	 */
	public String getCompanyName(Filter filter) {
        // Returns the first seller in list order with an available product. The local seller is
        // checked last because a refresh puts it at the end.
        for (Seller company : companies) {
            for (ServerProduct product : company.getProducts()) {
                if (product.isAvailable(filter)) return company.getName();
            }
        }
		return null;
	}

	/**
	 * Get list of products for all companies
	 */
	public @Nullable List<ServerProduct> getProducts() {
        // Passes a null filter through to each seller's own product filtering.
        return getProducts(null);

    }

	/**
	 * Get list of products for a type of products (potentially filtered) for all companies
	 */
	public @Nullable List<ServerProduct> getProducts(@Nullable Filter filter) {
		// Returns null only when companies is null. Otherwise each seller's list is merged and the
		// whole result is sorted again globally.
		if (companies == null) return null;
		List<ServerProduct> res = new ArrayList<>();
        for (Seller company : companies) {
            res.addAll(company.getProducts(filter, sortMode));
        }
        if (sortMode == SortMode.BY_DISTANCE) ServerProduct.calcDistances(res, getCurrentLocation());
        ServerProduct.sort(res, sortMode);
		return res;
	}

	/**
	 * Get all filtered coupons from all companies
	 */
	public @Nullable List<ServerCoupon> getCoupons(@Nullable Filter filter)  {
		if (companies == null) return null;
		List<ServerCoupon> res = new ArrayList<>();
        for (Seller company : companies) {
            for (ServerProduct product : company.getProducts()) {
                if (!product.isAvailable(filter)) continue;
                for (ServerCoupon coupon : product.getCoupons()) {
                    // Relinks each coupon to its product on every call, so coupons added elsewhere
                    // also get their product.
                    coupon.setProduct(product);
                    // A null filter keeps every coupon of an available product. VALID_COUPON keeps
                    // only valid ones, USED_COUPON only invalid ones, and any other type keeps
                    // all.
                    if (filter == null) {
                        res.add(coupon);
                    } else switch(filter.type()) {
                    case Filter.VALID_COUPON: // valid coupons only
                        if (coupon.isValid()) res.add(coupon);
                        break;
                    case Filter.USED_COUPON: // invalid coupons only
                        if (!coupon.isValid()) res.add(coupon);
                        break;
                    default:
                        res.add(coupon);
                    }
                }
            }
        }
        // Distances are computed only when the global sortMode is BY_DISTANCE, whatever the
        // filter's own mode is.
        if (sortMode == SortMode.BY_DISTANCE) ServerCoupon.calcDistances(res, getCurrentLocation());
        // The filter's sort mode wins unless it is NO_SORT; otherwise the global sortMode is used.
        ServerCoupon.sort(res, filter == null || filter.getSortMode().equals(SortMode.NO_SORT) ?
	            sortMode : filter.getSortMode());
		return res;
	}

    public ServerProduct defineLocalProduct(String partProdId, String title, CurrencyAmount price) throws SdkException {
        // Looks up the partner id across all sellers, not only the local one, so redefining an
        // existing id returns that product.
        ServerProduct localProduct = getProduct(partProdId);
        // A new local seller is created only once and appended to companies. The refresh callback
        // carries it over afterwards.
        if (localProduct == null) {
            Seller localShop = getLocalSeller();
            if (localShop == null) {
                localShop = new Seller(LOCAL_SHOP);
                companies.add(localShop);
            }
            localProduct = new ServerProduct(localShop, partProdId, title, price.getValue(), price.getCurrency().getCurrencyId());
            localShop.getProducts().add(localProduct);
        } else {
            // A repeated definition must match exactly: title, price compared with compareTo, and
            // currency id. Any difference raises SdkException instead of changing the product.
            if (!Objects.equals(localProduct.getTitle(), title) || localProduct.getPrice().compareTo(price.getValue()) != 0
                || !localProduct.getCurrencyId().equals(price.getCurrency().getCurrencyId())) throw new SdkException("Product already exists with different properties");

        }
        return localProduct;
    }

	/**
	 * Identified only by the name LOCAL_SHOP, so any seller with that name counts as the local
	 * one. Returns null when there is none.
	 */
	public Seller getLocalSeller() {
        for (Seller company : companies) {
            if (Objects.equals(company.getName(), LOCAL_SHOP)) return company;
        }
		return null;
	}

	/**
	 * Returns the first product with that id, searching sellers in list order, or null if there is
	 * none.
	 */
	public ServerProduct getProduct(Integer id) {
		for (Seller company : companies) {
			for (ServerProduct product : company.getProducts()) {
				if (product.getId().equals(id)) return product;
			}
		}
		return null;
	}

    public ServerProduct getProduct(String partProdId) {
        for (Seller company : companies) {
            for (ServerProduct product : company.getProducts()) {
                // Objects.equals lets a null partProdId match the first product whose partner id
                // is also null.
                if (Objects.equals(product.getPartnerProductId(), partProdId)) return product;
            }
        }
        return null;
    }

    /**
     * Scans every coupon of every product and returns the first id match, or null.
     */
    public ServerCoupon getCoupon(Integer id) {
		for (Seller company : companies) {
			for (ServerProduct product : company.getProducts()) {
				for (ServerCoupon coupon : product.getCoupons()) {
					if (coupon.getId().equals(id)) return coupon;
				}
			}
		}
		return null;
	}

    /**
     * Fills in the product's distance before handing it on. It never touches the cached catalogue,
     * and it does not pass onRequest or onResponse on to the caller.
     */
    private static class ProductDetailsCallBack extends SimpleCallback<ServerProduct> {
        private final SimpleCallback<ServerProduct> callback;

        private ProductDetailsCallBack(SimpleCallback<ServerProduct> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ServerProduct product) {
            if (product != null)
                product.calcDistance();
            callback.invoke(product);
            callback.onSuccess(product);
        }

        @Override
        public void onFailure(Object error) {
            // On failure the caller's invoke still runs, with null, before onFailure.
            callback.invoke(null);
            callback.onFailure(error);
        }
    }
    /**
     * Fetches one product with icons and images from /shop. The result goes only to the callback
     * and is not merged into the cache.
     */
    public void getProductDetails(Integer productId, Integer imageCount, final SimpleCallback<ServerProduct> iconCallback) {
		new RestExchange<>(ServerProduct.class, PABBLSHOP_VERSION)
            .addPath("/shop")
            .addParameter("productId", productId)
            .addParameter("withIcons", true)
            .addParameter("withImage", true)
            .addParameter("imageCount", imageCount)
            .setHttpMethod(HttpMethod.GET)
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<ServerProduct>(new ProductDetailsCallBack(iconCallback)))
            .execute();
	}

	public void getProductDetails(Integer productId, final SimpleCallback<ServerProduct> iconCallback) {
        // Same request with no imageCount value.
        getProductDetails(productId, null, iconCallback);
    }

	/**
	 * Works the same way as ProductDetailsCallBack, but for coupons: it computes the distance on
	 * success and calls invoke(null) before onFailure.
	 */
	private static class CouponDetailsCallBack extends SimpleCallback<ServerCoupon> {
        private final SimpleCallback<ServerCoupon> callback;

        private CouponDetailsCallBack(SimpleCallback<ServerCoupon> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ServerCoupon coupon) {
            if (coupon != null)
                coupon.calcDistance();
            callback.invoke(coupon);
            callback.onSuccess(coupon);
        }

        @Override
        public void onFailure(Object error) {
            callback.invoke(null);
            callback.onFailure(error);
        }
    }

    /**
     * Fetches one coupon with icons and images. The cache is not updated.
     */
    public void getCouponDetails(Integer couponId, final SimpleCallback<ServerCoupon> iconCallback) {
        new RestExchange<>(ServerCoupon.class, PABBLSHOP_VERSION)
            .addPath("/shop")
            .addParameter("couponId", couponId)
            .addParameter("withIcons", true)
            .addParameter("withImage", true)
            .setHttpMethod(HttpMethod.GET)
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<ServerCoupon>(new CouponDetailsCallBack(iconCallback)))
            .execute();
    }

	public void orderProduct(
            ServerProduct product,
            String partnerOrderId,
            Integer quantity,
            @Nullable PricePoint price,
            final SimpleCallback<ServerOrder> callback) {
	    // A null quantity defaults to 1.
	    if (quantity == null) quantity = 1;
		new RestExchange<>(ServerOrder.class, PABBLSHOP_VERSION)
            .addPath("/shop/orders")
            .setHttpMethod(HttpMethod.POST)
            .addParameter("productId", product.getId())
            .addParameter("partnerProductId", product.getPartnerProductId())
            .addParameter("partnerOrderId", partnerOrderId)
            .addParameter("quantity", quantity)
            .addParameter("currencyId", product.getCurrencyId())
            .addParameter("price", price == null ? product.getPay() : price.getPrice())
            .addParameter("points", price == null ? product.getPrice() : price.getPoints())
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<>(callback))
            .execute();
	}

	/**
	 * Merges the coupons issued by a confirmed order into the cached product with the same id,
	 * then notifies the caller and the listeners.
	 */
	private class ConfirmOrderCallBack extends SimpleCallback<ServerOrder> {
        private final SimpleCallback<ServerOrder> callback;

        private ConfirmOrderCallBack(SimpleCallback<ServerOrder> callback) {
            this.callback = callback;
        }

        @Override
        public void onRequest() {
            if (callback != null) callback.onRequest();
            super.onRequest();
        }

        @Override
        public void onResponse() {
            if (callback != null) callback.onResponse();
            super.onResponse();
        }

        @Override
        public void invoke(ServerOrder packet) {
            if (callback != null) callback.invoke(packet);
            super.invoke(packet);
        }

        @Override
        public void onSuccess(ServerOrder confirmedOrder) {
            try {
                for (Seller company : companies) {
                    for (ServerProduct aProd : company.getProducts()) {
                        if (Objects.equals(aProd.getId(), confirmedOrder.getProductId())) {
                            // add coupons to corresponding products
                            if (confirmedOrder.getServerCoupons() != null) {
                                for (ServerCoupon coupon : confirmedOrder.getServerCoupons()) {
                                    // Coupons whose id is already on the product are skipped, so a
                                    // repeated confirmation adds no duplicates.
                                    boolean found = false;
                                    for (ServerCoupon aCpn : aProd.getCoupons()) {
                                        if (aCpn.getId().equals(coupon.getId())) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        coupon.setProduct(aProd);
                                        // New coupons are inserted at the front of the product's
                                        // coupon list.
                                        aProd.getCoupons().add(0, coupon);
                                    }
                                }
                            }
                            // Stops after the first matching product. The finally block still
                            // notifies the caller.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // Merge errors are logged and swallowed, so the caller always gets the confirmed
                // order.
                Sdk.service(EventService.class).logException(e);
            } finally {
                callback.invoke(confirmedOrder);
                callback.onSuccess(confirmedOrder);
                notifyListeners();
            }
        }

	    @Override
	    public void onFailure(Object failure) {
	        callback.invoke(null);
	        callback.onFailure(failure);
	    }

    }

    /**
     * PUT with the order id and user address as parameters and paymentInfo as the request body.
     */
    public void confirmOrder(ServerOrder order, PaymentInfo paymentInfo, final SimpleCallback<ServerOrder> callback) {
		new RestExchange<>(ServerOrder.class, PABBLSHOP_VERSION)
            .addPath("/shop/orders")
            .setHttpMethod(HttpMethod.PUT)
            .addParameter("orderId", order.getId())
            .addParameter("userAddressId", order.getUserAddressId())
            .setRequestBody(paymentInfo)
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<ServerOrder>(new ConfirmOrderCallBack(callback)))
            .execute();
	}

	/* CONSUMER functions */
	private class ConsumeCouponCallBack extends SimpleCallback<ServerCoupon> {
        private final SimpleCallback<ServerCoupon> callback;

        private ConsumeCouponCallBack(SimpleCallback<ServerCoupon> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ServerCoupon consumedCoupon) {
            if (consumedCoupon != null) {
                outer:
                for (Seller company : companies) {
                    for (ServerProduct product : company.getProducts()) {
                        for (ServerCoupon coupon : product.getCoupons()) {
                            if (coupon.getId().equals(consumedCoupon.getId())) {
                                coupon.updateStatus(consumedCoupon);
                                consumedCoupon = coupon;
                                break outer;
                            }
                        }
                    }
                }
            }
            // A null caller callback is tolerated here, though listeners are still notified.
            if (callback != null) {
                callback.invoke(consumedCoupon);
                callback.onSuccess(consumedCoupon);
            }
            notifyListeners();
        }

        @Override
        public void onFailure(Object error) {
            if (callback != null) {
                callback.invoke(null);
                callback.onFailure(error);
            }
        }
    }

    public void consumeCoupon(int couponId, @Nullable Integer shopId, final SimpleCallback<ServerCoupon> callback) {
        consumeCoupon(couponId, shopId, null, callback);
    }

    /**
     * Sends the tags parameter even when it is null; shopId is added only when present.
     */
    public void consumeCoupon(int couponId, @Nullable Integer shopId, String coupontags, final SimpleCallback<ServerCoupon> callback) {
		RestExchange<?, ServerCoupon> exchange = new RestExchange<>(ServerCoupon.class, PABBLSHOP_VERSION)
            .addPath("/shop/coupons")
            .setHttpMethod(HttpMethod.PUT)
            .addParameter("id", couponId)
            .addParameter("consume", true)
            .addParameter("tags", coupontags)
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<ServerCoupon>(new ConsumeCouponCallBack(callback)));
		if (shopId != null) exchange.addParameter("shopId", shopId);
		exchange.execute();
	}

    /**
     * Consumes with no shop id and no tags.
     */
    public void consumeCoupon(int couponId, @Nullable final SimpleCallback<ServerCoupon> callback) {
        consumeCoupon(couponId, null, callback);
    }

    /**
     * Cancelling does not update the cache or notify listeners; the caller receives the order the
     * server returns.
     */
    public void cancelOrder(int id, final SimpleCallback<ServerOrder> callback) {
		new RestExchange<>(ServerOrder.class, PABBLSHOP_VERSION)
            .addPath("/shop/orders")
            .setHttpMethod(HttpMethod.PUT)
            .addParameter("orderId", id)
            .addParameter("cancel", true)
            .setUserAuthentication()
            .setCallback(new MisarelObjectCallBack<ServerOrder>(callback))
            .execute();
	}

	/* download */
	public void downloadProduct(Integer productId, String partnerImpId, final LifecycleServiceCallback<Product> serviceCallback) {
        new RestExchange<>(ServerProduct.class, PABBLSHOP_VERSION)
            .addPath("/shop")
            .addParameter("productId", productId)
            .addParameter("partnerProductId", partnerImpId)
            .addParameter("withIcons", true)
            .addParameter("withImage", true)
            .setHttpMethod(HttpMethod.GET)
            .setUserAuthentication()
            .setCallback(new SimpleCallback<RestExchange<?, ServerProduct>>() {
                @Override
                public void onSuccess(RestExchange<?, ServerProduct> packet) {
                    ServerProduct serverProduct = packet.getResponseBody();
                    // The currency comes from the cached currencies list, so it is null until a
                    // refresh has loaded them or when the id is unknown.
                    serverProduct.setCurrency(getServerCurrency(serverProduct.getCurrencyId()));
                    if (serviceCallback != null) serviceCallback.onSuccess(new ProductImpl(serverProduct));
                }

                @Override
                public void onFailure(Object error) {
                    if (serviceCallback != null) {
                        RestExchange<?, ?> packet = (RestExchange<?, ?>) error;
                        serviceCallback.onFailure(RestState.getServiceFailure(packet));
                    }
                }
            })
            .execute();
	}

	/**
	 * With neither recordId nor partnerOrderId, the response replaces the stored ServerOrders as a
	 * full list. Otherwise it is merged into the stored list with update, and observers of that
	 * property are notified.
	 */
	public void downloadOrders(final Integer recordId, final String partnerOrderId, final OrderStatus status, final Boolean withIcons, final @Nullable LifecycleServiceCallback<Orders> serviceCallback) {
        new RestExchange<>(ServerOrders.class, PABBLSHOP_VERSION)
            .addPath("/shop/orders")
            .setHttpMethod(HttpMethod.GET)
            .addParameter("orderId", recordId)                                    // record Id
            .addParameter("partnerOrderId", partnerOrderId)
            .addParameter("statusId", status == null? null : status.getId())
            .addParameter("withIcons", withIcons)
            .setUserAuthentication()
            .setCallback(new SimpleCallback<RestExchange<?, ServerOrders>>() {
                @Override
                public void onSuccess(RestExchange<?, ServerOrders> packet) {
                    final ServerOrders orders = packet.getResponseBody();
                    if (recordId == null && partnerOrderId == null) {
                        Sdk.conf().setProperty(ServerOrders.class, orders);
                    } else {
                        ServerOrders currentOrders = Sdk.conf().getProperty(ServerOrders.class);
                        currentOrders.update(orders);
                        Sdk.conf().notifyObservers(ServerOrders.class);
                    }
                    if (serviceCallback != null) serviceCallback.onSuccess(new OrdersImpl(orders));
                }

                @Override
                public void onFailure(Object error) {
                    if (serviceCallback != null) {
                        RestExchange<?, ?> packet = (RestExchange<?, ?>) error;
                        serviceCallback.onFailure(RestState.getServiceFailure(packet));
                    }
                }
            })
            .execute();
	}

	/* Currency methods*/
	private ServerVirtualCurrency getServerCurrency(Integer currencyId) {
	    // Linear search by id. Returns null when currencies are not loaded yet or no id matches.
	    if (currencies == null) return null;
        for (ServerVirtualCurrency aCurrency : currencies) {
            if (aCurrency.getCurrencyId().equals(currencyId)) return aCurrency;
        }
		return null;
	}

    public VirtualCurrency getCurrency(Integer currencyId) {
        // Exposes the same cached instance as the public VirtualCurrency type.
        return getServerCurrency(currencyId);
    }

	/* Sort */
	public void setSortMode(SortMode sortMode) {
		// Applies only to later queries; results returned earlier are not sorted again.
		this.sortMode = sortMode;
	}

	public SortMode getSortMode() {
		return sortMode;
	}

	/**
	 * Returns the shared instance, creating it again only if the field is null.
	 */
	public static MisarelShop get() {
        if (singleton == null)
            singleton = new MisarelShop();
        return singleton;
    }

    @NonNull
	@Override
	public String toString() {
		StringBuilder res = new StringBuilder("\nContents of MisarelShop:");
        // Adds each cached seller's own toString after the header line.
        for (Seller company : companies) {
            res.append(company.toString());
        }
		return res.toString();
	}

}
