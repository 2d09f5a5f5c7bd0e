/*
 * Shows one shop product, lets the user buy it with virtual points, and plays a celebration
 * overlay before reopening the shop container. onCreateView reads PRODUCT_ID from the host
 * activity's intent and calls downloadProductDetails. On success the product is stored in a field
 * and initContent fills the views and wires the buy button. The button checks the wallet balance
 * for the product's currency and then shows either the not-enough-points dialog or the
 * confirmation dialog, whose confirm button calls orderProduct. A successful order passes its
 * first coupon id to startPurchaseAnimation, which posts a delayed relaunch of
 * ShopContainerActivity that onPause cancels.
 */
package com.misarel.shop.core.engine.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misarel.mx.android.ViewOps;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.OrderAction;
import com.misarel.shop.api.OrderFailure;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.adapter.DescriptionListItem;
import com.misarel.shop.core.engine.adapter.ProductDescriptionListAdapter;
import com.misarel.shop.core.engine.util.UserAction;
import com.misarel.user.api.UserService;
import com.misarel.user.api.wallet.UserBalance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.apache.commons.lang3.StringUtils;

/**
 * onCreate casts the host to ShopContainerActivity, so attaching this fragment to any other
 * activity type throws ClassCastException.
 */
public class ProductDetailsFragment extends Fragment {

    public final String TAG = ProductDetailsFragment.class.getName();

    /**
     * Cached in onCreate and used for string lookups, APM span tags and the confirmation text.
     */
    private ShopContainerActivity activity;
    /**
     * Root view kept from onCreateView so later asynchronous callbacks, such as
     * startPurchaseAnimation, can still look up overlay views.
     */
    private View view;
    /**
     * Set only by startPurchaseAnimation; onPause uses the handler and runnable pair to cancel the
     * pending navigation.
     */
    private Handler handler;
    private Runnable runnable;
    private boolean cancelDialog = false;
    private boolean isLotteryProduct = false;
    /**
     * Filled by the download callback; initContent, the buy click listener and
     * startPurchaseAnimation all read it, so they only work after a successful download.
     */
    private Product product;
    private List<Product> productList;

    private Toolbar toolbar;
    private FrameLayout productDetailsLayout;
    private FrameLayout productLotteryLayout;
    private RecyclerView productRecyclerView;

    /**
     * HTML message built in initContent with the product title and price in bold;
     * getDescriptionHtml turns it into a Spanned for the dialog.
     */
    public String htmlSureBuyText;
    public String htmlNotEnoughPointsText;

    private ProgressBar progressBar;
    private ProgressBar userBalanceProgressIndicator;
    private ProgressBar productListProgressBar;
    private TextView userBalanceText;
    private Filter usedShopFilter;

