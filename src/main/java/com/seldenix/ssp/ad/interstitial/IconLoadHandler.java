/*
 * Receives the app icon bitmap from ImageLoader, redraws it as an 80x80 image with rounded corners
 * and puts it into the ad's app icon view. A null bitmap clears the icon, and a failed load leaves
 * the view unchanged.
 */
package com.seldenix.ssp.ad.interstitial;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.seldenix.ssp.ad.download.ImageLoader;

public class IconLoadHandler implements ImageLoader.ImageLoadCallback {

    public final InterstitialAdImpl adImpl;

    public IconLoadHandler(InterstitialAdImpl adImpl) {
        this.adImpl = adImpl;
    }

    @Override
    public void onLoaded(String url, Bitmap bitmap) {

        ImageView iconView = adImpl.appIconView;
        // The icon view is read when the callback fires; if it is null, nothing is drawn and the
        // bitmap is dropped.
        if (iconView != null) {

            if (bitmap == null) {

                bitmap = null;
            } else {

                int bitmapHeight = bitmap.getHeight();


                int bitmapWidth = bitmap.getWidth();


                int defaultImageWidth = 80;
                int defaultImageHeight = 80;


                // Each axis is scaled on its own, so the aspect ratio is not kept: a 160x120 icon
                // gives 0.5 and about 0.667, and both sides land on 80 pixels.
                float scaleWidth = (float) defaultImageWidth / bitmapWidth;
                float scaleHeight = (float) defaultImageHeight / bitmapHeight;

                Matrix matrix = new Matrix();


                matrix.setScale(scaleWidth, scaleHeight);

                // Draw the icon scaled to 80x80 with rounded corners
                Bitmap bitmapRef = Bitmap.createBitmap(defaultImageWidth, defaultImageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmapRef);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


                // The shader paints the source through the scale matrix, and CLAMP stretches edge
                // pixels into any area the scaled image does not cover.
                BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

                bitmapShader.setLocalMatrix(matrix);
                paint.setShader(bitmapShader);
                RectF rectF = new RectF(0, 0, defaultImageWidth, defaultImageHeight);

                // Corners use a 16-pixel radius. Only the rounded rectangle is painted, so the
                // area outside the corners stays transparent in the ARGB_8888 bitmap.
                int roundRadius = 16;
                canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
                bitmap = bitmapRef;
            }

            iconView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFailed(String url, Exception e) {
    }
}
