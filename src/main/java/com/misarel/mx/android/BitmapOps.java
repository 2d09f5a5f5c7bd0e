package com.misarel.mx.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.Int2;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.misarel.mx.java.Int2d;
import com.misarel.mx.java.LogPolicy;
import com.misarel.mx.java.Logger;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.Percentage;
import com.misarel.mx.java.exceptions.ArgumentOutOfBoundsException;
import com.misarel.mx.java.exceptions.ArgumentStateException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.graphics.ColorSpace;
import com.misarel.mx.java.instanceUtil.IPooled;
import com.misarel.mx.java.instanceUtil.ObjectPool;
import com.misarel.mx.java.instanceUtil.PooledObjectRequestOptions;
import com.misarel.mx.java.interfaces.Initializer;
import com.misarel.mx.java.markerAnnotations.PendingTests;
import com.misarel.mx.java.vecmath.Vector2f;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static bitmap helpers: decoding, sizing, filters, sampling, pooling and RenderScript
 * descriptors. The private constructor keeps the class from being instantiated.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "unused", "ConstantConditions"})
public final class BitmapOps {
	
	/**********************************************************************************************
	 * Bindings
	 **********************************************************************************************/
	
	private static final Logger LOGGER = Logger.newDefaultInstance()
		.setPolicy(LogPolicy.ALLOW_ALL)
		.setTagFromDisplayNameOf(BitmapOps.class);
	
	/**********************************************************************************************
	 * Ctor
	 **********************************************************************************************/
	
	private BitmapOps() {}
	
	/**********************************************************************************************
	 * Instantiation
	 **********************************************************************************************/
	
	public static Bitmap decodeFrom(byte[] imageData) {
		
		// BitmapFactory returns null when the bytes cannot be decoded. A null array throws at
		// imageData.length before decoding starts.
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
	}
	
	public static Bitmap decodeFrom(byte[] imageData, BitmapFactory.Options decodeOpts) {
		
		return BitmapFactory.decodeByteArray(imageData, 0, imageData.length, decodeOpts);
	}
	
	/**
	 * Attempts to decode the bounds of the bitmap image resource.
	 * @param context The context to be used
	 * @param imageRsrcId The drawable resource id of the image
	 * @return Image bounds
	 */
	@SuppressWarnings("SameParameterValue")
	public static Int2 decodeResourceDimensions(Context context, @DrawableRes int imageRsrcId)
	{
		// With inJustDecodeBounds set, no pixel memory is allocated and only outWidth and
		// outHeight are filled in. BitmapFactory sets both to -1 if decoding fails.
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		
		final Resources rsrcs = context.getResources();
		BitmapFactory.decodeResource(rsrcs, imageRsrcId, opts);
		
		return new Int2(opts.outWidth, opts.outHeight);
	}
	
	// The result is never larger than the decoded image. When it is resized, the full-size decode
	// is recycled and only the scaled copy is returned.
	public static Bitmap decodeWithMaxDimensionsFrom(byte[] compressedData, int maxWidth, int maxHeight) {
		
		Bitmap result = decodeFrom(compressedData);
		
		final Int2 outputDimensions = __evaluateOutputDimensionsForComponentCaps(
			getDimensionsFrom(result), maxWidth, maxHeight
		);
		
		if(!ObjectOps.genericEquals(getDimensionsFrom(result), outputDimensions)) {
			
			// Filtering is off here, so shrinking uses nearest-neighbour sampling.
			final Bitmap resizedBitmap =
				Bitmap.createScaledBitmap(
					result,
					outputDimensions.x,
					outputDimensions.y,
					false
				);
			
			// The dimensions differ at this point, so createScaledBitmap has produced a separate
			// bitmap and the decoded one can be released.
			result.recycle();
			result = resizedBitmap;
		}
		
		return result;
	}
	
