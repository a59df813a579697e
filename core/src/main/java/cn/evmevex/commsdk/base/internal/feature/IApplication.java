/*
 * Lets a channel hook into the host Application's attachBaseContext and its initialization.
 */
package cn.evmevex.commsdk.base.internal.feature;

import android.app.Application;
import android.content.Context;

public interface IApplication {
    void attachBaseContext(Application application, Context base);

    void initApplication(Application application);
}
