/*
 * Binds a list of coupons fetched from a Shop to inflated card rows. setContentFrom must be called
 * before anything shows, since the list starts empty. Each bind prefers the product's image to its
 * icon, and it sets the used marker and the expiry text from the coupon's state. Subclasses
 * override onCouponItemClick to act on taps.
 */
package com.misarel.shop.core.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Coupon;
import com.misarel.shop.api.Filter;
import com.misarel.shop.api.Product;
import com.misarel.shop.api.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the shop's current and valid coupons (Filter.CURRENT_OR_VALID), one card each, in the
 * shop's coupon order: a valid coupon shows its expiry date, a used or expired one is marked as
 * such. Card clicks go to onCouponItemClick.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.CouponViewHolder> {

    private final Context ctx;
    /**
     * Starts empty, so getItemCount is 0 until setContentFrom replaces the list; the list is
     * replaced, never changed in place.
     */
    private List<Coupon> coupons = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.ctx = context;
    }

    public void setAsAdapterTo(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setContentFrom(Shop shop) {
        // The whole list is swapped and every row is rebound, with no diffing.
        coupons = shop.getCoupons(new Filter(Filter.CURRENT_OR_VALID));
        notifyDataSetChanged();
    }

    /**
     * Empty by default, so taps do nothing unless a subclass overrides it.
     */
    protected void onCouponItemClick(Coupon coupon, ImageView imageView, CardView view) {
    }

    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView expireDate;
        public TextView usedMarker;

        public CouponViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.productImage);
            title = v.findViewById(R.id.productTitle);
            expireDate = v.findViewById(R.id.expireDate);
            usedMarker = v.findViewById(R.id.usedCouponMarker);
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, int position) {
        final Coupon coupon = coupons.get(position);
        Product product = coupon.getProduct();
        // A coupon without a product gets a null title and, below, no image.
        holder.title.setText(product == null ? null : product.getTitle());
        if (product != null && (product.hasImageDrawable() || product.hasIconDrawable())) {
            holder.image.setImageDrawable((product.hasImageDrawable() ? product.getImage() : product.getIcon()).getDrawable());
        } else {
            // Cleared on purpose, because a recycled holder would otherwise keep the previous
            // row's picture.
            holder.image.setImageDrawable(null);
        }
        if (coupon.isValid()) {
            // Both views are set in each branch, so a recycled row never keeps the other state's
            // marker or date.
            holder.usedMarker.setVisibility(View.GONE);
            // The text is the localized prefix, a space and the LocalDate's own string form; a
            // missing expiry date leaves the view empty.
            holder.expireDate.setText(coupon.getExpiryDate() == null ? null : ctx.getString(R.string.sdk_expires_on) + " " + coupon.getExpiryDate());
        } else {
            holder.usedMarker.setVisibility(View.VISIBLE);
            // Any invalid coupon that isn't consumed is shown as expired.
            holder.usedMarker.setText(coupon.isConsumed() ? R.string.sdk_coupon_used : R.string.sdk_coupon_expired);
            holder.expireDate.setText(null);
        }
        // The coupon is captured at each bind, so a rebound holder gets a new listener. The
        // layout's root must be a CardView, or a tap throws ClassCastException.
        holder.itemView.setOnClickListener(v -> onCouponItemClick(coupon, holder.image, (CardView) holder.itemView));
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }
}