	public static Bitmap decodeWithMaxDimensionSizeFrom(byte[] compressedData, int maxDimensionSize) {
		
		return decodeWithMaxDimensionsFrom(compressedData, maxDimensionSize, maxDimensionSize);
	}
	
	public static Bitmap createBitmap(Int2 dimensions, Bitmap.Config config) {
		
		return Bitmap.createBitmap(dimensions.x, dimensions.y, config);
	}
	
	public static Bitmap createBitmap(BitmapSpecs specs) {
		
		return Bitmap.createBitmap(
			specs.Width,
			specs.Height,
			specs.Config
		);
	}
	
	public static Bitmap createBitmap(Initializer<BitmapSpecs.Editable> initializer) {
		
		return createBitmap(initializer.initialize(new BitmapSpecs.Editable()).toFinal());
	}
	
	// Rasterizes at the drawable's intrinsic size.
	public static Bitmap createFromVectorDrawable(Drawable vectorDrawable) {
		
		return __createFromVectorDrawable(vectorDrawable, null, null);
	}
	
	/**
	 * Attempts to create a bitmap from the source vector drawable, with the specified maximum
	 * width/height bounds.
	 * @param vectorDrawable Source vectors
	 * @param maxWidth Maximum width desired
	 * @param maxHeight Maximum height desired
	 * @return Rasterized bitmap from vector graphics
	 */
	public static Bitmap createFromVectorDrawableWithMaxDimensions(
		Drawable vectorDrawable, int maxWidth, int maxHeight)
	{
		// Caps are applied to the intrinsic size, so a drawable that already fits keeps its
		// intrinsic size.
		final Int2 outputDimensions = __evaluateOutputDimensionsForComponentCaps(
			DrawableOps.getIntrinsicDimensionsOf(vectorDrawable),
			maxWidth,
			maxHeight
		);
		
		return __createFromVectorDrawable(vectorDrawable, outputDimensions.x, outputDimensions.y);
	}
	
	/**
	 * Attempts to create a bitmap from the source vector drawable, with the specified maximum
	 * width/height bounds.
	 * @param vectorDrawable Source vectors
	 * @param maxDimensionSize Maximum width and height desired
	 * @return Rasterized bitmap from vector graphics
	 */
	public static Bitmap createFromVectorDrawableWithMaxDimensionSize(
		Drawable vectorDrawable, int maxDimensionSize)
	{
		return createFromVectorDrawableWithMaxDimensions(
			vectorDrawable, maxDimensionSize, maxDimensionSize
		);
	}
	
	/**********************************************************************************************
	 * Properties
	 **********************************************************************************************/
	
	public static Int2 getDimensionsFromCompressed(byte[] source) {
		
		// Only the header is parsed, so this reads dimensions without allocating pixels. On a
		// decode error both values are -1.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeByteArray(source, 0, source.length, options);
		
		return new Int2(options.outWidth, options.outHeight);
	}
	
	public static Rect getRectFrom(Bitmap subject) {
		
		return new Rect(
			0,
			0,
			subject.getWidth(),
			subject.getHeight()
		);
	}
	
	public static Int2 getDimensionsFrom(Bitmap subject) {
		
		return new Int2(
			subject.getWidth(),
			subject.getHeight()
		);
	}
	
	public static BitmapSpecs getSpecsFrom(Bitmap subject) {
		
		return new BitmapSpecs(
			subject.getWidth(),
			subject.getHeight(),
			subject.getConfig()
		);
	}
	
	/**
	 * Returns the pixel data format corresponding to the source bitmap
	 * @param b Subject source
	 * @return Pixel data format
	 */
	public static Element getAllocationElementFrom(RenderScript rs, Bitmap b) {
		
		// Only these four configs map to an Element. Any other config, or a null config, reaches
		// the throw below.
		Bitmap.Config c = b.getConfig();
		
		if(c == Bitmap.Config.ALPHA_8) {
			
			return Element.A_8(rs);
		}
		
		if(c == Bitmap.Config.ARGB_4444) {
			
			return Element.RGBA_4444(rs);
		}
		
		if(c == Bitmap.Config.ARGB_8888) {
			
			return Element.RGBA_8888(rs);
		}
		
		if(c == Bitmap.Config.RGB_565) {
			
			return Element.RGB_565(rs);
		}
		
		throw new RSInvalidStateException("Bad bitmap type: " + c);
	}
	
