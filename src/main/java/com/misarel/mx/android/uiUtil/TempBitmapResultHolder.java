/*
 * Holds a Bitmap produced for temporary use and runs a cleanup step when the caller reports it is
 * done. One factory wraps a plain Bitmap and can recycle it; the other wraps a pooled reference
 * and can release it. The private constructor means only these two anonymous subclasses exist.
 * getBitmap asserts the holder is not disposed before reading, and notifyDoneWithResult disposes
 * it before running the cleanup.
 */
package com.misarel.mx.android.uiUtil;

import android.graphics.Bitmap;

import com.misarel.mx.android.bitmapPooling.IPooledBitmapRef;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.miscUtil.AbstractDisposable;

public abstract class TempBitmapResultHolder extends AbstractDisposable {
  private TempBitmapResultHolder() {
  }

  public final Bitmap getBitmap() {
    _assertNotDisposed();
    return __getBitmap();
  }

  public final void notifyDoneWithResult() {
    // Disposing first means a getBitmap call made during or after cleanup hits the disposal
    // assertion.
    __dispose();
    onDoneWithResult();
  }

  protected abstract Bitmap __getBitmap();

  protected abstract void onDoneWithResult();

  public static TempBitmapResultHolder create(Bitmap instanceRef, boolean recycleBitmapWhenDone) {
    if (instanceRef == null)
      throw new NullArgumentException("instanceRef");

    return new TempBitmapResultHolder() {
      @Override
      protected Bitmap __getBitmap() {
        return instanceRef;
      }

      @Override
      protected void onDoneWithResult() {
        if (recycleBitmapWhenDone) {
          // With recycleBitmapWhenDone false, the caller keeps ownership of the Bitmap and nothing
          // is released here.
          instanceRef.recycle();
        }
      }
    };
  }

  public static TempBitmapResultHolder create(IPooledBitmapRef pooledInstanceRef, boolean releasePooledRefWhenDone) {
    if (pooledInstanceRef == null)
      throw new NullArgumentException("pooledInstanceRef");

    return new TempBitmapResultHolder() {
      @Override
      protected Bitmap __getBitmap() {
        // The instance is fetched from the pooled reference on each call rather than captured
        // once.
        return pooledInstanceRef.getInstance();
      }

      @Override
      protected void onDoneWithResult() {
        if (releasePooledRefWhenDone) {
          pooledInstanceRef.release();
        }
      }
    };
  }
}
