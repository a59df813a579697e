// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls. cn.evmevex.support.volley.source is Google's Volley, relocated
// by the build (not written here).
package cn.evmevex.support.volley;

import android.content.Context;

import cn.evmevex.support.volley.source.Request;
import cn.evmevex.support.volley.source.RequestQueue;
import cn.evmevex.support.volley.source.toolbox.Volley;

/** One Volley RequestQueue for the process, built on the application context. */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context appContext;
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext);
        }
        return requestQueue;
    }

    /** Queues the request; the context argument is the caller's, the queue keeps the application's. */
    public void addToRequestQueue(Context context, Request<?> request) {
        getRequestQueue().add(request);
    }
}
