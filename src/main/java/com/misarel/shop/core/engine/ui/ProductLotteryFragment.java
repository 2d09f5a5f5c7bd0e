/*
 * Shows a lottery-style product where the user types an answer and pays the product's price in
 * points for each attempt. onCreate opens an APM session on the host ShopContainerActivity and
 * tags it. onCreateView reads PRODUCT_ID from the activity intent, sets up the toolbar and
 * downloads the product through inherited helpers. initWinGame then fills the views and wires the
 * submit button, which checks for an answer, checks the wallet against the price, asks for
 * confirmation and orders the product. The finish button on the submission overlay consumes the
 * order's first coupon with the typed answer and opens the coupon details.
 */
package com.misarel.shop.core.engine.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.androidlib.util.PreventDoubleClickListener;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Order;
import com.misarel.shop.api.Product;
import com.misarel.shop.core.engine.adapter.ProductDescriptionListAdapter;
import com.misarel.shop.core.engine.util.UserAction;
import com.misarel.user.api.UserService;
import com.misarel.user.api.wallet.UserBalance;
import com.misarel.user.api.wallet.UserWallet;

import java.math.BigDecimal;

/**
 * downloadProductDetails, findSections, showBuyConfirmationDialog, orderProduct,
 * getDescriptionHtml, showNotEnoughPointsDialog and htmlNotEnoughPointsText all come from
 * ProductDetailsFragment.
 */
public class ProductLotteryFragment extends ProductDetailsFragment {

