/*
 * Shows OfferProvider entries in a RecyclerView, one list_item_partner row each, with the title,
 * the points text and an icon. Row taps go to one optional listener. The adapter keeps the
 * constructor's list reference rather than a copy, so the row count and binding follow whatever
 * that list holds. Each bound row gets a PreventDoubleClickListener on its ripple layout. That
 * listener reads mOnItemClickListener at tap time, so a listener set after binding still receives
 * taps.
 */
package com.misarel.offer.core.engine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.misarel.offer.api.OfferProvider;
import com.misarel.sdk.androidlib.util.PreventDoubleClickListener;
import com.misarel.sdk.oem.byu.R;

import java.util.ArrayList;
import java.util.List;

public class PartnerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is replaced by the constructor argument. A null argument makes getItemCount
     * throw a NullPointerException.
     */
    private List<OfferProvider> items = new ArrayList<>();

    private Context ctx;
    /**
     * Null until setOnItemClickListener is called. Taps are ignored while it is null.
     */
    private PartnerListAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, OfferProvider obj, int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public PartnerListAdapter(Context context, List<OfferProvider> items) {
        this.items = items;
        ctx = context;
    }

    public void setOnItemClickListener(final PartnerListAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not search the view tree
     * again on each reuse.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public MaterialRippleLayout lyt_parent;
        public TextView title;
        public TextView description;
        public TextView offerPoints;
        public ImageView backgroundImage;

        public OriginalViewHolder(View v) {
            super(v);
            backgroundImage = (ImageView) v.findViewById(R.id.partnerBackgroundImage);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            offerPoints = (TextView) v.findViewById(R.id.offerPoints);
            lyt_parent = (MaterialRippleLayout) v.findViewById(R.id.layout);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_partner, parent, false);
        return new OriginalViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates this holder type, so the check passes for every row.
        if (holder instanceof PartnerListAdapter.OriginalViewHolder) {
            PartnerListAdapter.OriginalViewHolder itemHolder = (PartnerListAdapter.OriginalViewHolder) holder;
            OfferProvider offer = items.get(position);
            itemHolder.title.setText(offer.getTitle());
            itemHolder.offerPoints.setText(offer.getText());
            // Falls back to a packaged drawable when the provider has no icon. A recycled row
            // therefore never keeps the previous row's image.
            Drawable offerIcon = offer.getIcon() != null ?
                    offer.getIcon().getDrawable() :
                    ctx.getDrawable(R.drawable.btn_presage_mraid_close);
            itemHolder.backgroundImage.setImageDrawable(offerIcon);
            // Each bind installs a new listener, replacing the one from the row's earlier use.
            itemHolder.lyt_parent.setOnClickListener(new PreventDoubleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (mOnItemClickListener != null) {
                        // position is the value captured when the row was bound, and the item is
                        // fetched again from items at tap time.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }
}
