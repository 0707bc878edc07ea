/*
 * getInstance builds the single instance on its first call and returns that same object
 * afterwards, so every caller shares one queue and one ImageLoader, whose cache is keyed by image
 * URL.
 */
package sytanix.kannada.old.songs;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and image loader for the whole app, over a small in-memory bitmap cache.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;
    private ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // The application context is used, so the static instance holds no reference to the
        // activity that first asked for it.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache has no sizeOf override here, so it counts entries: at most 20 bitmaps are
            // kept, and the 21st put evicts the least recently used one.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * The context only matters on the first call, and synchronized keeps two threads from building
     * two instances.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
