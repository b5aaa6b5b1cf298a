/*
 * Stand-in for the common library's image loader (com.egrows.sdk, not available here): downloads and decodes
 * an image on a worker thread (HttpURLConnection) and hands the result to the main thread. An empty URL,
 * or a failed download or decode, is a failure.
 */
package com.egrows.sdk.sdk.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageManager {
    public interface BitmapLoadedListener {
        void onBitmapLoaded(Bitmap bitmap);

        void onBitmapLoadFailed();
    }

    private static final ImageManager INSTANCE = new ImageManager();
    private final ExecutorService workers = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "ImageManager");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    private ImageManager() {
    }

    public static ImageManager with(Context context) {
        return INSTANCE;
    }

    /** The listener hears on the main thread, always after this call returns. */
    public void getBitmap(String url, BitmapLoadedListener listener) {
        if (TextUtils.isEmpty(url)) {
            main.post(() -> deliver(null, listener));
            return;
        }
        workers.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                try (InputStream in = c.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    c.disconnect();
                }
            } catch (Exception ignored) {
            }
            Bitmap result = bitmap;
            main.post(() -> deliver(result, listener));
        });
    }

    private void deliver(Bitmap bitmap, BitmapLoadedListener listener) {
        if (bitmap == null) {
            listener.onBitmapLoadFailed();
            return;
        }
        listener.onBitmapLoaded(bitmap);
    }

    public Request load(String url) {
        return new Request(url);
    }

    /** Loads one URL into an ImageView; resource ids of 0 mean none. */
    public final class Request {
        private final String url;
        private int placeholder, error;

        Request(String url) {
            this.url = url;
        }

        public Request placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Request error(int resId) {
            error = resId;
            return this;
        }

        public void into(ImageView view) {
            if (placeholder != 0) view.setImageResource(placeholder);
            getBitmap(url, new BitmapLoadedListener() {
                @Override public void onBitmapLoaded(Bitmap bitmap) {
                    view.setImageBitmap(bitmap);
                }

                @Override public void onBitmapLoadFailed() {
                    if (error != 0) view.setImageResource(error);
                }
            });
        }
    }
}
