/*
 * Application subclass that publishes itself and the application context through static getters
 * once onCreate runs, and lazily builds one Volley request queue and one image loader backed by
 * BitmapLruCache, which the ad classes share for their posts and icon downloads.
 */
package dream.villa.knock.lock.MitUtils.AdsGridServiceUtils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = "AppController";

    private static AppController sInstance;
    private static Context sContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static synchronized AppController getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sContext = getApplicationContext();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        // Builds the queue first because the loader below reads the field directly.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing before the queue exists; otherwise cancels every request with that tag, and
        // TAG covers all requests queued without one.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
