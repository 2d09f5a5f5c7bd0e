/*
 * Wraps a region of image data that can live as an Android Bitmap, a RenderScript Allocation, or
 * both, and builds whichever side is missing the first time getBitmap or getAllocation asks for
 * it. The static factories do one of three things: adopt an existing bitmap or allocation without
 * owning it, copy a bitmap and own the copy, or start empty from a size and Format. Ownership
 * flags decide what onDisposed recycles or destroys, so adopted objects outlive the target. The
 * two sides are brought in line only when the missing one is created, or when a caller writes to
 * one side and then calls the matching notify method. An origin offset turns the fixed size into
 * the rectangle that the image filters read.
 */
package com.misarel.mx.android.rendering;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Int2;
import android.renderscript.Int4;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import androidx.annotation.Nullable;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.miscUtil.DisposableObject;

/**
 * Wrapper class that manages a RenderScript-based Allocation
 * and/or a regular Bitmap.
 *
 * If the underling source is modified, use one of the respective
 * notify[X]Changed() methods to ensure that accesses aren't stale.
 *
 * There is also a rectangular view over underlying bitmap/allocation.
 */
public final class MxRenderTarget
    extends DisposableObject {

    @SuppressWarnings("PointlessBooleanExpression")
    public static final boolean         IS_MIPMAPS_FEATURE_ENABLED  = false;

    private final RenderScript          rs;
    /**
     * Top-left corner of the view. It defaults to (0,0) when the factories pass null, and
     * setOrigin can change it later.
     */
    private final Int2                  origin;
    /**
     * Width and height in pixels, fixed at construction, so any bitmap or allocation created later
     * is made at this size.
     */
    private final Int2                  dimensions;
    private final Format                format;
    private final boolean               useMipmaps;
    /**
     * True only when this target made the bitmap itself, either as a copy or lazily in getBitmap;
     * onDisposed recycles the bitmap only in that case.
     */
    private boolean                     ownsBitmapRefObj;
    private Bitmap                      bitmapRef;
    /**
     * Same rule for the allocation: an adopted allocation is left alive on dispose, while one
     * created in getAllocation is destroyed.
     */
    private boolean                     ownsAllocationRefObj;
    private Allocation                  allocationRef;

    private MxRenderTarget
        (final RenderScript rs,
         final @Nullable Int2 origin,
         final Int2 dimensions,
         final Format format,
         final boolean useMipmaps) {

        // Zero or negative sizes are refused here, so every factory gets the check, including the
        // one taking int width and height: w = 0 throws ArgumentOutOfBoundsException.
        if (dimensions.x < 1)
            throw new ArgumentOutOfBoundsException("dimensions.x < 1");

        if (dimensions.y < 1)
            throw new ArgumentOutOfBoundsException("dimensions.y < 1");

        this.rs         = rs;
        // The caller's Int2 objects are copied, not kept, so later changes to them do not move or
        // resize this target.
        this.origin     = origin != null
                            ? new Int2(origin.x, origin.y)
                            : new Int2(0,0);
        this.dimensions = new Int2(dimensions.x, dimensions.y);
        this.format     = format;
        this.useMipmaps = false; // TODO This isn't supported at the moment
    }

    /**
     * RenderTarget must be disposed.
     */
    public static MxRenderTarget createFromSpecs
        (final RenderScript rs,
         final Int2 dimensions,
         final Format format,
         final boolean useMipmaps) {

        if (rs == null)
            throw new NullArgumentException("rs");

        if (dimensions == null)
            throw new NullArgumentException("dimensions");

        return new MxRenderTarget(rs, null, dimensions, format, useMipmaps);
    }

    /**
     * RenderTarget must be disposed.
     */
    public static MxRenderTarget createFromSpecs
        (final RenderScript rs,
         final int w,
         final int h,
         final Format format,
         final boolean useMipmaps) {

        if (rs == null)
            throw new NullArgumentException("rs");

        return new MxRenderTarget(rs, null, new Int2(w, h), format, useMipmaps);
    }

    /**
     * RenderTarget must be disposed.
     */
    public static MxRenderTarget createFromExistingBitmap
        (final RenderScript rs,
         final Bitmap bitmapRef) {

        if (rs == null)
            throw new NullArgumentException("rs");

        if (bitmapRef == null)
            throw new NullArgumentException("bitmapRef");

        // Size and Format are read from the bitmap, so a config other than ALPHA_8 or ARGB_8888
        // throws UnsupportedBitmapConfigException before anything is stored.
        final MxRenderTarget rt; {
            rt =
                new MxRenderTarget
                    (rs,
                     null,
                     BitmapOps.getDimensionsFrom(bitmapRef),
                     Format.fromBitmapConfig(bitmapRef.getConfig()),
                     bitmapRef.hasMipMap());
        }

        // The caller's bitmap is held by reference and is not recycled on dispose, so pixels
        // written through this target are the caller's pixels.
        rt.bitmapRef = bitmapRef;
        rt.ownsBitmapRefObj = false;
        return rt;
    }

    /**
     * RenderTarget must be disposed.
     */
    public static MxRenderTarget createFromExistingBitmapCopy
        (final RenderScript rs,
         final Bitmap bitmapRef) {

        if (rs == null)
            throw new NullArgumentException("rs");

        if (bitmapRef == null)
            throw new NullArgumentException("bitmapRef");

        final MxRenderTarget rt; {
            rt =
                new MxRenderTarget
                    (rs,
                     null,
                     BitmapOps.getDimensionsFrom(bitmapRef),
                     Format.fromBitmapConfig(bitmapRef.getConfig()),
                     bitmapRef.hasMipMap());
        }

        // copy with true makes a new mutable bitmap with the same pixels. This target owns and
        // recycles that copy, and the caller's original is left untouched.
        rt.bitmapRef = bitmapRef.copy(bitmapRef.getConfig(), true);
        rt.ownsBitmapRefObj = true;
        return rt;
    }

    /**
     * RenderTarget must be disposed.
     */
    public static MxRenderTarget createFromExistingAllocation
        (final RenderScript rs,
         final Allocation allocationRef) {

        if (rs == null)
            throw new NullArgumentException("rs");

        if (allocationRef == null)
            throw new NullArgumentException("allocationRef");

        // The element must be UNSIGNED_8 with a vector size of 1 or 4; any other element throws
        // UnsupportedRsElementException and no target is built.
        final Format format; {
            format = Format.fromRsElement(allocationRef.getElement());
        }

        final MxRenderTarget rt; {
            rt =
                new MxRenderTarget
                    (rs,
                     null,
                     new Int2
                        (allocationRef.getType().getX(),
                         allocationRef.getType().getY()),
                     format,
                     allocationRef.getType().hasMipmaps());
        }

        // The adopted allocation is not destroyed on dispose; the caller stays responsible for it.
        rt.allocationRef = allocationRef;
        rt.ownsAllocationRefObj = false;
        return rt;
    }

    /**
     * Android Rect holds edges, so origin (10,20) with size 100x50 gives left 10, top 20, right
     * 110 and bottom 70.
     */
    public Rect getRect() {
        _assertNotDisposed();
        return new Rect(origin.x, origin.y, origin.x + dimensions.x, origin.y + dimensions.y);
    }

    /**
     * Holds x, y, width and height rather than edges, so the same target gives (10, 20, 100, 50);
     * the filters pass this form to their scripts.
     */
    public Int4 getRect_Int4() {
        _assertNotDisposed();
        return new Int4(origin.x, origin.y, dimensions.x, dimensions.y);
    }

    public Int2 getDimensions() {
        _assertNotDisposed();
        return new Int2(dimensions.x, dimensions.y);
    }

    public int getWidth() {
        _assertNotDisposed();
        return dimensions.x;
    }

    public int getHeight() {
        _assertNotDisposed();
        return dimensions.y;
    }

    /**
     * Returns the existing bitmap if there is one. Otherwise it makes a bitmap at the target size
     * and format, marks it owned, and copies in the allocation's contents when an allocation
     * already exists, so both sides start out equal.
     */
    public Bitmap getBitmap() {
        _assertNotDisposed();

        if (bitmapRef == null) {
            bitmapRef = BitmapOps.createBitmap(dimensions, format.toBitmapConfig());
            bitmapRef.setHasMipMap(useMipmaps);
            ownsBitmapRefObj = true;

            if (allocationRef != null)
                allocationRef.copyTo(bitmapRef);
        }

        return bitmapRef;
    }

    /**
     * Returns the existing allocation if there is one. Otherwise it builds one from the bitmap
     * when a bitmap is present, or else an empty 2D allocation of the target size using the
     * format's element; either way the new allocation is owned and destroyed on dispose.
     */
    public Allocation getAllocation() {
        _assertNotDisposed();

        if (allocationRef == null) {
            if (bitmapRef != null) {
                allocationRef = Allocation.createFromBitmap(rs, bitmapRef);
            } else {
                final Type type; {
                    type = new Type.Builder(rs, format.toRsElement(rs))
                            .setX(dimensions.x)
                            .setY(dimensions.y)
                            .setMipmaps(false)
                            .create();
                }

                allocationRef = Allocation.createTyped(rs, type);
            }

            ownsAllocationRefObj = true;
        }

        return allocationRef;
    }

    public boolean isDisposed() {
        return __isDisposed();
    }

    /**
     * The origin shifts only the rectangle reported to filters; the bitmap and allocation keep
     * their size. Returns this so calls can be chained.
     */
    public MxRenderTarget setOrigin(int x, int y) {
        origin.x = x;
        origin.y = y;
        return this;
    }

    public MxRenderTarget setOrigin(final Int2 newOrigin) {
        return setOrigin(newOrigin.x, newOrigin.y);
    }

    /**
     * Updates the underlying Allocation with the contents of
     * the underlying Bitmap.
     */
    public void notifyBitmapChanged() {
        // Copies only when both sides exist; when just one exists, the other will be built from it
        // on demand.
        _assertNotDisposed();

        // TODO Check bitmap dim == rt dim

        if (bitmapRef != null && 
            allocationRef != null)
            allocationRef.copyFrom(bitmapRef);
    }

    /**
     * Updates the underlying Bitmap with the contents of
     * the underlying Allocation.
     */
    public void notifyAllocationChanged() {
        // Same rule in the other direction: the bitmap is overwritten from the allocation only
        // when both are present.
        _assertNotDisposed();

        // TODO Check bitmap dim == rt dim

        if (bitmapRef != null &&
            allocationRef != null)
            allocationRef.copyTo(bitmapRef);
    }

    @Override
    protected void onDisposed() {
        // The references are cleared even when not owned, so the target lets go of adopted objects
        // after disposal.
        if (bitmapRef != null) {
            if (ownsBitmapRefObj)
                bitmapRef.recycle();
            bitmapRef = null;
        }

        if (allocationRef != null) {
            if (ownsAllocationRefObj)
                allocationRef.destroy();
            allocationRef = null;
        }
    }

    /**
     * The pixel layouts a target supports: Int is one unsigned byte per pixel (ALPHA_8, A_8) and
     * Int4 is four bytes per pixel (ARGB_8888, RGBA_8888). The conversions below map both ways
     * between these pairs.
     */
    public enum Format {
        Int,
        Int4;

        public Element toRsElement(final RenderScript rs) {
            switch (this) {
                case Int:
                    return Element.A_8(rs);
                case Int4:
                    return Element.RGBA_8888(rs);
                default:
                    throw new NotImplementedException(this);
            }
        }

        public Bitmap.Config toBitmapConfig() {
            switch (this) {
                case Int:
                    return Bitmap.Config.ALPHA_8;
                case Int4:
                    return Bitmap.Config.ARGB_8888;
                default:
                    throw new NotImplementedException(this);
            }
        }

        public static Format fromBitmapConfig(Bitmap.Config config) {
            if (config == null)
                throw new NullArgumentException("arg");

            switch (config) {
                case ALPHA_8:
                    return Int;
                case ARGB_8888:
                    return Int4;
                default:
                    throw new UnsupportedBitmapConfigException(config);
            }
        }

        public static Format fromRsElement(final Element element) {
            if (element == null)
                throw new NullArgumentException("arg");

            // The data type is checked before the vector size, so a four-component element of any
            // other type is rejected rather than read as Int4.
            switch (element.getDataType()) {
                case UNSIGNED_8:
                    break;
                default:
                    throw new UnsupportedRsElementException(element);
            }

            switch (element.getVectorSize()) {
                case 1:
                    return Int;
                case 4:
                    return Int4;
                default:
                    throw new UnsupportedRsElementException(element);
            }
        }

        public static final class UnsupportedRsElementException
            extends RuntimeException {

            public UnsupportedRsElementException(final Element element) {
                super(element.toString());
            }
        }

        public static final class UnsupportedBitmapConfigException
            extends RuntimeException {

            public UnsupportedBitmapConfigException(final Bitmap.Config config) {
                super(config.name());
            }
        }
    }
}
