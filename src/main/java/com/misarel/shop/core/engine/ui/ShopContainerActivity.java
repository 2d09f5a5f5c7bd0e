/*
 * Picks and installs one fragment into its container on first creation; on recreation the fragment
 * manager restores the one already there. The choice reads only the launch intent's extras.
 */
package com.misarel.shop.core.engine.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misarel.sdk.api.util.ApmAppActivity;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.core.engine.adapter.ProductListAdapter;

/**
 * Hosts one shop screen, chosen by the intent's extras: a COUPON_ID opens the coupon's details
 * (the callers send START_VIEW 2, or 1, or none after a purchase); otherwise START_VIEW 1 opens
 * PRODUCT_ID's details (the lottery for LAYOUT_TYPE ProductListAdapter.LAYOUT_NOTICE),
 * START_VIEW 3 the coupon list, and no START_VIEW the product list.
 */
public class ShopContainerActivity extends ApmAppActivity {

    /**
     * Values of the START_VIEW extra; COUPON_DETAILS is never matched in the switch, because
     * COUPON_ID alone selects coupon details.
     */
    public static final int PRODUCT_LIST = 0, PRODUCT_DETAILS = 1, COUPON_DETAILS = 2, COUPON_LIST = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_container);
        // Skipped when restoring, so the restored fragment isn't replaced by a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.shop_fragment_container, createStartFragment()).commit();
        }
    }

    private Fragment createStartFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return new ProductListFragment();
        // Checked before START_VIEW, so COUPON_ID wins whatever START_VIEW says.
        if (extras.containsKey("COUPON_ID")) return new CouponDetailsFragment();
        switch (extras.getInt("START_VIEW", PRODUCT_LIST)) {
            case PRODUCT_DETAILS:
                // A missing LAYOUT_TYPE reads as 0, which gives the plain details fragment.
                return extras.getInt("LAYOUT_TYPE") == ProductListAdapter.LAYOUT_NOTICE ? new ProductLotteryFragment() : new ProductDetailsFragment();
            case COUPON_LIST:
                return new OrderListFragment();
            // 0 and any unknown value fall back to the product list.
            default:
                return new ProductListFragment();
        }
    }
}