    private OrderAction orderAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ShopContainerActivity) getActivity();
        // Opens an APM session for this screen and tags it as a product-details visit before any
        // view exists.
        activity.createFragmentSession("Product Details Created");
        activity.addTagToSpan(ApmTag.USER_ACTION, UserAction.VISIT_PRODUCT_DETAILS.name());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_product_details, container, false);
        toolbar = view.findViewById(R.id.sdk_toolbar);
        // Title is blanked here and replaced with the product title once initContent runs.
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_arrow_back);
        // Back arrow delegates to the host activity's back handling rather than popping the
        // fragment itself.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopContainerActivity)getActivity()).onBackPressed();
            }
        });
        productDetailsLayout = view.findViewById(R.id.container);
        productLotteryLayout = view.findViewById(R.id.productLotteryLayout);
        progressBar = view.findViewById(R.id.progressBar);

        // The id comes from the activity's intent extras, not fragment arguments; getInt yields 0
        // when the key is absent.
        Bundle bundle = this.getActivity().getIntent().getExtras();
        int productId = bundle.getInt("PRODUCT_ID");

        // The callback fires after onCreateView has returned, so the returned view is first shown
        // without product content.
        downloadProductDetails(productId, new SimpleCallback<Product>(){
            @Override
            public void onSuccess(Product response) {
                super.onSuccess(product);
                // The field must be assigned before initContent, because initContent and the click
                // listener read product rather than the response argument.
                product = response;

                // without a notice, show the UI with the product information
                if (product.getNotice() == null){
                    initContent(view);
                }
                // a notice without a template is treated as an error
                if(response.getNotice() != null && (String) response.getNotice().get("template") == null){
                    Sdk.env().toast(getString(R.string.sdk_error_something_went_wrong_try_again), Toast.LENGTH_SHORT);
                    return;
                }
            }

            @Override
            public void onFailure(Object response) {
                super.onFailure(response);
            }
        });

        return view;
    }

    /**
     * Downloads the details of a single product from the shop service
     * @param productId product id to be queried
     * @param callback SimpleCallback with onSuccess/onFailure to pass Product to be queried for info
     */
    public void downloadProductDetails(final int productId, final SimpleCallback<Product> callback){
        // Adapts the SDK's lifecycle-aware callback to the SimpleCallback passed in, running the
        // lifecycle super hooks before forwarding each result.
        MisarelSdk.get(ShopService.class).downloadProduct(productId, new LifecycleServiceCallback<Product>() {
            @Override
            public void onSuccess(Product result) {
                super.onSuccess(result);
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                super.onFailure(failure);
                callback.onFailure(failure);
            }
        });
    }

    private void initContent(View view) {
        toolbar.setTitle(product.getTitle());

        ImageView productImageView = view.findViewById(R.id.productImage);
        // The full image is preferred over the icon; when neither drawable exists, the layout's
        // own image stays.
        if(product.hasImageDrawable() || product.hasIconDrawable()) {
            productImageView.setImageDrawable( (product.hasImageDrawable() ? product.getImage() : product.getIcon()).getDrawable() );
        }

        TextView productTitle = view.findViewById(R.id.productTitle);
        productTitle.setText(product.getTitle());

        TextView sellerName = view.findViewById(R.id.sellerName);
        sellerName.setText(product.getSellerName());

        String productPointsString = null;

        // A null currency makes valueToString throw; the catch leaves productPointsString null so
        // the fallback below runs.
        try {
            productPointsString = product.getCurrency().valueToString(product.getPrice(), VirtualCurrency.DisplayMode.NORMAL);
        } catch(NullPointerException e) {
            System.out.println("NullpointerException on VirtualCurrency object");
        }
        // Fallback truncates the price: 150.75 gives "150" followed by the sdk_tag_points string.
        if(productPointsString == null) {
            productPointsString = product.getPrice().intValue() + " " + activity.getString(R.string.sdk_tag_points);
        }

        TextView productPoints = view.findViewById(R.id.productPoints);
        productPoints.setText(productPointsString);

        RecyclerView productDescription = view.findViewById(R.id.productDescriptionList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        productDescription.setLayoutManager(layoutManager);
        productDescription.setHasFixedSize(true);
        // The adapter receives the title and body pairs that findSections extracts from the HTML
        // description.
        RecyclerView.Adapter productDescriptionAdapter = new ProductDescriptionListAdapter(getContext(),findSections(product.getDescription()));
        productDescription.setAdapter(productDescriptionAdapter);


        String buyButtonText= activity.getString(R.string.sdk_tag_buy_now_for) + " " + productPointsString +" "+ activity.getString(R.string.sdk_tag_points);

        // The price is truncated with intValue here too, so a price of 99.9 reads as 99 in the
        // confirmation.
        htmlSureBuyText = activity.getString(R.string.sdk_sure_buy)  + " <b> "+ product.getTitle() + "</b> "+ activity.getString(R.string.sdk_for) + " <b> "+ Integer.toString(product.getPrice().intValue()) + " " + getString(R.string.sdk_tag_points) + " </b>";
        htmlNotEnoughPointsText = activity.getString(R.string.sdk_error_cannot_afford);

        Button buyButton = view.findViewById(R.id.buyButton);
        buyButton.setText(buyButtonText);
        buyButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                activity.addTagToSpan(ApmTag.USER_ACTION, UserAction.CLICK_BUY_PRODUCT.name());
                BigDecimal productPrice = product.getPrice();

                // Balance is looked up per currency id, so a product priced in another currency
                // checks that wallet entry.
                UserBalance userBalance = Sdk.service(UserService.class).getUserWallet().getBalance(product.getCurrencyId());

                // Purchase is allowed when the balance equals the price: price 100 and balance 100
                // give compareTo 0, so the confirmation dialog is shown. A null balance always
                // leads to the not-enough dialog.
                if(userBalance ==null || productPrice.compareTo(userBalance.getValue()) > 0) {
                    //show not enough balance dialog
                    showNotEnoughPointsDialog(getActivity(),getDescriptionHtml(htmlNotEnoughPointsText));

                } else {
                    showBuyConfirmationDialog(getActivity(), getDescriptionHtml(htmlSureBuyText), new SimpleCallback<Void>() {
                        @Override
                        public void onRequest() {
                            // The spinner stays visible until startPurchaseAnimation or the order
                            // failure handler hides it.
                            progressBar.setVisibility(View.VISIBLE);
                            orderProduct(product, new SimpleCallback<Order>(){
                                @Override
                                public void onSuccess(Order order) {
                                    super.onSuccess(order);
                                    // Only the first coupon of the order is used; its id is
                                    // carried to the relaunched container activity.
                                    Coupon coupon = order.getCouponList().get(0);
                                    startPurchaseAnimation(coupon.getId());
                                }

                                @Override
                                public void onFailure(Object response) {
                                    super.onFailure(response);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Reached only after all views are filled, so the details appear in one step with the
        // spinner hidden.
        progressBar.setVisibility(View.GONE);
        productDetailsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Orders a product and passes the resulting order to the callback
     * @param product product to be ordered
     */
    public void orderProduct(Product product, SimpleCallback<Order> callback){
        // The order request goes through the product object itself; success and failure both
        // arrive on the lifecycle-aware callback.
        product.orderProduct( new LifecycleServiceCallback<Order>(){
            @Override
            public void onSuccess(Order result) {
                super.onSuccess(result);

                Map<String, Object> afData = new HashMap<>();
                afData.put("order", result.getDescription());
                // Logs the redemption event to AppsFlyer under a name taken from string resources,
                // with a null value map.
                AppsFlyerLib.getInstance().logEvent(Sdk.env().getApplication(), activity.getString(R.string.sdk_appsflyer_redemption_complete), null);

                callback.onSuccess(result);
            }

            @Override
            public void onFailure(ServiceFailure failure) {
                super.onFailure(failure);
                // The failure is cast to OrderFailure to obtain a string resource id for the
                // toast; the spinner is then hidden and the buy button stays usable.
                OrderFailure orderFailure = (OrderFailure) failure;
                MisarelSdk.env().toast(getString(orderFailure.getOrderErrorMessageId()), Toast.LENGTH_SHORT);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Helper function to get HTML info string
     */
    public Spanned getDescriptionHtml(String htmlText) {
        // Null in gives null out, so callers can pass an unset message without a separate check.
        return htmlText != null ? Html.fromHtml(htmlText) : null;
    }

    /**
     * Shows dialog for user to confirm redemption of product
     */
    public void showBuyConfirmationDialog(final Activity activity, final Spanned text, final SimpleCallback<Void> callback) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.MaterialAlertDialog_Rounded);
        // Not cancelable, so only the two buttons close the dialog; cancel just dismisses and
        // nothing is ordered.
        builder.setMessage(text).setCancelable(false).setNegativeButton(getString(R.string.sdk_cancel).toUpperCase(), (dialog, id) -> {
            dialog.dismiss();
        }).setPositiveButton(getString(R.string.sdk_confirm).toUpperCase(), (dialog, id) -> {
            // Confirm runs only onRequest, which starts the order; AlertDialog buttons dismiss the
            // dialog on click by default.
            callback.onRequest();
        });
        AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns a button after show(), which is why the recolouring comes last.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Shows modal to let user know they do not have enough points for the Product
     */
    public void showNotEnoughPointsDialog(final Activity activity, final Spanned text) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity,R.style.MaterialAlertDialog_Rounded);
        // A single OK button and no outside-touch cancel, so the user must acknowledge the
        // message.
        builder.setMessage(text).setCancelable(false).setPositiveButton(getString(R.string.sdk_ok).toUpperCase(), (dialog, id) -> {
            dialog.dismiss();
        });
        AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Finds and returns list of sections within description.
     * @param productDescription string of description with html
     * @return list of section objects
     */
    public List<DescriptionListItem> findSections(String productDescription) {
        List<DescriptionListItem> sectionsList = new ArrayList<>();
        // DOTALL lets a section span several lines, and the reluctant .*? stops at the first
        // closing tag. For example, "<section><h1>A</h1>x</section><section><h1>B</h1>y</section>"
        // yields the two items (A, x) and (B, y).
        Pattern pattern = Pattern.compile("<section>(.*?)</section>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(productDescription);
        while(matcher.find()) {
            // group() is the whole match including the section tags; substringBetween returns null
            // when a marker is missing, so a section without h1 gives a null title.
            String sectionTitle = StringUtils.substringBetween(matcher.group(), "<h1>", "</h1>");
            String sectionDescription = StringUtils.substringBetween(matcher.group(), "</h1>", "</section>");
            sectionsList.add(new DescriptionListItem(sectionTitle,sectionDescription));

        }
        return sectionsList;
    }

    /**
     * Starts product image animation prior to navigating back to purchases
     * @param couponId to be passed to the shop container activity
     */
    private void startPurchaseAnimation(final int couponId){
        progressBar.setVisibility(View.GONE);
        FrameLayout purchaseOverviewLayout = view.findViewById(R.id.purchase_overview);
        // Kept invisible until the slide-in animation starts, so the overlay does not flash at its
        // final position first.
        purchaseOverviewLayout.setVisibility(View.INVISIBLE);

        ImageView productImageOverview = ViewOps.findViewFrom(view, R.id.productImageOverview);
        TextView productTitleOverview = ViewOps.findViewFrom(view, R.id.productTitleOverview);
        TextView productDescriptionOverview = ViewOps.findViewFrom(view, R.id.productDesctiptionOverview);

        // Same image-over-icon preference as initContent, shown on the overview overlay.
        productImageOverview.setImageDrawable((product.hasImageDrawable() ? product.getImage() : product.getIcon()).getDrawable());
        productTitleOverview.setText(product.getTitle());
        String productTitle = " <b>"+ product.getTitle() + "</b>.";
        String overviewDescriptionString = getString(R.string.sdk_congrats_with_purchase) + productTitle;
        productDescriptionOverview.setText(Html.fromHtml(overviewDescriptionString));

        Animation enterFromRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right_d400);
        purchaseOverviewLayout.startAnimation(enterFromRight);
        purchaseOverviewLayout.setVisibility(View.VISIBLE);

        //animates the confetti
        KonfettiView konfetti = view.findViewById(R.id.konfettiView);
        // Particles fly in all directions from a strip just above the top edge, slightly wider
        // than the root view. About 200 are emitted per second for one second, and each fades out
        // within two seconds.
        konfetti.build()
                .addColors(
                        getContext().getResources().getColor(R.color.lt_pink),
                        getContext().getResources().getColor(R.color.lt_yellow),
                        getContext().getResources().getColor(R.color.dk_cyan),
                        getContext().getResources().getColor(R.color.lt_purple)
                )
                .setDirection(0.0,359.0)
                .setSpeed(4f,7f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT,Shape.CIRCLE)
                .addSizes(new Size(12,5f))
                .setPosition(50f,view.getRootView().getWidth()+50f,-50f,-50f)
                .streamFor(200, 1000L);

        // The Handler binds to the looper of the calling thread, so the runnable runs on that same
        // thread.
        handler = new Handler();
        runnable = () -> {
            // A fresh container activity is opened with the coupon id and a purchase flag, and the
            // current one is finished.
            Intent intent = new Intent(getContext(), ShopContainerActivity.class);
            intent.putExtra("COUPON_ID",couponId);
            intent.putExtra("PURCHASE_TAG",true);
            // keeps the started activity out of the history stack
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
            getActivity().startActivity(intent);
            getActivity().finish();
        };
        // delay to allow animation to complete
        handler.postDelayed(runnable, 4200);

    }

    @Override
    public void onPause() {
        super.onPause();
        if(handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

}
