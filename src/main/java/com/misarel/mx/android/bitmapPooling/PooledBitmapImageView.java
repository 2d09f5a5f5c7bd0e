/*
 * A FrameLayout that shows a pooled bitmap through an ImageView found among its descendants and
 * holds at most one pooled reference at a time. setPoolableImage stores an acquisition function.
 * handlePendingBitmapAcquisition runs that function against the assigned pool only while the view
 * is attached and holds no reference. Detaching, switching pools or setting a new image releases
 * the current reference and clears the drawable. Because the pending function is kept, attaching
 * again acquires the image again.
 */
package com.misarel.mx.android.bitmapPooling;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misarel.mx.android.ViewHolderExtensions;
import com.misarel.mx.android.environmentUtil.ActivityLifecycleCallbackHandler;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.InvalidImplementationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.UnexpectedScenarioException;
import com.misarel.mx.java.hierarchyUtil.HierarchySearchMode;
import com.misarel.mx.java.refManagement.OwnableScopeObject;

@TargetApi(17)
public final class PooledBitmapImageView extends FrameLayout implements ViewHolderExtensions {

    /**
     * Starts as the shared default pool until reassignBitmapPool replaces it.
     */
    private IBitmapPool assignedBitmapPool = BitmapPool.DefaultSharedInstance;
    private boolean isAttachedToWindow;
    /**
     * Kept after release so the image can be acquired again on reattach or after a pool change.
     */
    private PendingBitmapAcquisitionFunc pendingBitmapAcquisitionFunc;
    private IPooledBitmapRef pooledBitmapRef;
    private ImageView wrappedImageView;
    private OwnableScopeObject inActivityScope;

    @Override
    public View __getView() {
        return this;
    }

    public PooledBitmapImageView(@NonNull Context context) {
        super(context);
    }

    public PooledBitmapImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PooledBitmapImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageView getWrappedImageView() {
        if(this.wrappedImageView == null){
            // Searched recursively among the children once and cached for later calls; a layout
            // with no ImageView descendant fails here.
            this.wrappedImageView = this.findViewOfType(ImageView.class, HierarchySearchMode.CHILDREN_RECURSIVE);
            if(this.wrappedImageView == null)
                throw new InvalidImplementationException("Could not find instance of 'ImageView' upwards in current view-hierarchy,");
        }

        return this.wrappedImageView;
    }

    public void reassignBitmapPool(IBitmapPool arg) {
        if(arg == null)
            throw new NullArgumentException("arg");
        if(this.assignedBitmapPool == arg)
            return;

        // The current bitmap came from the old pool, so it is released before switching, and the
        // pending image is then acquired from the new pool.
        this.releaseImage();
        this.assignedBitmapPool = arg;
        this.handlePendingBitmapAcquisition();
    }

    public void setPoolableImage(@Nullable IPoolableContentImage poolableContentImage) {
        if(poolableContentImage == null){
            this.releaseImage();
            return;
        }
        // The null identifier is rejected before anything is released, so an invalid image leaves
        // the current one showing.
        if(poolableContentImage.getContentIdentifier() == null)
            throw new ArgumentStateException("arg.getContentIdentifier() == null");

        this.releaseImage();
        // The function captures the image and this view's context, so decoding happens at
        // acquisition time, not when the image is set.
        this.pendingBitmapAcquisitionFunc = pool -> pool.acquireInstance(this.getContext(), poolableContentImage);
        this.handlePendingBitmapAcquisition();
    }

    public void releaseImage() {
        this.getWrappedImageView().setImageDrawable(null);
        if(this.pooledBitmapRef != null){
            this.pooledBitmapRef.release();
            this.pooledBitmapRef = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The flag keeps attach and detach paired; a second attach without a detach in between
        // throws.
        if(this.isAttachedToWindow)
            throw new UnexpectedScenarioException();

        this.isAttachedToWindow = true;
        this.handlePendingBitmapAcquisition();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!this.isAttachedToWindow)
            throw new UnexpectedScenarioException();

        this.isAttachedToWindow = false;
        // Releasing on detach returns the bitmap to the pool while the view is off screen; the
        // pending function remains for the next attach.
        this.releaseImage();
    }

    private boolean isParentActivityTerminated() {
        // Casts the view's context to Activity, so any other kind of context throws here.
        return ((Activity)this.getContext()).isDestroyed();
    }

    private OwnableScopeObject resolveInActivityScope() {
        if(this.inActivityScope == null){
            this.inActivityScope = new OwnableScopeObject();
            // Destroying the scope releases the image.
            this.inActivityScope.addOnDestroyedEventCallback(this::releaseImage);

            // The scope is destroyed when the application reports this activity destroyed, or
            // immediately if the activity is already gone.
            if(!this.isParentActivityTerminated()){
                ActivityLifecycleCallbackHandler.constructNew()
                    .setParent(this.inActivityScope)
                    .setApplication((Application) this.getContext().getApplicationContext())
                    .setOnActivityDestroyedCallback(i -> {
                        // The callback is told about every activity in the application, so it
                        // compares each one against this view's own context.
                        if(i == this.getContext())
                            this.inActivityScope.destroySafe();
                    })
                    .instantiate();
            }
            else{
                this.inActivityScope.destroySafe();
            }
        }

        return this.inActivityScope;
    }

    private void handlePendingBitmapAcquisition() {
        if(!this.isAttachedToWindow)
            return;
        // An existing reference means an image is already shown; setting a new image or switching
        // pools releases it first.
        if(this.pooledBitmapRef != null)
            return;
        if(this.pendingBitmapAcquisitionFunc == null)
            return;

        // Only the drawable is cleared here, since the check above guarantees that no reference is
        // held.
        this.releaseImage();
        this.pooledBitmapRef = this.pendingBitmapAcquisitionFunc.invoke(this.assignedBitmapPool);
        // The reference is stored before getInstance is called, so if that call throws, a later
        // release still returns the bitmap.
        this.getWrappedImageView().setImageBitmap(this.pooledBitmapRef.getInstance());
    }

    private interface PendingBitmapAcquisitionFunc {
        IPooledBitmapRef invoke(IBitmapPool pool);
    }
}