	/**
	 * Returns the allocation type structure for the source bitmap
	 * @param b Subject source
	 * @param mip Mipmapping mode
	 * @return Allocation type structure
	 */
	public static Type getAllocationTypeFrom(RenderScript rs, Bitmap b, Allocation.MipmapControl mip) {
		
		Element e = getAllocationElementFrom(rs, b);
		
		Type.Builder builder = new Type.Builder(rs, e);
		
		builder.setX(b.getWidth());
		builder.setY(b.getHeight());
		// Only MIPMAP_FULL enables mipmaps in the Type. Every other MipmapControl value builds a
		// single level.
		builder.setMipmaps(mip == Allocation.MipmapControl.MIPMAP_FULL);
		
		return builder.create();
	}
	
	/**********************************************************************************************
	 * Computed Properties
	 **********************************************************************************************/
	
	/**
	 * Computes the total number of needed bytes for storing the bitmap. Not to be confused with
	 * API 19's {@link android.graphics.Bitmap#getAllocationByteCount()}, which returns the number
	 * of bytes allocated for the bitmap.
	 * @param subject The bitmap to evaluate
	 * @return Needed bytes for the bitmap
	 */
	public static int computeUtilizedByteCount(Bitmap subject) {
		
		// This is pixel count times bytes per pixel. For example, 100x50 at 4 bytes per pixel
		// gives 20000. It can be smaller than the allocation after a reconfigure.
		return (subject.getWidth() * subject.getHeight()) *
			//noinspection deprecation
			BitmapSpecs.getBytesPerPixelForConfig(subject.getConfig());
	}
	
	/**
	 * Computes the allocated byte count for the bitmap. If API level 19 is available,
	 * {@link android.graphics.Bitmap#getAllocationByteCount()} will be used.
	 * @param subject The bitmap to evaluate
	 * @return Allocated byte count for the bitmap
	 */
	public static int getAllocByteCountCompat(Bitmap subject) {
		
		// getAllocationByteCount exists from API 19. Before that, getByteCount is the only size
		// available.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			return subject.getAllocationByteCount();
		}
		