    /**
     * Holds the integer part of the price, as text, for labels. intValue truncates, so a price of
     * 25.7 shows as "25".
     */
    private String productPrice;
    private View view;
    private ShopContainerActivity activity;
    private Product product;
    private EditText userInput;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create an Apm span
        activity = (ShopContainerActivity) getActivity();
        activity.createFragmentSession("Product Lottery Created");
        // Tag the span with the "VISIT_PRODUCT_DETAILS" user action
        activity.addTagToSpan(ApmTag.USER_ACTION, UserAction.VISIT_PRODUCT_DETAILS.name());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_product_lottery, container, false);
        progressBar = view.findViewById(R.id.progressBar);

        Bundle extras = getActivity().getIntent().getExtras();
        // ProductListFragment's click handler puts this extra. Bundle.getInt gives 0 if the key is
        // absent.
        int productId = extras.getInt("PRODUCT_ID");

        Toolbar toolbar = view.findViewById(R.id.sdk_toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        Drawable navIcon = activity.getDrawable(R.drawable.ic_nav_arrow_back);
        // SRC_IN recolours the arrow's opaque pixels white and keeps its shape.
        navIcon.setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationIcon(navIcon);
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ShopContainerActivity) getActivity()).onBackPressed();
            }
        });

        // The download is asynchronous, so the view is returned first. The progress bar stays
        // visible until initWinGame hides it at its end.
        downloadProductDetails(productId, new SimpleCallback<Product>() {
            @Override
            public void onSuccess(Product product) {
                super.onSuccess(ProductLotteryFragment.this.product);
                ProductLotteryFragment.this.product = product;
                initWinGame(product);
            }

            @Override
            public void onFailure(Object failure) {
                super.onFailure(failure);
            }
        });

        return view;
    }

    private void initWinGame(Product product) {

        ImageView productImageView = view.findViewById(R.id.winGameImage);
        // The image is preferred over the icon. With neither, the ImageView keeps whatever the
        // layout gives it.
        if (product.hasImageDrawable() || product.hasIconDrawable()) {
            productImageView.setImageDrawable(product.hasImageDrawable()?
                    product.getImage().getDrawable() : product.getIcon().getDrawable());
        }
        TextView title = view.findViewById(R.id.lotteryTitle);
        title.setText(product.getTitle());

        // The truncated price string is reused in the points label, the buy button and the
        // confirmation text.
        productPrice = Integer.toString(product.getPrice().intValue());
        TextView pointsInfo = view.findViewById(R.id.winGametitle);
        pointsInfo.setText(productPrice + " " + getString(R.string.sdk_points_per_attempt));

        TextView lotteryDescription = view.findViewById(R.id.winGameMessage);
        String lotteryDescriptionText = "";
        if(product.getShortDescription()!=null) {
            lotteryDescriptionText = product.getShortDescription();
        }
        // A null short description shows as empty text instead of failing.
        lotteryDescription.setText(lotteryDescriptionText);

        TextView inputLayout = view.findViewById(R.id.inputErrorText);

        userInput = view.findViewById(R.id.lotteryTextField);
        userInput.setText("");
        // Light gray is the neutral tint. The submit check switches it to red, and any edit
        // switches it back.
        userInput.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.light_gray)));
        userInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Reset the empty input error on input
                inputLayout.setVisibility(View.INVISIBLE);
                userInput.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.light_gray)));
            }
        });

        // products description
        RecyclerView productDescriptionListRecyclerView = view.findViewById(R.id.productLotteryDescriptionList);
        productDescriptionListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        productDescriptionListRecyclerView.setHasFixedSize(true);
        ProductDescriptionListAdapter productDescriptionListAdapter =
                new ProductDescriptionListAdapter(getContext(), findSections(product.getDescription()));
        productDescriptionListRecyclerView.setAdapter(productDescriptionListAdapter);

        // buy now button
        String buyButtonText = "";
        buyButtonText += getString(R.string.sdk_tag_buy_now_for);
        buyButtonText += " " + productPrice + " " + getString(R.string.sdk_tag_points);
        Button submitButton = view.findViewById(R.id.submitButton);
        submitButton.setText(buyButtonText);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only an exactly empty answer is rejected here. Text made of spaces passes on.
                if (userInput.getText().toString().equals("")){
                    inputLayout.setVisibility(View.VISIBLE);
                    userInput.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.red)));
                    Sdk.env().toast(getString(R.string.sdk_error_please_fill_in_description), Toast.LENGTH_SHORT);
                    return;
                }
                // Tag the span with the "CLICK_BUY_PRODUCT" user action
                activity.addTagToSpan(ApmTag.USER_ACTION, UserAction.CLICK_BUY_PRODUCT.name());

                // This local BigDecimal shadows the String field of the same name, which is why
                // the label text further down reaches the field through
                // ProductLotteryFragment.this.
                BigDecimal productPrice = product.getPrice();
                UserWallet userWallet = Sdk.service(UserService.class).getUserWallet();
                UserBalance userBalance = userWallet.getBalance(product.getCurrencyId());
                // The user can pay when a balance exists in the product's currency and the price
                // does not exceed it. With price 50, a balance of 50 gives compareTo 0 and is
                // allowed, while 49 goes to the not-enough-points dialog.
                if (userBalance != null && productPrice.compareTo(userBalance.getValue()) <= 0) {
                    // The confirmation is HTML text with the answer and the price in bold, turned
                    // into display form by getDescriptionHtml.
                    String confirmationMessage = getString(R.string.sdk_are_you_sure_you_want_to_submit)
                            + " <b>\"" + userInput.getText().toString() + "\"</b> ";
                    confirmationMessage += getString(R.string.sdk_as_your_answer_for) + "<b> "
                            + ProductLotteryFragment.this.productPrice + " " + getString(R.string.sdk_tag_points) + "</b>?";

                    showBuyConfirmationDialog(ProductLotteryFragment.this.getActivity(),
                            getDescriptionHtml(confirmationMessage),
                            new SimpleCallback<Void>() {
                                @Override
                                public void onRequest() {
                                    // Locks the answer once the user confirms, so the text later
                                    // passed to coupon.consume is the one shown in the dialog.
                                    userInput.setEnabled(false);
                                    orderProduct(product, new SimpleCallback<Order>() {
                                        @Override
                                        public void onSuccess(Order order) {
                                            // Only the first coupon of the order goes to the
                                            // submission overlay.
                                            showSubmissionConfirmation(order.getCouponList().get(0));
                                        }
                                    });
                                }
                            }
                    );
                } else {
                    // Also reached when the wallet has no balance in the product's currency.
                    showNotEnoughPointsDialog(getActivity(), getDescriptionHtml(htmlNotEnoughPointsText));
                }
            }
        });

        progressBar.setVisibility(View.GONE);
    }

    private void showSubmissionConfirmation(Coupon coupon) {
        Button submissionButton = view.findViewById(R.id.submitButton);
        // Disables submit so no further order can be placed from this screen.
        submissionButton.setEnabled(false);
        this.progressBar.setVisibility(View.GONE);

        FrameLayout submissionOverview = view.findViewById(R.id.submission_overview);
        // Set invisible before the enter animation starts, then made visible so the animation
        // plays the overlay in from the right.
        submissionOverview.setVisibility(View.INVISIBLE);
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right_d400);
        submissionOverview.startAnimation(enterAnimation);
        submissionOverview.setVisibility(View.VISIBLE);

        Button finishButton = view.findViewById(R.id.finishButton);
        finishButton.setOnClickListener(new PreventDoubleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Consumes the coupon with the typed answer. Only the success path is handled, and
                // it opens the coupon details.
                coupon.consume(userInput.getText().toString(), new LifecycleServiceCallback<Coupon>() {
                    @Override
                    public void onSuccess(Coupon coupon) {
                        Intent couponDetailsIntent = new Intent(getContext(), ShopContainerActivity.class);
                        couponDetailsIntent.putExtra("COUPON_ID", coupon.getId());
                        couponDetailsIntent.putExtra("PURCHASE_TAG", true);
                        // FLAG_ACTIVITY_NO_HISTORY keeps the coupon screen off the back stack once
                        // the user leaves it. finish closes this screen as well.
                        couponDetailsIntent.setFlags(couponDetailsIntent.getFlags()
                                | Intent.FLAG_ACTIVITY_NO_HISTORY);

                        getActivity().startActivity(couponDetailsIntent);
                        getActivity().finish();
                    }
                });
            }
        });
    }
}
