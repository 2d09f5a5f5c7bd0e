/*
 * A header, a collapse button (click area plus state icon) and a content container make up a group
 * that the user can fold and unfold. onStyleableAttrInit reads styleable attributes into view
 * references, two icon IDs and the starting expanded flag. onViewInit then dereferences those
 * through value(), so it depends on that data already being loaded. Every state change goes
 * through adaptToIsExpandedState, which keeps the icon and the content visibility in step with
 * isExpanded.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.misarel.mx.android.uiUtil.AttrViewRef;
import com.misarel.mx.android.uiUtil.StyleableAttrInitializer;
import com.misarel.mx.android.uiUtil.StyledLayoutBase;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.sdk.oem.byu.R;

public final class CollapsibleGuiGroupLayout extends StyledLayoutBase.FrameLayoutImpl
{
    /**
     * Container whose visibility follows isExpanded; addContentView places every content child
     * here.
     */
    private AttrViewRef<LinearLayout> contentLayout;
    private AttrViewRef<TextView> headerTextView;
    private AttrViewRef<View> collapseButtonClickAreaView;
    private AttrViewRef<ImageView> collapseButtonStateIconView;

    /**
     * Boxed IDs that setImageResource unboxes, so both must hold a value before
     * adaptToIsExpandedState runs.
     */
    @DrawableRes
    private Integer collapseButtonCollapsedStateIcon;
    @DrawableRes
    private Integer collapseButtonExpandedStateIcon;

    /**
     * Starts from the isInitiallyExpanded attribute and then changes only through setExpanded,
     * which clicks also call.
     */
    private boolean isExpanded;

    public CollapsibleGuiGroupLayout(Context context)
    {
        super(context);
    }

    public CollapsibleGuiGroupLayout(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CollapsibleGuiGroupLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    @Override
    protected void onStyleableAttrInit(StyledLayoutBase.StyleableInitializer styleableInitializer)
    {
        super.onStyleableAttrInit(styleableInitializer);

        // The lambda parameter x reads attributes of this styleable; the view references it
        // returns are only dereferenced later, through value().
        styleableInitializer.initStyleable(R.styleable.CollapsibleGuiGroupLayout, (StyleableAttrInitializer x) -> {
            //Get view references.
            headerTextView = x.getViewRef(R.styleable.CollapsibleGuiGroupLayout_contentHeaderTextView);
            collapseButtonClickAreaView = x.getViewRef(R.styleable.CollapsibleGuiGroupLayout_collapseButton_clickAreaView);
            collapseButtonStateIconView = x.getViewRef(R.styleable.CollapsibleGuiGroupLayout_collapseButton_stateIconView);
            //Get icon resource IDs.
            collapseButtonCollapsedStateIcon = x.getResourceId(R.styleable.CollapsibleGuiGroupLayout_collapseButton_stateIcon_collapsed);
            collapseButtonExpandedStateIcon = x.getResourceId(R.styleable.CollapsibleGuiGroupLayout_collapseButton_stateIcon_expanded);
            contentLayout = x.getViewRef(R.styleable.CollapsibleGuiGroupLayout_contentLayout);
            // Defaults to false, so a group whose attribute is missing starts collapsed.
            isExpanded = x.getBoolean(R.styleable.CollapsibleGuiGroupLayout_isInitiallyExpanded, false);
        });
    }

    @Override
    protected void onViewInit()
    {
        // Each click inverts the current state, for example expanded true goes to
        // setExpanded(false), which shows the collapsed icon and hides the content.
        collapseButtonClickAreaView.value().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setExpanded(!isExpanded);
            }
        });

        // Applies the attribute-derived state once, so the icon and visibility are right before
        // the first click.
        adaptToIsExpandedState();
    }

    public void setHeaderText(String value)
    {
        headerTextView.value().setText(value);
    }

    public void setExpanded(boolean value)
    {
        // The state is reapplied even if value equals the current state, so repeated calls produce
        // the same result.
        isExpanded = value;
        adaptToIsExpandedState();
    }

    public void addContentView(View view)
    {
        contentLayout.value().addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public <T extends View> void addContentView(T view, Initializer<T> viewInitializer)
    {
        // The initializer runs before the view is attached, so it configures a detached view.
        viewInitializer.initialize(view);
        addContentView(view);
    }

    private void adaptToIsExpandedState()
    {
        if (isExpanded)
        {
            collapseButtonStateIconView.value().setImageResource(collapseButtonExpandedStateIcon);
            contentLayout.value().setVisibility(View.VISIBLE);
        }
        else
        {
            collapseButtonStateIconView.value().setImageResource(collapseButtonCollapsedStateIcon);
            // GONE rather than INVISIBLE, so the collapsed content takes no space in the layout.
            contentLayout.value().setVisibility(View.GONE);
        }
    }
}
