/*
 * Tests the shop in two ways. ShopContainerActivity is opened with intent extras that choose its
 * first screen, and the shop service is called directly to download products, place orders and use
 * coupons. start brings up the backend, then initialises the module and registers a user through a
 * React host. Service answers and screen updates arrive via the main looper, so every check goes
 * through await, which idles that looper until a condition holds. buyCoupon grants points before
 * ordering, and the order and coupon tests rely on that.
 */
package com.misarel.shop;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvelix.id.host.ReactHost;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.OrderError;
import com.misarel.shop.api.OrderFailure;
import com.misarel.shop.api.OrderStatus;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.ServerOrders;
import com.misarel.shop.core.engine.ui.ShopContainerActivity;
import com.misarel.shop.core.legacy.ServerOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import servers.RewardsBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's screens in their host and its order and coupon rules, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Kept so tests can grant points to the registered user.
     */
    private RewardsBackend backend;

    @Before
    public void start() throws Exception {
        backend = RewardsBackend.start();
        ReactHost host = new ReactHost(RuntimeEnvironment.getApplication(), line -> { });
        host.run("SaMobileappMisarel.init \"partner\" \"sdk\"");
        // This user name must match the one buyCoupon grants points to.
        host.run("SaMobileappMisarel.registerUser \"user-shop\"");
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10000 ms, idling the main looper and sleeping 20 ms each round so background
        // replies can post.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Re-checks after a last idle, so a condition met at the deadline still counts; false
        // means the wait timed out.
        return condition.getAsBoolean();
    }

    /** A service callback that records its outcome. */
    private static final class Outcome<T> extends LifecycleServiceCallback<T> {
        T result;
        ServiceFailure failure;

        @Override public void onSuccess(T result) { this.result = result; }
        @Override public void onFailure(ServiceFailure failure) { this.failure = failure; }

        /**
         * Settled once either callback has stored a non-null value; a success carrying null would
         * stay unsettled.
         */
        boolean settled() { return result != null || failure != null; }
    }

    private ShopContainerActivity host(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopContainerActivity.class).putExtras(extras);
        // setup takes the activity through create, start and resume, so its first screen is built
        // by the time this returns.
        return Robolectric.buildActivity(ShopContainerActivity.class, intent).setup().get();
    }

    private static String text(ShopContainerActivity activity, int id) {
        CharSequence text = ((TextView) activity.findViewById(id)).getText();
        // A view without text reads as an empty string, so comparisons need no null check.
        return text == null ? "" : text.toString();
    }

    private static Product product(int id) throws InterruptedException {
        Outcome<Product> product = new Outcome<>();
        MisarelSdk.get(ShopService.class).downloadProduct(id, product);
        // Fails the test if the download gives no answer within await's time.
        assertTrue(await(product::settled));
        return product.result;
    }

    private static Outcome<Order> order(Product product) throws InterruptedException {
        Outcome<Order> order = new Outcome<>();
        product.orderProduct(order);
        assertTrue(await(order::settled));
        return order;
    }

    /** Buys a coffee voucher with points given for it and returns its coupon. */
    private Coupon buyCoupon() throws InterruptedException {
        // 100 points are granted first; product 201 is then expected to be affordable and
        // delivered at once with its coupon.
        backend.addPoints("user-shop", 100);
        Outcome<Order> order = order(product(201));
        assertEquals(OrderStatus.DELIVERED, order.result.getStatus());
        return order.result.getCouponList().get(0);
    }

    @Test
    public void productListShowsTheShopsProducts() throws Exception {
        ShopContainerActivity activity = host(new Intent());
        RecyclerView list = activity.findViewById(R.id.productListRecyclerView);
        // Waits both for the adapter and for three laid-out rows, since the rows appear after the
        // data arrives.
        assertTrue(await(() -> list.getAdapter() != null && list.getChildCount() == 3));
        assertEquals(View.GONE, activity.findViewById(R.id.shimmer_view_container_product_list).getVisibility());
        assertEquals("Coffee voucher", ((TextView) list.getChildAt(0).findViewById(R.id.productTitle)).getText().toString());
        // The balance is shown separately once the user's points arrive, so it is awaited on its
        // own.
        assertTrue(await(() -> activity.findViewById(R.id.userBalance).getVisibility() == View.VISIBLE));
    }

    @Test
    public void productDetailsShowTheProductAndItsDescriptionSections() throws Exception {
        // START_VIEW 1 with a PRODUCT_ID opens that product's detail screen, which counts as shown
        // once its container turns visible.
        ShopContainerActivity activity = host(new Intent().putExtra("START_VIEW", 1).putExtra("PRODUCT_ID", 202));
        assertTrue(await(() -> activity.findViewById(R.id.container).getVisibility() == View.VISIBLE));
        assertEquals("Movie ticket", text(activity, R.id.productTitle));
        // The buy button's text must carry the figure 300.
        assertTrue(text(activity, R.id.buyButton).contains("300"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.productDescriptionList)).getAdapter().getItemCount());
    }

    @Test
    public void lotteryShowsTheGame() throws Exception {
        // LAYOUT_TYPE 1 switches the same start view to the lottery layout for product 203.
        ShopContainerActivity activity = host(new Intent().putExtra("START_VIEW", 1).putExtra("PRODUCT_ID", 203).putExtra("LAYOUT_TYPE", 1));
        assertTrue(await(() -> text(activity, R.id.lotteryTitle).equals("Weekly lottery")));
        assertEquals("10 points per attempt", text(activity, R.id.winGametitle));
    }

    @Test
    public void couponDetailsShowTheBoughtCouponsCode() throws Exception {
        Coupon coupon = buyCoupon();
        // The coupon is opened by the id taken from the order, so it must already exist on the
        // server.
        ShopContainerActivity activity = host(new Intent().putExtra("COUPON_ID", coupon.getId()).putExtra("START_VIEW", 2));
        assertTrue(await(() -> activity.findViewById(R.id.container).getVisibility() == View.VISIBLE));
        assertEquals(coupon.getCode(), text(activity, R.id.codeTypeText));
        assertEquals("Coffee voucher", text(activity, R.id.productTitle));
    }

    @Test
    public void orderListShowsTheUsersCoupons() throws Exception {
        Coupon coupon = buyCoupon();
        ShopContainerActivity activity = host(new Intent().putExtra("START_VIEW", 3));
        RecyclerView list = activity.findViewById(R.id.orderCouponListView);
        // Waits until the bought coupon is both counted by the adapter and laid out as a row.
        assertTrue(await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ordersRefreshIndicator).getVisibility());
        // The row's expiry text must end with the coupon's expiry date as its toString gives it.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.expireDate)).getText().toString().endsWith(coupon.getExpiryDate().toString()));
    }

    /** An order is quoted, refused when the user can't afford it, and delivers coupons when confirmed. */
    @Test
    public void ordersNeedThePointsAndDeliverCoupons() throws Exception {
        // Ordering before this test grants any points is refused with CANNOT_AFFORD.
        Outcome<Order> refused = order(product(202));
        assertEquals(OrderError.CANNOT_AFFORD, ((OrderFailure) refused.failure).getOrderError());

        Coupon coupon = buyCoupon();
        assertTrue(coupon.isValid());
        assertFalse(coupon.isConsumed());
        Outcome<Shop> shop = new Outcome<>();
        MisarelSdk.get(ShopService.class).downloadShop(shop);
        assertTrue(await(shop::settled));
        // The shop downloaded afterwards must already know the new coupon by its id.
        assertEquals(coupon.getId(), shop.result.getCoupon(coupon.getId()).getId());
    }

    /** A coupon is used once: then it is no longer valid, and a second use fails. */
    @Test
    public void aCouponIsUsedOnce() throws Exception {
        Coupon coupon = buyCoupon();
        Outcome<Coupon> used = new Outcome<>();
        // The tag passed to consume comes back from getTags of the used coupon.
        coupon.consume("answer", used);
        assertTrue(await(used::settled));
        assertTrue(used.result.isConsumed());
        assertFalse(used.result.isValid());
        assertEquals("answer", used.result.getTags());

        Outcome<Coupon> again = new Outcome<>();
        // The second consume is made on the returned coupon, which is already consumed, so it must
        // fail.
        used.result.consume(again);
        assertTrue(await(again::settled));
        assertTrue(again.failure != null);
    }

    /** A shop download started when another one ends is answered by an exchange of its own. */
    @Test
    public void aDownloadStartedFromAFinishedOneIsAnswered() throws Exception {
        Outcome<Shop> again = new Outcome<>();
        Outcome<Shop> first = new Outcome<>();
        MisarelSdk.get(ShopService.class).downloadShop(new LifecycleServiceCallback<Shop>() {
            @Override public void onSuccess(Shop shop) {
                first.onSuccess(shop);
                // The second download starts inside the first one's success callback. It must
                // still get its own answer rather than be dropped along with the finished one.
                MisarelSdk.get(ShopService.class).downloadShop(again);
            }
        });
        assertTrue(await(() -> first.settled() && again.settled()));
        assertTrue(again.result != null);
    }

    /** Orders without a partner order id are told apart by their ids when merged. */
    @Test
    public void mergedOrdersWithoutPartnerIdsAreKept() {
        ServerOrders orders = new ServerOrders();
        orders.add(new ServerOrder(1));
        ServerOrders update = new ServerOrders();
        update.add(new ServerOrder(2));
        // Neither order has a partner order id, so the merge tells them apart by ids 1 and 2 and
        // keeps both.
        orders.update(update);
        assertEquals(2, orders.size());
    }
}
