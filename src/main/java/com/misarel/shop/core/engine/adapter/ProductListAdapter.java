/*
 * Binds a product list to rows, picks a view type for each product and tracks which holder shows
 * which position. Each row gets the title, the seller and the price. The price uses the product's
 * virtual currency formatting when there is one and otherwise falls back to a whole number of
 * points. Clicks read the holder's current adapter position, so they stay correct after items
 * move.
 */
package com.misarel.shop.core.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misarel.sdk.androidlib.multimedia.VirtualCurrency;
import com.misarel.sdk.oem.byu.R;
import com.misarel.shop.api.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one row per product and passes row clicks, with the row's layout type, to an optional
 * listener. A product whose notice names a template (a game such as the lottery) gets
 * LAYOUT_NOTICE; every other product gets the layout type given to the constructor.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ProductViewHolder> {

    /**
     * A constructor layoutType equal to 1 makes every row report this same type.
     */
    public static final int LAYOUT_NOTICE = 1;

    private final Context ctx;
    /**
     * Kept by reference; any change to it needs a notify call before it shows.
     */
    private final List<Product> items;
    private final int layoutType;
    /**
     * Maps each bound position to its holder; a holder sits under at most one position because
     * onBindViewHolder removes it before adding it again.
     */
    private final Map<Integer, ProductViewHolder> boundHolders = new HashMap<>();
    /**
     * Null until setOnItemClickListener is called; clicks are ignored while it is null.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Product product, int position, int layoutType);
    }

    public ProductListAdapter(Context context, List<Product> items, int layoutType) {
        this.ctx = context;
        this.items = items;
        this.layoutType = layoutType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * The holder bound to the position, or null when that row is not bound.
     */
    public RecyclerView.ViewHolder getViewHolderAt(int position) {
        return boundHolders.get(position);
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView seller;
        public TextView points;

        public ProductViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.productImage);
            title = v.findViewById(R.id.productTitle);
            seller = v.findViewById(R.id.sellerName);
            points = v.findViewById(R.id.productPoints);
        }
    }

    @Override
    public int getItemViewType(int position) {
        HashMap<String, Object> notice = items.get(position).getNotice();
        // Only a non-null template entry matters, not its value: a notice with any template gives
        // 1, while an empty or null notice gives the constructor's layoutType.
        return notice != null && notice.get("template") != null ? LAYOUT_NOTICE : layoutType;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, so the type changes only what the click
        // listener receives.
        return new ProductViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {
        final Product product = items.get(position);
        holder.title.setText(product.getTitle());
        holder.seller.setText(product.getSellerName());
        // valueToString may also return null, which sends it to the fallback below.
        String price = product.getCurrency() == null ? null : product.getCurrency().valueToString(product.getPrice(), VirtualCurrency.DisplayMode.NORMAL);
        // The fallback drops any fraction: a price of 12.9 shows as 12 followed by the localized
        // points label. getPrice must not be null here.
        holder.points.setText(price != null ? price : product.getPrice().intValue() + " " + ctx.getString(R.string.sdk_tag_points));
        if (product.hasImageDrawable() || product.hasIconDrawable()) {
            holder.image.setImageDrawable((product.hasImageDrawable() ? product.getImage() : product.getIcon()).getDrawable());
        } else {
            // Cleared so that a recycled holder doesn't show the previous product's picture.
            holder.image.setImageDrawable(null);
        }
        // values().remove deletes the first entry that maps to this holder, so the old position no
        // longer points at a holder that now shows another row.
        boundHolders.values().remove(holder);
        boundHolders.put(position, holder);
        holder.itemView.setOnClickListener(v -> {
            // Uses the current position, not the one from bind time, so inserts or moves since the
            // bind don't send the wrong product; NO_POSITION, during removal, is skipped.
            int at = holder.getAdapterPosition();
            if (mOnItemClickListener != null && at != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(v, items.get(at), at, getItemViewType(at));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
