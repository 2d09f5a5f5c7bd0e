/* Stand-in for the androidSimpleTooltip UI library (not served by Maven Central): a popup that shows the content layout under its anchor. */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class SimpleTooltip {
    public interface OnShowListener {
        void onShow(SimpleTooltip tooltip);
    }

    private final Builder builder;
    private final View content;
    private final PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        content = LayoutInflater.from(builder.context).inflate(builder.contentLayout, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(builder.dismissOnOutsideTouch);
        if (builder.dismissOnInsideTouch) content.setOnClickListener(v -> dismiss());
    }

    public void show() {
        popup.showAsDropDown(builder.anchorView);
        if (builder.onShowListener != null) builder.onShowListener.onShow(this);
    }

    public <T extends View> T findViewById(int id) {
        return content.findViewById(id);
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int contentLayout;
        private boolean dismissOnOutsideTouch = true;
        private boolean dismissOnInsideTouch = true;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(int layout) {
            this.contentLayout = layout;
            return this;
        }

        /**
         * Ignored here, as are arrowColor through transparentOverlay below; in the library these
         * set the highlight, arrow, animation, gravity and overlay, while this popup always drops
         * down under the anchor.
         */
        public Builder highlightShape(int shape) {
            return this;
        }

        public Builder arrowColor(int color) {
            return this;
        }

        public Builder arrowWidth(float width) {
            return this;
        }

        public Builder arrowHeight(float height) {
            return this;
        }

        public Builder animated(boolean animated) {
            return this;
        }

        public Builder gravity(int gravity) {
            return this;
        }

        public Builder transparentOverlay(boolean transparent) {
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismiss) {
            this.dismissOnOutsideTouch = dismiss;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismiss) {
            this.dismissOnInsideTouch = dismiss;
            return this;
        }

        public Builder onShowListener(OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        /**
         * Skips the library's check, which throws IllegalArgumentException when the context or
         * anchor view is missing.
         */
        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