		//noinspection deprecation
		return subject.getByteCount();
	}
	
	/**********************************************************************************************
	 * State queries
	 **********************************************************************************************/
	
	public static boolean matchesDimensions(Bitmap subjectA, Bitmap subjectB) {
		
		return
			subjectA.getWidth() == subjectB.getWidth() &&
			subjectA.getHeight() == subjectB.getHeight();
	}
	
	/**
	 * Queries whether the bitmap matches the given parameters.
	 * @param subject Subject to check
	 * @param width Expected width
	 * @param height Expected height
	 * @param config Expected pixel config and compression
	 * @return Whether the bitmap matches the given parameters
	 */
	public static boolean matchesSpecs(Bitmap subject, int width, int height, Bitmap.Config config)
	{
		if(subject.getWidth() != width) { return false; }
		if(subject.getHeight() != height) { return false; }
		
		//noinspection SimplifiableIfStatement
		if(subject.getConfig() != config) { return false; }
		
		return true;
	}
	
	/**
	 * Queries whether the bitmap matches the given parameters.
	 * @param subject Subject to check
	 * @param specs Expected bitmap properties
	 * @return Whether the bitmap matches the given parameters
	 */
	public static boolean matchesSpecs(Bitmap subject, BitmapSpecs specs)
	{
		return matchesSpecs(subject, specs.Width, specs.Height, specs.Config);
	}
	
	/**********************************************************************************************
	 * Operations
	 **********************************************************************************************/
	
	/**
	 * Reconfigures the bitmap with new properties.
	 * @param subject Subject to reconfigure
	 * @param specs The new bitmap properties
	 */
	@TargetApi(19)
	public static void reconfigure(Bitmap subject, BitmapSpecs specs) {
		
		// Bitmap.reconfigure throws if the bitmap is not mutable or if the new size needs more
		// bytes than are already allocated.
		subject.reconfigure(specs.Width, specs.Height, specs.Config);
	}
	
	/**
	 * Uses a canvas, and performs a blit operation, which causes the source
	 * to be scaled to match the size in the destination
	 * @param src Blit source
	 * @param dest Blit destination
	 */
	public static void blit(Bitmap src, Bitmap dest) {
		
		// The whole source is stretched onto the whole destination, so a differing aspect ratio
		// distorts the image.
		final Canvas canvas = new Canvas(dest);
		canvas.drawBitmap(src, getRectFrom(src), getRectFrom(dest), null);
	}
	
	/**********************************************************************************************
	 * Conversions and compression
	 **********************************************************************************************/
	
	/**
	 * Compresses the bitmap
	 * @param subject The Bitmap object to compress
	 * @param format The Bitmap format desired
	 * @param quality The compression quality
	 * @return An array of bytes representing the compressed bitmap
	 */
	public static byte[] compress(Bitmap subject, Bitmap.CompressFormat format, int quality)
	{
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		
		try {
			
			// Both quality and format are handed straight to Bitmap.compress. Lossless formats
			// such as PNG ignore quality.
			subject.compress(format, quality, stream);
			return stream.toByteArray();
			
		} finally {
			try {
				
				// Closing a ByteArrayOutputStream has no effect. The bytes were already copied out
				// above.
				stream.close();
				
			} catch (IOException e) {
				
				LOGGER.eStackTrace(e);
			}
		}
	}
	
	/**********************************************************************************************
	 * Computations
	 **********************************************************************************************/
	
	public static float computeAspectRatioOf(Bitmap subject) {
		
		// Float division: a zero height yields Infinity, or NaN if the width is also zero.
		return (float)subject.getWidth() / subject.getHeight();
	}
	
	/**
	 * How many pixels a bitmap contains.
	 * @param subject The Bitmap object to query
	 * @return How many pixels the bitmap contains
	 */
	public static long computePixelCount(Bitmap subject) {
		
		return subject.getWidth() * subject.getHeight();
	}
	
	/**
	 * How much of allocated memory is used by the bitmap's data, as a percentage
	 * @param subject Bitmap to evaluate
	 * @return Percentage of allocated bytes being utilized by pixel data in the bitmap
	 */
	@TargetApi(19)
	public static Percentage computeAllocatedMemoryUtilization(Bitmap subject) {
		
		// The result drops below 100% when the allocation is larger than the current pixels need,
		// for example after shrinking a pooled bitmap with reconfigure.
		return Percentage.fromFraction(
			computeUtilizedByteCount(subject),
			subject.getAllocationByteCount());
	}
	
	/**********************************************************************************************
	 * Filters
	 **********************************************************************************************/
	
	/**
	 * A recursive downsampling filter. The source bitmap is only recycled when canRecycleSrc
	 * is set.
	 * @param src Source bitmap
	 * @param nIterations Number of iterations to perform
	 * @return Downsampled copy of src
	 */
	private static Bitmap __downsampleFilteredRecursive(
		Bitmap src, int nIterations, boolean canRecycleSrc)
	{
		// Both sides must be at least 2 so that halving never produces a zero-sized bitmap. The
		// public wrapper handles 1-pixel sides before calling this.
		if(src == null) { throw new NullArgumentException("src"); }
		if(src.getWidth() < 2 || src.getHeight() < 2) {
			
			throw new ArgumentStateException("src.getWidth() < 2 || src.getHeight() < 2");
		}
		
		if(nIterations < 1) {
			
			throw new ArgumentOutOfBoundsException("nIterations < 1");
		}
		
		// Integer halving with bilinear filtering. For example, 101x40 becomes 50x20, then 25x10.
		final Bitmap result =
			Bitmap.createScaledBitmap(
				src,
				src.getWidth() / 2,
				src.getHeight() / 2,
				true
			);
		
		if(canRecycleSrc) { src.recycle(); }
		
		// Recursion stops early once either side would fall below 2, so fewer than nIterations
		// halvings can happen. Intermediate bitmaps belong to this method, so they are always
		// recyclable.
		if(nIterations > 1 && result.getWidth() >= 2 && result.getHeight() >= 2) {
			
			return __downsampleFilteredRecursive(result, nIterations - 1, true);
		}
		
		return result;
	}
	
	/**
	 * A recursive downsampling filter. The source bitmap is only recycled when canRecycleSrc
	 * is set; in some cases, the source bitmap may be equal to the output return of this function.
	 * @param src Source bitmap
	 * @param nIterations Number of iterations to perform
	 * @param canRecycleSrc Whether the source bitmap can be recycled in a memory optimizing attempt
	 * @return Downsampled copy of src
	 */
	public static Bitmap downsampleFilteredRecursive(
		Bitmap src, int nIterations, boolean canRecycleSrc)
	{
		if(src == null) { throw new NullArgumentException("src"); }
		if(src.getWidth() == 0 || src.getHeight() == 0) {
			
			throw new ArgumentStateException("src.getWidth() == 0 || src.getHeight() == 0");
		}
		
		if(nIterations < 0) {
			
			throw new ArgumentOutOfBoundsException("nIterations < 0");
		}
		
		// Zero iterations, or a 1-pixel side, cannot be halved. A copy is returned instead so that
		// the caller always gets a bitmap it owns, unless createBitmap returns the source itself.
		if(nIterations == 0 || src.getWidth() == 1 || src.getHeight() == 1) {
			
			final Bitmap result = Bitmap.createBitmap(src);
			//createBitmap may hand back the source itself, which must then stay usable
			if(canRecycleSrc && result != src) { src.recycle(); }
			return result;
		}
		
		// By this point both sides are at least 1 and neither is 1, which meets the helper's
		// precondition of at least 2.
		return __downsampleFilteredRecursive(src, nIterations, canRecycleSrc);
	}
	
	/**
	 * Downsamples by a factor of two, with no filtering.
	 * @param src Source bitmap
	 * @param canRecycleSrc Whether the source bitmap can be recycled in a memory optimizing attempt
	 * @return Downsampled bitmap
	 */
	@PendingTests
	public static Bitmap downsampleUnfiltered(Bitmap src, boolean canRecycleSrc)
	{
		if(src == null) { throw new NullArgumentException("src"); }
		if(src.getWidth() < 2 || src.getHeight() < 2) {
			
			throw new ArgumentStateException("src.getWidth() < 2 || src.getHeight() < 2");
		}
		
		if(src.getWidth() == 1 || src.getHeight() == 1) {
			
			final Bitmap result = Bitmap.createBitmap(src);
			if(canRecycleSrc) { src.recycle(); }
			return result;
		}
		
		// Filtering is off, so each output pixel is taken from a single source pixel.
		final Bitmap result =
			Bitmap.createScaledBitmap(
				src,
				src.getWidth() / 2,
				src.getHeight() / 2,
				false
			);
		
		// The halved size always differs from the source, so the result is a separate bitmap and
		// recycling the source does not affect it.
		if(canRecycleSrc) { src.recycle(); }
		
		return result;
	}
	
	/**********************************************************************************************
	 * Random access
	 **********************************************************************************************/
	
	/**
	 * Samples a pixel from the image, using normalized coordinates, and nearest-neighbor (not
	 * linearly-interpolated)
	 * @param subject The image
	 * @param uv UV coordinates
	 * @return Pixel color
	 */
	@ColorInt
	public static int samplePixel(Bitmap subject, Vector2f uv)
	{
		// UV coordinates are scaled by the full width and height, then rounded. For example, width
		// 10 and u 0.46 gives x = 5. A coordinate that rounds to the size itself (u 1.0 or near it)
		// is taken as the last pixel, since getPixel accepts only 0..size-1.
		return subject.getPixel(
			Math.min(Math.round(subject.getWidth() * uv.x), subject.getWidth() - 1),
			Math.min(Math.round(subject.getHeight() * uv.y), subject.getHeight() - 1));
	}
	
	/**
	 * Samples multiple pixels from the image, using normalized coordinates, and nearest-neighbor
	 * (not linearly-interpolated)
	 * @param subject The image
	 * @param uvsToSample UV coordinates to sample
	 * @return An array of pixel colors, in the same order as the ordered uvs
	 */
	@ColorInt
	public static int[] samplePixels(Bitmap subject, Vector2f... uvsToSample)
	{
		// Empty input yields an empty array. Output index i always corresponds to input i.
		final int[] pixels = new int[uvsToSample.length];
		
		for(int i = 0; i < uvsToSample.length; i++)
		{
			pixels[i] = samplePixel(subject, uvsToSample[i]);
		}
		
		return pixels;
	}
	
	/**********************************************************************************************
	 * Derivations
	 **********************************************************************************************/
	
	/**
	 * Attempts to compute the average brightness of a section of the image.
	 * @param subject The image
	 * @param subjectColSpace The image's color space
	 * @param evaluatedRegion The section wanted to be analyzed
	 * @param brightnessFunc The brightness function used for reducing brightness color
	 * @param outputColSpace The final color space that the average brightness will be in
	 * @return Average brightness
	 */
	public static Float tryComputeBrightness01(Bitmap subject,
		ColorSpace subjectColSpace, Rect evaluatedRegion,
		ColorIntOps.BrightnessFunc brightnessFunc, ColorSpace outputColSpace)
	{
		if(subject == null) { throw new NullArgumentException("subject"); }
		if(evaluatedRegion == null) { throw new NullArgumentException("evaluatedRegion"); }
		if(brightnessFunc == null) { throw new NullArgumentException("brightnessFunc"); }
		
		//This isn't merely an operational requirement. If the image is empty, there's nothing
		//that the individual-pixel sampler can do.
		//
		if(computePixelCount(subject) == 0) { return null; }
		
		//Constrain the evaluated region to the bounds of the subject
		Rect subjectPixelRect = new Rect(0, 0, subject.getWidth(), subject.getHeight());
		// Rect.intersect clips evaluatedRegion in place, so the caller's Rect is modified. No
		// overlap with the image returns null.
		if(!evaluatedRegion.intersect(subjectPixelRect)) { return null; }
		if(!RectOps.hasPositiveArea(subjectPixelRect)) { return null; }
		
		// Brightness is summed in linear space and only the final average is converted, so the
		// mean is not skewed by a non-linear encoding.
		double brightnessSum = 0;
		for(int x = evaluatedRegion.left; x < evaluatedRegion.right; x++) {
		for(int y = evaluatedRegion.top; y < evaluatedRegion.bottom; y++) {
			
			int p = subject.getPixel(x, y);
			brightnessSum += brightnessFunc.computeFp01(p, subjectColSpace, ColorSpace.LINEAR);
		}}
		
		// The divisor is the clipped region's area. For example, a 2x2 region divides the sum by
		// 4.
		float avgBrightness = (float)
			(brightnessSum / (long)(evaluatedRegion.width() * evaluatedRegion.height()));
		
		return ColorSpace.convert(avgBrightness, ColorSpace.LINEAR, outputColSpace);
	}
	
	/**
	 * Attempts to compute the average brightness of a section of the image.
	 * @param subject The image
	 * @param subjectColSpace The image's color space
	 * @param evaluatedRegion01 The section wanted to be analyzed
	 * @param brightnessFunc The brightness function used for reducing brightness color
	 * @param outputColSpace The final color space that the average brightness will be in
	 * @return Average brightness
	 */
	public static Float tryComputeBrightness01(Bitmap subject,
		ColorSpace subjectColSpace, RectF evaluatedRegion01,
		ColorIntOps.BrightnessFunc brightnessFunc, ColorSpace outputColSpace)
	{
		// Normalized edges are scaled by the image size and rounded. For example, 0.25..0.75 of
		// width 200 gives columns 50..150, with the right edge exclusive.
		Rect evaluatedRegionPixels = new Rect(
			Math.round(evaluatedRegion01.left * subject.getWidth()),
			Math.round(evaluatedRegion01.top * subject.getHeight()),
			Math.round(evaluatedRegion01.right * subject.getWidth()),
			Math.round(evaluatedRegion01.bottom * subject.getHeight()));
		
		return tryComputeBrightness01(subject,
			subjectColSpace, evaluatedRegionPixels,
			brightnessFunc, outputColSpace);
	}
	
	/**********************************************************************************************
	 * Pooling
	 **********************************************************************************************/
	
	/**
	 * Acquires a bitmap from the pool, either by reusing an existing bitmap, or by
	 * creating a new one with the specified arguments.
	 * @param srcPool Object pool used for obtaining the bitmap
	 * @param requiredWidth Required width
	 * @param requiredHeight Required height
	 * @param requiredConfig Required pixel config
	 * @return A pooled instance of a bitmap. Note the bitmap may have a larger allocation than
	 * the requested amounts, if a pooled instance is being provided.
	 */
	@TargetApi(19)
	public static IPooled<Bitmap> acquirePooledInstance(ObjectPool<Bitmap> srcPool,
		final int requiredWidth, final int requiredHeight, final Bitmap.Config requiredConfig)
	{
		// This is the byte count the reconfigured bitmap will need. For example, 100x100 at 4
		// bytes per pixel is 40000.
		final int requiredByteCount =
			(requiredWidth * requiredHeight) *
			//noinspection deprecation
			BitmapSpecs.getBytesPerPixelForConfig(requiredConfig);
		
		return srcPool.acquirePooledInstance(options -> {
			
			// A pooled bitmap qualifies when its allocation can hold the required bytes. This is
			// the condition bitmap.reconfigure enforces.
			options.meetsRequirementsFunc =
				(bitmap) -> requiredByteCount <= bitmap.getAllocationByteCount();
			
			// The score is zero for an exact fit and becomes more negative as spare allocation
			// grows. For example, 40000 required against 48000 allocated scores -8000.
			options.existingInstanceScoreFunc =
				(bitmap) -> requiredByteCount - bitmap.getAllocationByteCount();
			
			// A fresh bitmap is created at exactly the requested size and config, so it needs no
			// reconfigure.
			options.newCustomInstanceFunc =
				() -> Bitmap.createBitmap(requiredWidth, requiredHeight, requiredConfig);
			
			// A reused bitmap keeps its allocation but takes on the requested width, height and
			// config before it is handed out.
			options.providedInstanceHandler =
				(bitmap) -> bitmap.reconfigure(requiredWidth, requiredHeight, requiredConfig);
		});
	}
	
	/**
	 * Acquires a bitmap from the pool, either by reusing an existing bitmap, or by
	 * creating a new one with the specified arguments.
	 * @param srcPool Object pool used for obtaining the bitmap
	 * @param requiredDimensions Required dimensions, width and height
	 * @param requiredConfig Required pixel config
	 * @return A pooled instance of a bitmap. Note the bitmap may have a larger allocation than
	 * the requested amounts, if a pooled instance is being provided.
	 */
	@TargetApi(19)
	public static IPooled<Bitmap> acquirePooledInstance(ObjectPool<Bitmap> srcPool,
		final Int2d requiredDimensions, final Bitmap.Config requiredConfig)
	{
		return acquirePooledInstance(
			srcPool,
			requiredDimensions.X,
			requiredDimensions.Y,
			requiredConfig);
	}
	
	/**********************************************************************************************
	 * Internal helpers
	 **********************************************************************************************/
	
	@PendingTests
	private static Bitmap __createFromVectorDrawable(
		Drawable vectorDrawable, @Nullable Integer desiredWidth, @Nullable Integer desiredHeight)
	{
		// Before Lollipop, the drawable is wrapped and mutated so that changes made for drawing do
		// not alter state shared with other drawables from the same resource.
		Drawable workableVectorDrawable = vectorDrawable;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			workableVectorDrawable = DrawableCompat
				.wrap(workableVectorDrawable)
				.mutate();
		}
		
		// Without requested sizes, the intrinsic size is used. Bitmap.createBitmap throws for
		// non-positive sizes, which includes the -1 a drawable without an intrinsic size reports.
		final Bitmap workableBitmap = Bitmap.createBitmap(
			
			desiredWidth != null ?
				desiredWidth :
				workableVectorDrawable.getIntrinsicWidth(),
			
			desiredHeight != null ?
				desiredHeight :
				workableVectorDrawable.getIntrinsicHeight(),
			
			Bitmap.Config.ARGB_8888
		);
		
		final Canvas workableCanvas = new Canvas(workableBitmap);
		// Each scale factor is bitmap size over intrinsic size on that axis. Both are 1 when no
		// size was requested.
		workableCanvas.scale(
			(float)workableCanvas.getWidth() / workableVectorDrawable.getIntrinsicWidth(),
			(float)workableCanvas.getHeight() / workableVectorDrawable.getIntrinsicHeight()
		);
		
		// The caller's bounds are saved here, because setBounds below replaces them for drawing.
		final Rect vectorDrawableBounds = workableVectorDrawable.copyBounds();
		
		workableVectorDrawable.setBounds(
			0,
			0,
			workableVectorDrawable.getIntrinsicWidth(),
			workableVectorDrawable.getIntrinsicHeight()
		);
		
		workableVectorDrawable.draw(workableCanvas);
		// The saved bounds are written into the Rect returned by getBounds(). Unlike setBounds,
		// this does not trigger onBoundsChange.
		workableVectorDrawable.getBounds().set(vectorDrawableBounds);
		
		return workableBitmap;
	}
	
	/**
	 * Computes the output dimensions of the image processing expected behavior, given the maximum
	 * component-wise image scale caps.
	 * <p>
	 * Note: The maxXXX component image scale caps are upper-bound cap on that component. This
	 * does not mean that these scale caps will be reached. It's only an upper bound, not an
	 * expectation (remember to note that this procedure will never enlarge the image).
	 * @param inputRes The source image resolution
	 * @param maxWidth Predetermined maximum width
	 * @param maxHeight Predetermined maximum height
	 * @return Output dimensions
	 */
	private static Int2 __evaluateOutputDimensionsForComponentCaps(
		Int2 inputRes, int maxWidth, int maxHeight)
	{
		//This function does not magnify inputs. Only affect the image if it's any component
		//exceeds the predetermined limits.
		if(inputRes.x <= maxWidth && inputRes.y <= maxHeight) { return inputRes; }
		
		// The side with the tighter cap keeps it and the other side is scaled by the aspect ratio.
		// For example, 4000x3000 with caps 1000x1000 gives 1000x750. A square input with equal
		// caps returns both caps as given.
		if((long)maxWidth * inputRes.y <= (long)maxHeight * inputRes.x) {
			
			maxHeight = Math.round((float)maxWidth * inputRes.y / inputRes.x);
			
		} else {
			
			maxWidth = Math.round((float)maxHeight * inputRes.x / inputRes.y);
		}
		
		return new Int2(maxWidth, maxHeight);
	}
}
