// Stand-in for the maker's support library (cn.evmevex.support), which cannot be had:
// only the members the SDK calls.
package cn.evmevex.support.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for Android runtime permissions through the activity: the missing ones are requested by a
 * headless fragment added to the activity, which receives onRequestPermissionsResult. Usage:
 * {@code PermissionKit.with().permission(...).request(activity, callback)}. The callback gets
 * onGranted and/or onDenied, then always onProxyFinish, also when all were granted before.
 */
public class PermissionKit {

    /**
     * Whether to explain denied permissions in a dialog. The SDK only ever sets it to false, so this
     * stand-in shows no such dialog.
     */
    public static boolean enablePermissionDialog = false;

    private final List<String> permissions = new ArrayList<String>();

    private PermissionKit() {
    }

    public static PermissionKit with() {
        return new PermissionKit();
    }

    public PermissionKit permission(String... names) {
        return permission(names == null ? null : Arrays.asList(names));
    }

    public PermissionKit permission(List<String> names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && !permissions.contains(name)) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    /** True when every given permission is granted to this app. */
    public static boolean isGranted(Context context, String[] names) {
        for (String name : names) {
            if (!isGranted(context, name)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String name) {
        return context.checkPermission(name, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(Activity activity, IPermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String name : permissions) {
            if (!isGranted(activity, name)) {
                missing.add(name);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Nothing to ask (before M, what is not granted at install cannot be asked for).
            finish(activity, permissions, new HashMap<String, Boolean>(), callback);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.toRequest = missing.toArray(new String[0]);
        fragment.all = new ArrayList<String>(permissions);
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    /**
     * Reports every asked permission, then onProxyFinish. A permission in results takes that
     * answer; any other is checked now.
     */
    static void finish(Activity activity, List<String> asked, Map<String, Boolean> results,
                       IPermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        boolean foreverDenied = false;
        for (String name : asked) {
            Boolean result = results.get(name);
            boolean ok = result != null ? result : activity != null && isGranted(activity, name);
            if (ok) {
                granted.add(name);
            } else {
                denied.add(name);
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !activity.shouldShowRequestPermissionRationale(name)) {
                    foreverDenied = true;
                }
            }
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, foreverDenied);
        }
        callback.onProxyFinish();
    }

    /** Headless fragment that asks for the permissions once and hands the result back. */
    public static class RequestFragment extends Fragment {
        static final String TAG = "cn.evmevex.support.permission.PermissionKit";
        private static final int REQUEST_CODE = 0x5e1f;

        String[] toRequest;
        List<String> all;
        IPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept across configuration changes so the result still finds the callback.
            setRetainInstance(true);
            if (callback == null) {
                // Re-created by the system without a pending request.
                remove();
                return;
            }
            requestPermissions(toRequest, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // This fragment makes one request only, so any result here is its own.
            if (callback == null) {
                return;
            }
            IPermissionCallback cb = callback;
            callback = null;
            Map<String, Boolean> results = new HashMap<String, Boolean>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            // A request cut short (empty result) counts as denied.
            for (String name : toRequest) {
                if (!results.containsKey(name)) {
                    results.put(name, false);
                }
            }
            Activity activity = getActivity();
            remove();
            finish(activity, all, results, cb);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
