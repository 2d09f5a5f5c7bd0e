/*
 * Shows the shop's products in a pull-to-refresh list together with the user's wallet balance, and
 * can then run a two-step tooltip tutorial over them. onViewCreated binds the views and starts two
 * asynchronous downloads, one for the shop and one for the wallet. Each success callback swaps a
 * shimmer placeholder for real content. A successful balance download calls startShopTutorial,
 * which only goes ahead if the tutorial property is on and the adapter already has a holder at
 * position 0. Tapping a product opens ShopContainerActivity on its detail view through the host
 * activity.
 */
package com.misarel.shop.core.engine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.misarel.homeui.api.HomeUiProperties;
import com.misarel.mx.java.markerAnnotations.Nullable;
import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.androidlib.util.UiOps;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.adapter.ProductListAdapter;
import com.misarel.user.api.UserProfileClone;
import com.misarel.user.api.UserService;
import com.misarel.user.api.wallet.UserBalance;
import com.misarel.user.api.wallet.UserWallet;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.time.Duration;

import java.util.List;

public class ProductListFragment extends Fragment{
    private RecyclerView productRecyclerView;
    private View rootview;
    /**
     * Replaced by every successful shop download, including each one started by a refresh.
     */
    private List<Product> productList;
    /**
     * Stays null until the first shop download succeeds; getProductListViewHolder checks for that
     * and returns null until then.
     */
    private ProductListAdapter mAdapter;
    private Filter usedShopFilter;
    private TextView userBalanceText;
    private ImageView currencyIcon;
    private ShimmerFrameLayout shimmerContainerPoints, shimmerContainerProductList, shimmerContainerBalance;
    private ProgressBar userBalanceProgressIndicator;
    private UserProfileClone userProfileClone;
    private int tabPos = 0;
    private int tutorialCount = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_product_list, container, false);

        return rootview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set things up
        super.onViewCreated(view, savedInstanceState);
        userBalanceText = view.findViewById(R.id.userBalance);
        currencyIcon = view.findViewById(R.id.ic_currency_icon);
        shimmerContainerPoints = view.findViewById(R.id.shimmer_view_container_points);
        shimmerContainerProductList = view.findViewById(R.id.shimmer_view_container_product_list);

        // RecyclerView
        productRecyclerView = view.findViewById(R.id.productListRecyclerView);
        // set layout manager & setting up the product list
        productRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL, false));
        productRecyclerView.setVisibility(View.VISIBLE);

        final SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Both downloads restart on a swipe. setRefreshing(false) runs as soon as the requests are
        // started, not when they finish, so the spinner hides before the new data arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserBalance();
                getProductList();
                refreshLayout.setRefreshing(false);
            }
        });

        // The two requests are asynchronous, so their callbacks can come back in either order. If
        // the balance returns before the list has a holder at position 0, startShopTutorial finds
        // nothing to anchor to and skips the tutorial.
        getProductList();
        getUserBalance();
    }

    private void getUserBalance() {
        // Keep a clone of the current user profile
        UserService userService = MisarelSdk.get(UserService.class);
        // Stores a fresh clone of the profile on every call, so each refresh replaces it.
        userProfileClone = userService.getUserProfile().getClone();

        // Download the user's wallet and show the balance
        userService.downloadUserTransactions(new LifecycleServiceCallback<UserWallet>() {

            @Override
            public void onSuccess(UserWallet userWallet) {
                super.onSuccess(userWallet);

                // Hides the placeholder and reveals the icon and the text before the amount starts
                // animating into the text view.
                shimmerContainerPoints.stopShimmer();
                shimmerContainerPoints.setVisibility(View.GONE);
                currencyIcon.setVisibility(View.VISIBLE);
                userBalanceText.setVisibility(View.VISIBLE);
                // Animates the text over one second towards the string built by getBalance.
                UiOps.animateCurrencyAmount(
                        userBalanceText,
                        getBalance(userWallet),
                        Duration.ofSeconds(1)
                );

                // Runs after every successful balance download, refreshes included. Its own checks
                // decide whether the tutorial appears.
                startShopTutorial();

            }

            @Override
            public void onFailure(ServiceFailure failure) {
                super.onFailure(failure);

                // INVISIBLE keeps the space these views take in the layout. The shimmer
                // placeholder is not stopped on this path.
                userBalanceText.setVisibility(View.INVISIBLE);
                currencyIcon.setVisibility(View.INVISIBLE);
            }

            // Joins the NORMAL display form of each balance with no separator, so two balances
            // shown as A and B become "AB". A null list gives an empty string.
            private String getBalance(UserWallet userWallet) {
                StringBuilder builder = new StringBuilder();
                List<UserBalance> balances = userWallet.getBalances();
                if(balances == null) return "";
                for(UserBalance balance:balances) {
                    builder.append(balance.toString(VirtualCurrency.DisplayMode.NORMAL));
                }
                return builder.toString();
            }
        });
    }

    /**
     * On success the shop is handed to setAdapter. On failure the call only goes to super, so the
     * list shimmer stays visible.
     */
    private void getProductList() {
        MisarelSdk.get(ShopService.class).downloadShop(
                new LifecycleServiceCallback<Shop>() {
                    // Called when the request has successfully completed.
                    @Override public void onSuccess(Shop shop) {
                        super.onSuccess(shop);
                        setAdapter(shop);
                    }
                    // Called when an exception has been thrown during execution.
                    @Override public void onFailure(ServiceFailure failure) {
                        super.onFailure(failure);
                    }
                }
        );
    }

    /**
     * Builds a new adapter on every call and replaces the RecyclerView's current one.
     */
    private void setAdapter(Shop shop) {

        //show all products in a shop
        productList = shop.getProducts();

        mAdapter = new ProductListAdapter(getContext(), productList, 0);
        productRecyclerView.setAdapter(mAdapter);

        // Set click listener for adapter items
        mAdapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Product product, int position, int layoutType) {
                // ProductLotteryFragment reads PRODUCT_ID back with getInt from its own activity's
                // intent.
                Intent productDetailsIntent = new Intent(getContext(), ShopContainerActivity.class);
                productDetailsIntent.putExtra("PRODUCT_ID", product.getId());
                productDetailsIntent.putExtra("START_VIEW", ShopContainerActivity.PRODUCT_DETAILS);
                productDetailsIntent.putExtra("LAYOUT_TYPE", layoutType);
                // Started through the host activity, so the result for request code 10001 goes to
                // the activity's onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(productDetailsIntent, 10001);
            }
        });

        shimmerContainerProductList.stopShimmer();
        shimmerContainerProductList.setVisibility(View.GONE);

    }

    public View getTutorialOverlayBalanceView(){
        return userBalanceText;
    }

    /**
     * Returns the first row's view, or null when there is no adapter yet or the adapter reports no
     * holder at position 0. This row anchors the second tooltip.
     */
    public View getProductListViewHolder(){
        if(mAdapter == null || mAdapter.getViewHolderAt(0) == null) return null;
        return mAdapter.getViewHolderAt(0).itemView;
    }

    private void startShopTutorial() {
        //Show onboarding if it was not disabled
        if(!Sdk.conf().getProperty(HomeUiProperties.SHOP_TUTORIAL_OVERLAY)) return;
        // Without a first row there is nothing for step 2 to anchor to, so the whole tutorial is
        // skipped.
        if(getProductListViewHolder() == null) return;

        // Give a little time for the UI to be interactive before showing the tutorial
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(getView() == null) return;
                createTooltip(1);
            }
        }, 500);
    }

    /**
     * tooltipId 1 anchors on the balance text and 2 on the first product row, each with its own
     * layout and highlight shape. Any other value leaves the anchor and content unset.
     */
    private void createTooltip(final int tooltipId) {
        SimpleTooltip.Builder builder = new SimpleTooltip.Builder(getView().getContext());

        if(tooltipId == 1){
            builder.anchorView(userBalanceText);
            builder.contentView(R.layout.shop_tooltip_tutorial_overlay_1);
            builder.highlightShape(0);
        }

        if(tooltipId == 2){
            builder.anchorView(getProductListViewHolder());
            builder.contentView(R.layout.shop_tooltip_tutorial_overlay_2);
            builder.highlightShape(1);
        }


        builder.arrowColor(getResources().getColor(R.color.white));
        builder.gravity(Gravity.BOTTOM);
        // Touches inside or outside do not close the tooltip, so it only moves on or closes
        // through the back and next buttons.
        builder.transparentOverlay(false);
        builder.dismissOnOutsideTouch(false);
        builder.dismissOnInsideTouch(false);
        builder.onShowListener(new SimpleTooltip.OnShowListener() {
            @Override
            public void onShow(final SimpleTooltip t) {
                // Here, we can now access the child views!
                View back = t.findViewById(R.id.backButton);
                // Check for existence - not all layouts will have this functionality
                if(back != null) {
                    // Back on step 2 returns to step 1. On step 1 it only dismisses.
                    back.setOnClickListener(view -> {
                        t.dismiss();
                        if(tooltipId == 2) createTooltip(1);
                    });
                }
                TextView next = t.findViewById(R.id.nextButton);
                // Next on step 1 opens step 2. On step 2 it turns the property off, so later
                // startShopTutorial calls return early, and then finishes the host activity.
                next.setOnClickListener( view -> {
                    t.dismiss();
                    if(tooltipId == 1) createTooltip(2);
                    if(tooltipId == 2){
                        Sdk.conf().setProperty(HomeUiProperties.SHOP_TUTORIAL_OVERLAY, false);
                        getActivity().finish();
                    }
                });
            }

        });

        SimpleTooltip mToolTip = builder.build();

        // show
        mToolTip.show();
    }
}
