/*
 * Shows one image handed over in the launch intent, either as compressed bitmap bytes or as a
 * drawable resource id. The launch builder writes a transfer mode extra next to the data; onCreate
 * reads that mode to choose which extra to read and how to turn it into a Bitmap, then
 * setShownBitmap shows either the image view or a no-image notice. Compression happens on the
 * sending side, decoding in the activity.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.environmentUtil.ActivityIntentBuilderBase;
import com.misarel.mx.android.serializationUtil.IntentExtrasIntegerProperty;
import com.misarel.mx.android.serializationUtil.IntentExtrasPropertyBase;
import com.misarel.mx.android.serializationUtil.IntentExtrasSerializableProperty;
import com.misarel.mx.java.exceptions.NotImplementedException;
import com.misarel.sdk.oem.byu.R;

public final class ImageDebugViewActivity extends AppCompatActivity {

    // base stuff

    private enum TransferMode {
        /**
         * The image arrives as encoded bytes in the intent.
         */
        BITMAP_DATA,
        /**
         * The image arrives as a resource id and is loaded from this app's resources.
         */
        DRAWABLE_RESOURCE,
        ;
    }

    private static final class IntentExtras {

        /**
         * Encoded image bytes, read only when the mode is BITMAP_DATA.
         */
        public static final IntentExtrasSerializableProperty<byte[]>
                IMAGE_BITMAP_DATA = new IntentExtrasSerializableProperty<>(
                        byte[].class, "IMAGE_BITMAP_DATA", null);


        /**
         * Drawable resource id, read only when the mode is DRAWABLE_RESOURCE.
         */
        public static final IntentExtrasIntegerProperty IMAGE_DRAWABLE_RES_ID
                = new IntentExtrasIntegerProperty("IMAGE_DRAWABLE_RES_ID");


        /**
         * Tells onCreate which of the two image extras to read.
         */
        public static final IntentExtrasSerializableProperty<TransferMode> TRANSFER_MODE
                = new IntentExtrasSerializableProperty<>(TransferMode.class, "TRANSFER_MODE");
    }

    // builders

    public static final class LaunchIntentBuilder
            extends ActivityIntentBuilderBase<LaunchIntentBuilder>
    {

        public LaunchIntentBuilder(Context packageContext) {
            super(packageContext);
            this.setClass(ImageDebugViewActivity.class);
        }

        /**
         * Writes the mode and the bytes together; a null array is accepted as the data.
         */
        public LaunchIntentBuilder setImageBitmapData(@Nullable byte[] imageByteArray) {
            this.setExtra(IntentExtras.TRANSFER_MODE, TransferMode.BITMAP_DATA);
            this.setExtra(IntentExtras.IMAGE_BITMAP_DATA, imageByteArray);
            return this;
        }

        /**
         * A null bitmap skips compression and passes null on; otherwise the bitmap is compressed
         * with the given format and quality before being stored.
         */
        public LaunchIntentBuilder setImageBitmap(@Nullable Bitmap bitmap, Bitmap.CompressFormat compressFormat, int quality) {
            return this.setImageBitmapData(
                    bitmap == null
                            ? null
                            : BitmapOps.compress(bitmap, compressFormat, quality));
        }

        /**
         * Writes the mode and the boxed resource id together.
         */
        public LaunchIntentBuilder setImageDrawableResId(@DrawableRes int resId) {
            this.setExtra(IntentExtras.TRANSFER_MODE, TransferMode.DRAWABLE_RESOURCE);
            this.setExtra(IntentExtras.IMAGE_DRAWABLE_RES_ID, Integer.valueOf(resId));
            return this;
        }
    }

    // GUI

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_image_view_activity);

        // The mode written by the builder setter decides which extra is read below.
        TransferMode transferMode = IntentExtras.TRANSFER_MODE.getFrom(getIntent());
        switch(transferMode) {
            case BITMAP_DATA: {
                IntentExtrasPropertyBase<byte[], byte[]> pImageBitmap_data = IntentExtras.IMAGE_BITMAP_DATA;

                // A missing data extra shows the no-image notice instead of failing.
                if (pImageBitmap_data.isContainedIn(getIntent())) {
                    setShownBitmap(BitmapOps.decodeFrom(pImageBitmap_data.getFrom(getIntent())));
                }
                else {
                    setShownBitmap(null);
                }

                break;
            }

            case DRAWABLE_RESOURCE:
                // The resource id is resolved to a Bitmap through this activity's resources.
                setShownBitmap(ContextOps.getBitmapResFrom(this, IntentExtras.IMAGE_DRAWABLE_RES_ID.getFrom(getIntent())));
                break;

            // Guards any mode value without a case above.
            default: throw new NotImplementedException(transferMode);
        }
    }

    /**
     * Keeps exactly one of the image view and the notice visible: a bitmap shows the image, null
     * shows the notice.
     */
    private void setShownBitmap(@Nullable Bitmap subjectBitmap)
    {
        ImageView imageView = findViewById(R.id.imageView);
        TextView noImageNoticeView = findViewById(R.id.noImageNoticeTextView);

        if (subjectBitmap != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(subjectBitmap);
            noImageNoticeView.setVisibility(View.GONE);
        }
        else {
            imageView.setVisibility(View.GONE);
            // Clears any earlier bitmap so the hidden view holds no image.
            imageView.setImageBitmap(null);
            noImageNoticeView.setVisibility(View.VISIBLE);
        }
    }
}
