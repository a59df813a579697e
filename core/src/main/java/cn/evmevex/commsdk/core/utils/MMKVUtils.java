/*
 * Sets up MMKV key-value storage for the SDK and acts as its handler. A lazily loaded holder class
 * creates the single instance. init must run before any store is used: it sets the storage root
 * under the app's external files directory, registers this object for recovery and log callbacks,
 * and opens the three stores. release unregisters the handler.
 */
package cn.evmevex.commsdk.core.utils;

import android.content.Context;

import cn.evmevex.commsdk.base.utils.Logger;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.util.Locale;

public class MMKVUtils implements MMKVHandler {
    private MMKVUtils(){

    }
    public static MMKVUtils getInstance(){
        return MMKVUtils.InstanceHolder.INSTANCE;
    }

    /**
     * Null until init runs. userKV and commonKV belong to the instance, while pointKV is static.
     */
    public MMKV userKV = null;
    public MMKV commonKV = null;
    public static MMKV pointKV;
    public void init(Context context){

        // The root becomes "<external files dir>/sdk_info".
        String root = String.format(Locale.getDefault(),"%s/sdk_info", context.getExternalFilesDir("").getAbsolutePath());
        Logger.i("root dir:" + root);
        MMKV.initialize(context,root, MMKVLogLevel.LevelNone);
        MMKV.registerHandler(this);
        userKV = MMKV.mmkvWithID("user_info");
        commonKV = MMKV.mmkvWithID("agreement_info");
        pointKV = MMKV.mmkvWithID("point_info");
    }

    public void release(){
        MMKV.unregisterHandler();
    }

    @Override
    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public boolean wantLogRedirecting() {
        return true;
    }


    @Override
    public void mmkvLog(MMKVLogLevel mmkvLogLevel, String file, int line, String function, String message) {
        Logger.d(String.format(Locale.getDefault(),"<%s:%s::%s>%s",file,line,function,message));
    }

    private static final class InstanceHolder {
        private static final MMKVUtils INSTANCE = new MMKVUtils();
    }
}
