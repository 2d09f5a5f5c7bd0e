/*
 * Binds a fixed list of description sections, given at construction, to inflated rows. The list is
 * kept by reference, so changes made to it elsewhere show only after the adapter is notified.
 */
package com.misarel.shop.core.engine.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.misarel.sdk.oem.byu.R;

import java.util.List;

/**
 * Shows the sections of a product description, one row each: the title and its HTML text. A
 * null title or text leaves its view empty.
 */
public class ProductDescriptionListAdapter extends RecyclerView.Adapter<ProductDescriptionListAdapter.SectionViewHolder> {

    private final Context ctx;
    private final List<DescriptionListItem> items;

    public ProductDescriptionListAdapter(Context context, List<DescriptionListItem> items) {
        this.ctx = context;
        this.items = items;
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;

        public SectionViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            description = v.findViewById(R.id.description);
        }
    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated without being attached to the parent, since RecyclerView adds them
        // itself.
        return new SectionViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_product_description, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionViewHolder holder, int position) {
        DescriptionListItem item = items.get(position);
        // Set on every bind, so a recycled row never keeps an old title.
        holder.title.setText(item.getTitle());
        // Null is checked first, so a missing text clears the view instead of being parsed.
        holder.description.setText(item.getDescription() == null ? null : Html.fromHtml(item.getDescription()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
