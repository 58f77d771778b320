package com.evsavio.demoqcsdk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.nio.ByteBuffer;

/**
 * Decodes ad banners (animated GIF or still image) and sizes them to the screen.
 */
public class GifUtils {
    // The share of the screen side a banner is fitted to.
    private static final float SCREEN_SHARE = 0.8f;
    // How long a frame that gives no delay is shown, in ms, as browsers do.
    private static final int DEFAULT_DELAY = 100;

    /**
     * Decodes the banner and works out its size on this screen: fitted to the screen's height when
     * landscape is true, to its width otherwise, keeping its proportions, then made smaller if the
     * other side would not fit either. When an ImageView is given, it shows the banner at that size
     * (a GIF of several frames animates). Returns {width, height} in pixels; {0, 0} when the bytes
     * are no image.
     */
    public static float[] loadBytesToGifImage(Activity activity, byte[] bytes, ImageView imageView, boolean landscape) {
        Drawable banner = decode(activity, bytes);
        if (banner == null || banner.getIntrinsicWidth() <= 0 || banner.getIntrinsicHeight() <= 0) {
            return new float[]{0, 0};
        }
        float width = banner.getIntrinsicWidth();
        float height = banner.getIntrinsicHeight();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float maxWidth = metrics.widthPixels * SCREEN_SHARE;
        float maxHeight = metrics.heightPixels * SCREEN_SHARE;
        float scale = landscape ? maxHeight / height : maxWidth / width;
        scale = Math.min(scale, Math.min(maxWidth / width, maxHeight / height));
        float[] wh = {(int) (width * scale), (int) (height * scale)};

        if (imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(banner);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                params.width = (int) wh[0];
                params.height = (int) wh[1];
                imageView.setLayoutParams(params);
            }
            if (banner instanceof AnimationDrawable) {
                ((AnimationDrawable) banner).start();
            }
        }
        return wh;
    }

    /**
     * A GIF (bytes starting "GIF") becomes an AnimationDrawable of its frames, decoded with Glide's
     * GIF decoder, or its only frame when it has one; anything else is decoded by BitmapFactory.
     * Null when the bytes can't be decoded.
     */
    private static Drawable decode(Activity activity, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
            if (header.getStatus() != GifDecoder.STATUS_OK || header.getNumFrames() <= 0) {
                return null;
            }
            StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), header, ByteBuffer.wrap(bytes));
            AnimationDrawable animation = new AnimationDrawable();
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                decoder.advance();
                int delay = decoder.getNextDelay();
                Bitmap frame = decoder.getNextFrame();
                if (frame != null) {
                    animation.addFrame(new BitmapDrawable(activity.getResources(), frame), delay > 0 ? delay : DEFAULT_DELAY);
                }
            }
            animation.setOneShot(false);
            if (animation.getNumberOfFrames() == 1) {
                return animation.getFrame(0);
            }
            return animation.getNumberOfFrames() > 0 ? animation : null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }
}
