/*
 * A layout pairing a bullet-point text view with an indented body text view. Both child views and
 * their starting text come from required styled attributes. It can optionally hide itself when the
 * body is empty. Visibility is recomputed at view init and whenever the body is set through
 * setIndentedBodyText.
 */
package com.misarel.mx.android.uiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.misarel.mx.java.StringOps;
import com.misarel.sdk.oem.byu.R;

public final class IndentedTextWithBulletPointTextLayout extends StyledLayoutBase.FrameLayoutImpl {
	private TextView bulletPointTextView;
	public TextView indentedBodyTextView;
	@Deprecated
	public boolean hideIfEmptyBody;

	public IndentedTextWithBulletPointTextLayout(Context context) {
		super(context);
	}

	public IndentedTextWithBulletPointTextLayout(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public IndentedTextWithBulletPointTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onStyleableAttrInit(StyledLayoutBase.StyleableInitializer styleableInitializer) {
		super.onStyleableAttrInit(styleableInitializer);

		styleableInitializer.initStyleable(R.styleable.IndentedTextWithBulletPointTextLayout, initializer -> {
			// Both child views are required attributes, and every setter below dereferences them.
			this.bulletPointTextView = (TextView) initializer.getRequiredView(R.styleable.IndentedTextWithBulletPointTextLayout_bulletPointTextView);
			this.indentedBodyTextView = (TextView) initializer.getRequiredView(R.styleable.IndentedTextWithBulletPointTextLayout_indentedBodyTextView);

			// Read before the body text is applied below, so the visibility refresh in
			// setIndentedBodyText already honours the flag.
			this.hideIfEmptyBody = initializer.getBoolean(R.styleable.IndentedTextWithBulletPointTextLayout_hideIfEmptyBody, false);

			@Nullable final String bulletPointText = initializer.getString(R.styleable.IndentedTextWithBulletPointTextLayout_bulletPointText);
			@Nullable final String indentedBodyText = initializer.getString(R.styleable.IndentedTextWithBulletPointTextLayout_indentedBodyText);

			// Absent or empty attribute text leaves whatever text the child view already has.
			if (!StringOps.isNullOrEmpty(bulletPointText)) this.setBulletPointText(bulletPointText);
			if (!StringOps.isNullOrEmpty(indentedBodyText)) this.setIndentedBodyText(indentedBodyText);
		});
	}

	@Override
	protected void onViewInit() {
		super.onViewInit();

		this.refreshSelfVisiblity();
	}

	public void setBulletPointText(final String text) {
		this.bulletPointTextView.setText(text);
	}

	public void setIndentedBodyText(final String text) {
		// Writing to the public indentedBodyTextView directly, or changing hideIfEmptyBody, skips
		// this refresh until the next call here or at init.
		this.indentedBodyTextView.setText(text);

		this.refreshSelfVisiblity();
	}

	public void setCommonTextColor(@ColorInt final int color) {
		this.bulletPointTextView.setTextColor(color);
		this.indentedBodyTextView.setTextColor(color);
	}

	private void refreshSelfVisiblity() {
		// Skipped in the layout editor so the preview always shows the layout.
		if (this.isInEditMode()) return;

		this.setVisibility(this.hideIfEmptyBody && StringOps.isNullOrEmpty(this.indentedBodyTextView.getText())
		                   ? View.GONE
		                   : View.VISIBLE);
	}
}
