/*
 * Shows a fixed list of three status cards, each with a title, a description and an icon. The list
 * is built once in the constructor from hard-coded text and packaged drawables. No data is passed
 * in, and items is never reassigned afterwards, so getItemCount always returns three.
 * setOnItemClickListener only stores the listener. onBindViewHolder fills text and images but
 * installs no click handler on the rows.
 */
package com.misarel.offer.core.engine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.misarel.offer.core.engine.models.DetailItem;
import com.misarel.sdk.oem.byu.R;

import java.util.ArrayList;
import java.util.List;

public class SurveyInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built by initSurveyInfoItems in the order success, rollback, error. Row position 0 shows the
     * success card, 1 the rollback card and 2 the error card.
     */
    private List<DetailItem> items;

    private Context ctx;
    private SurveyInfoAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, DetailItem obj, int position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public SurveyInfoAdapter(Context context) {
        ctx = context;
        // The items need the context to load their drawables
        items = initSurveyInfoItems();
    }

    public void setOnItemClickListener(final SurveyInfoAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Looks up the title, description and image views of a list_item_img_title_desc row once, when
     * the row is inflated.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public CardView lyt_parent;
        public TextView title;
        public TextView description;
        public ImageView backgroundImage;

        public OriginalViewHolder(View v) {
            super(v);
            backgroundImage = (ImageView) v.findViewById(R.id.partnerBackgroundImage);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_img_title_desc, parent, false);
        return new SurveyInfoAdapter.OriginalViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only creates this holder type, so the check passes for every row.
        if (holder instanceof SurveyInfoAdapter.OriginalViewHolder) {
            SurveyInfoAdapter.OriginalViewHolder itemHolder = (SurveyInfoAdapter.OriginalViewHolder) holder;
            DetailItem detail = items.get(position);
            itemHolder.title.setText(detail.title);
            itemHolder.description.setText(detail.description);
            // Each DetailItem's drawable is created once in initSurveyInfoItems and is reused by
            // every bind of that position.
            itemHolder.backgroundImage.setImageDrawable(detail.backgroundImage);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Creates the three entries in display order. Each drawable is read through ctx's resources,
     * so the constructor must set ctx before calling this, and a null context throws here, before
     * the adapter is usable.
     */
    private List<DetailItem> initSurveyInfoItems() {
        List<DetailItem> items = new ArrayList<>();
        DetailItem rewardReceivedDetail = new DetailItem("Successful", "You have received the reward!",
                ctx.getResources().getDrawable(R.drawable.ic_check_mark));
        items.add(rewardReceivedDetail);
        DetailItem rewardRollbackDetail = new DetailItem("You're not in the target group during the survey",
                "You will receive 50 coins for the effort", ctx.getResources().getDrawable(R.drawable.ic_curly_line));
        items.add(rewardRollbackDetail);
        DetailItem surveyErrorDetail = new DetailItem("Oops, something went wrong",
                "Survey no longer available, has already started or your data does not match",
                ctx.getResources().getDrawable(R.drawable.ic_warning_sign));
        items.add(surveyErrorDetail);
        return items;
    }
}
