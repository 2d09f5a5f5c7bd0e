/*
 * Shows one coupon and its product inside a ShopContainerActivity, reading the coupon id and
 * purchase flag from the host activity's intent extras. onCreateView inflates the layout and calls
 * downloadShop, whose callback finds the coupon and chains into getProductDetails, whose callback
 * fills the screen through initContent. The fields view, codeTypeText and buttonLayout are set
 * along that chain and read later by markCouponAsUsed after a successful consume. Within this
 * class only initContent hides the progress bar, so the content container stays hidden until both
 * downloads succeed.
 */
package com.misarel.shop.core.engine.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.misarel.homeui.api.HomeUiService;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.events.EventLogger;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.CouponCodeType;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;
import com.misarel.shop.api.ShopService;
import com.misarel.shop.core.engine.adapter.DescriptionListItem;
import com.misarel.shop.core.engine.adapter.ProductDescriptionListAdapter;
import com.misarel.shop.core.engine.adapter.ProductListAdapter;
import com.misarel.shop.core.engine.util.UserAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class CouponDetailsFragment extends Fragment {

	public final String TAG = CouponDetailsFragment.class.getName();
	private ProductListAdapter mAdapter;
	private List<Product> productList;
	private RecyclerView productRecyclerView;
	private ShopContainerActivity activity;
	private TextView codeTypeText;
	private LinearLayout buttonLayout;
	private Filter usedShopFilter;
	private ProgressBar userBalanceProgressIndicator;
	private ProgressBar productListProgressBar;
	private FrameLayout purchaseOverviewLayout;
	private ShopService shopService;
	private boolean isPurchased;
	private TextView expireDate;
	private FrameLayout couponContainer;
	private View view;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast needs the host to be a ShopContainerActivity; any other host throws
		// ClassCastException here, before any view exists.
		this.activity = (ShopContainerActivity) getActivity();

		// Opens a session for this screen on the host activity and tags it with the coupon-details
		// visit action for APM.
		activity.createFragmentSession("Coupon Details Created");
		activity.addTagToSpan(ApmTag.USER_ACTION, UserAction.VISIT_COUPON_DETAILS.name());
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_coupon_details, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.ic_nav_close);
		// After a purchase, close jumps to the home module at page 2 instead of going back.
		// Otherwise it behaves like the back button.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPurchased) {
					MisarelSdk.get(HomeUiService.class).startHomeModuleAtSelectedPage(getActivity(), 2, 0);
				} else {
					((ShopContainerActivity) getActivity()).onBackPressed();
				}
			}
		});
		purchaseOverviewLayout = (FrameLayout) view.findViewById(R.id.purchase_overview);

		// getInt yields 0 when COUPON_ID is missing, and getExtras() is dereferenced directly, so
		// a launch with no extras at all throws here.
		Integer couponId = getActivity().getIntent().getExtras().getInt("COUPON_ID");
		isPurchased = getActivity().getIntent().getExtras().getBoolean("PURCHASE_TAG");



		downloadShop(couponId);

		// A purchase fires the same named event twice: once to Firebase In-App Messaging as a
		// trigger and once through the SDK event logger.
		if (isPurchased) {
			FirebaseInAppMessaging.getInstance().triggerEvent(activity.getString(R.string.sdk_firebase_product_purchased));
			// Firebase event
			Sdk.events().logEvent(EventLogger.FIREBASE, activity.getString(R.string.sdk_firebase_product_purchased), null);
		}

		return view;
	}

	/**
	 * Keeps the service in a field so getProductDetails can reuse it. The whole shop is downloaded
	 * only so the coupon can be resolved by id.
	 */
	private void downloadShop(int couponId) {
		shopService = MisarelSdk.get(ShopService.class);
		shopService.downloadShop(new LifecycleServiceCallback<Shop>() {
			@Override
			public void onSuccess(Shop shop) {
				super.onSuccess(shop);
				// Get selected coupon
				Coupon coupon = shop.getCoupon(couponId);
				// Get related product
				getProductDetails(coupon);
			}

			@Override
			public void onFailure(ServiceFailure failure) {
				super.onFailure(failure);
			}
		});
	}

	/**
	 * Downloads the full product by the id of the coupon's product. The coupon is captured by the
	 * callback so initContent renders both together.
	 */
	private void getProductDetails(Coupon coupon) {
		int productId = coupon.getProduct().getId();
		shopService.downloadProduct(Integer.valueOf(productId), new LifecycleServiceCallback<Product>() {
			@Override
			public void onSuccess(Product product) {
				super.onSuccess(product);
				initContent(view, coupon, product);
			}

			@Override
			public void onFailure(ServiceFailure failure) {
				super.onFailure(failure);
			}
		});
	}

	/**
	 * Prefers the full image over the icon and leaves the layout's default image when the product
	 * has neither drawable.
	 */
	private void initContent(View view, final Coupon coupon, final Product product) {
		ImageView productImage = (ImageView) view.findViewById(R.id.productImage);
		if (product.hasImageDrawable() || product.hasIconDrawable()) {
			productImage.setImageDrawable((product.hasImageDrawable() ? product.getImage() : product.getIcon()).getDrawable());
		}

		((TextView) view.findViewById(R.id.productTitle)).setText(product.getTitle());
		((TextView) view.findViewById(R.id.sellerName)).setText(product.getSellerName());


		final FrameLayout codeTypeLayout = view.findViewById(R.id.codeTypeLayout);
		final FrameLayout lotteryCodeLayout = (FrameLayout) view.findViewById(R.id.lotteryCodeLayout);
		codeTypeText = view.findViewById(R.id.codeTypeText);
		expireDate = view.findViewById(R.id.expireDate);

		// Only text-code coupons show the code block. The expiry line is the localized prefix plus
		// a space, followed by the date's toString(), or " - " when there is no date.
		if (coupon.getCodeType() == CouponCodeType.TEXT_CODE) {

			codeTypeText.setText(getDescriptionHtml(coupon.getCode()));
			String expireTodayText = getString(R.string.sdk_expires_on) + " ";
			if (coupon.getExpiryDate() != null) {
				expireTodayText = expireTodayText + coupon.getExpiryDate().toString();
			} else {
				expireTodayText = expireTodayText + " - ";
			}
			expireDate.setText(expireTodayText);

		} else {
			codeTypeLayout.setVisibility(View.GONE);
		}

		TextView couponExtraTextView = (TextView) view.findViewById(R.id.couponExtraText);

		if (coupon.getExtraText() != null) {
			couponExtraTextView.setText(Html.fromHtml(coupon.getExtraText()));
		}

		// Non-null tags switch to the lottery layout, hiding the code block even for text codes
		// and showing the tags as the submitted answer. The code and lottery info are filled only
		// when extra text is present.
		if (coupon.getTags() != null) {
			codeTypeLayout.setVisibility(View.GONE);
			lotteryCodeLayout.setVisibility(View.VISIBLE);

			TextView answer = (TextView) view.findViewById(R.id.lotteryGameSubmission);
			answer.setText(getString(R.string.sdk_answer_colon) + " " + coupon.getTags());

			TextView lotteryInfoTextView = (TextView) view.findViewById(R.id.lotteryInfoText);

			if (coupon.getExtraText() != null) {
				codeTypeText.setText(getDescriptionHtml(coupon.getCode()));
				lotteryInfoTextView.setText(Html.fromHtml(coupon.getExtraText()));
			}
		}

		Button consumeButton = view.findViewById(R.id.consumeButton);
		consumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consumption is asynchronous. Success dims the code and shows the used marker via
				// markCouponAsUsed, while failure only shows a generic error toast.
				coupon.consume(new LifecycleServiceCallback<Coupon>() {
					@Override
					public void onSuccess(Coupon coupon) {
						super.onSuccess(coupon);
						markCouponAsUsed();
					}

					@Override
					public void onFailure(ServiceFailure failure) {
						super.onFailure(failure);
						MisarelSdk.env().toast(getString(R.string.sdk_default_error_message), 0);
					}
				});
			}
		});

		(buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout)).setVisibility(View.GONE);

		// Each <section> of the product description becomes one list row through findSections.
		RecyclerView productDescriptionRecyclerView = (RecyclerView) view.findViewById(R.id.productDescriptionList);
		productDescriptionRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		productDescriptionRecyclerView.setHasFixedSize(true);
		ProductDescriptionListAdapter descriptionListAdapter = new ProductDescriptionListAdapter(getContext(), findSections(product.getDescription()));
		productDescriptionRecyclerView.setAdapter(descriptionListAdapter);

		((ProgressBar) view.findViewById(R.id.progressBar)).setVisibility(View.GONE);
		((FrameLayout) view.findViewById(R.id.container)).setVisibility(View.VISIBLE);
	}

	/**
	 * DOTALL lets a section span several lines, and the lazy group stops at the first closing tag.
	 * For example, "<section><h1>A</h1>B</section><section><h1>C</h1>D</section>" gives the items
	 * (A, B) and (C, D). A section without <h1> yields a null title and a null description, and a
	 * null description string makes matcher() throw NullPointerException.
	 */
	private List<DescriptionListItem> findSections(String productDescription) {
		List<DescriptionListItem> titles = new ArrayList<>();
		String regex = "<section>(.*?)</section>";
		Pattern p = Pattern.compile(regex, Pattern.DOTALL);
		Matcher m = p.matcher(productDescription);
		while (m.find()) {
			String title = StringUtils.substringBetween(m.group(), "<h1>", "</h1>");
			String description = StringUtils.substringBetween(m.group(), "</h1>", "</section>");
			titles.add(new DescriptionListItem(title, description));
		}
		return titles;
	}

	/**
	 * Relies on initContent having already set codeTypeText, buttonLayout and view, so it must
	 * only run after rendering.
	 */
	private void markCouponAsUsed() {
		codeTypeText.setAlpha(0.5F);
		buttonLayout.setVisibility(View.GONE);
		TextView usedCouponMarker = (TextView) view.findViewById(R.id.usedCouponMarker);
		usedCouponMarker.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns null for a null code, which TextView.setText shows as empty text.
	 */
	public Spanned getDescriptionHtml(String productDescription) {
		if (productDescription != null) {
			return Html.fromHtml(productDescription);
		}
		return null;
	}
}
