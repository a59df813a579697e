/*
 * Mirrors the Activity lifecycle, result, intent, configuration and focus callbacks, so a channel
 * receives each one together with the activity it came from. The arguments match those Android
 * passes to the Activity methods of the same names.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface ILifeCycle {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onWindowFocusChanged(Activity activity, boolean hasFocus);
}
