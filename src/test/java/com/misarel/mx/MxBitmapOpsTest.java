/*
 * Checks under Robolectric that BitmapOps.samplePixels turns normalized coordinates into pixels of
 * a 10x10 bitmap, including the far bottom-right corner.
 */
package com.misarel.mx;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.misarel.mx.android.BitmapOps;
import com.misarel.mx.java.vecmath.Vector2f;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MxBitmapOpsTest {

    @Test
    public void samplingReachesTheRightAndBottomEdges() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(5, 5, Color.RED);
        bitmap.setPixel(9, 9, Color.BLUE);
        // Results come back in coordinate order: (0.46, 0.46) must hit the red pixel at (5,5), and
        // (1, 1) must hit the blue one at (9,9), the last row and column.
        assertArrayEquals(new int[]{Color.RED, Color.BLUE},
            BitmapOps.samplePixels(bitmap, new Vector2f(0.46f, 0.46f), new Vector2f(1f, 1f)));
    }
}
