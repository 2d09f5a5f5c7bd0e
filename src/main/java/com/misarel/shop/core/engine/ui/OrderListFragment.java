/*
 * Lists the user's coupons from a shop download and refreshes on view creation, on every resume
 * and on swipe. onViewCreated wires the adapter, indicator views and swipe listener before calling
 * downloadOrders. downloadOrders shows the no-coupons layout when no current or valid coupon
 * exists and hides the progress indicator on both success and failure. Since onResume also runs
 * after onViewCreated, the first display starts two downloads. Tapping a coupon opens
 * ShopContainerActivity on the coupon-details view with the COUPON_ID extra that
 * CouponDetailsFragment reads.
 */
package com.misarel.shop.core.engine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.misarel.mx.android.ViewOps;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.adapter.OrderListAdapter;

public class OrderListFragment extends Fragment {

	private int state = 2;
	private View noContentMessage;
	private ProgressBar refreshIndicator;
	private View refreshFailedMessage;

	private RecyclerView contentItemList;
	private OrderListAdapter orderListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;

	private boolean wasLastRefreshTriggeredBySwipe;
	private View rootView;

	/**
	 * Case codes passed to setNoContentLayout.
	 */
	private final int NO_COUPONS = 0;
	private final int SERVER_ERROR = 1;


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return rootView = inflater.inflate(R.layout.order_list_fragment, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		contentItemList = (RecyclerView) ViewOps.findViewFrom(view, R.id.orderCouponListView);
		contentItemList.setLayoutManager(new LinearLayoutManager(getContext()));
		contentItemList.setItemAnimator(new DefaultItemAnimator());
		// The anonymous subclass routes item taps to this fragment's own handler.
		orderListAdapter = new OrderListAdapter(getContext()) {
			@Override
			protected void onCouponItemClick(Coupon coupon, ImageView imageView, CardView view) {
				onCouponItemClickCallback(coupon, imageView, view);
			}
		};

		orderListAdapter.setAsAdapterTo(contentItemList);
		refreshIndicator = (ProgressBar) ViewOps.findViewFrom(view, R.id.ordersRefreshIndicator);
		refreshFailedMessage = ViewOps.findViewFrom(view, R.id.ordersRefreshFailed);
		noContentMessage = ViewOps.findViewFrom(view, R.id.ordersNoContentMessage);

		swipeRefreshLayout = (SwipeRefreshLayout) ViewOps.findViewFrom(view, R.id.swipeRefreshLayout);
		// The swipe spinner is stopped right after the request starts, without waiting for the
		// result.
		swipeRefreshLayout.setOnRefreshListener(() -> {
			wasLastRefreshTriggeredBySwipe = true;
			downloadOrders();
			swipeRefreshLayout.setRefreshing(false);
		});

		downloadOrders();
	}

	private void downloadOrders() {
		MisarelSdk.get(ShopService.class).downloadShop(new LifecycleServiceCallback<Shop>() {
			@Override
			public void onSuccess(Shop shop) {
				super.onSuccess(shop);

				// The emptiness check uses the CURRENT_OR_VALID filter, but the adapter receives
				// the whole shop and selects its own content.
				if (!shop.getCoupons(new Filter(Filter.CURRENT_OR_VALID)).isEmpty()) {
					ViewOps.findViewFrom(rootView, R.id.noCouponsLayout).setVisibility(View.GONE);
					// noCouponsLayout is hidden before filling, so an earlier empty result does
					// not stay visible after coupons appear.
					orderListAdapter.setContentFrom(shop);
				} else {
					setNoContentLayout(NO_COUPONS);
				}

				refreshIndicator.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(ServiceFailure failure) {
				super.onFailure(failure);

				setNoContentLayout(SERVER_ERROR);
				refreshIndicator.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Only NO_COUPONS changes the view by showing noCouponsLayout. SERVER_ERROR and any other
	 * value leave the layout unchanged.
	 */
	private void setNoContentLayout(int state) {
		switch (state) {
			case NO_COUPONS:
				ViewOps.findViewFrom(rootView, R.id.noCouponsLayout).setVisibility(View.VISIBLE);
			break;
			case SERVER_ERROR:
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so a coupon consumed in the details screen is
		// reflected here.
		Log.d("OrderList", "Refresh order list");
		downloadOrders();
	}

	/**
	 * Starts the details screen for result with request code 1111 on the host activity, passing
	 * the coupon id and the COUPON_DETAILS start view. Any exception while doing so is caught and
	 * dropped.
	 */
	private void onCouponItemClickCallback(Coupon coupon, ImageView sharedImageView, CardView view) {
		try {
			Intent intent = new Intent(getContext(), com.misarel.shop.core.engine.ui.ShopContainerActivity.class);
			intent.putExtra("COUPON_ID", coupon.getId());
			intent.putExtra("START_VIEW", ShopContainerActivity.COUPON_DETAILS);
			getActivity().startActivityForResult(intent, 1111);
		} catch (Exception e) {

		}
	}
}
