/*
 * Turns a YSDK anti-addiction instruction into a non-cancelable alert dialog (types 1 and 2) or a
 * popup web page (type 3), then reports the execution back through YSDKApi. Both branches share
 * the public static flag mAntiAddictExecuteState. It is set when a prompt opens and cleared
 * through changeExecuteState when the user closes it, so an instruction that arrives in the
 * meantime is dropped. setLogoutCallBack has to be called before a modal alert is confirmed,
 * because that alert's button calls the stored callback.
 */
package cn.evmevex.commsdk.impl.merge.channel.yingyongbao.ysdk.anti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.evmevex.commsdk.base.internal.ICallback;

import com.zennerel.yyxx.yingyongbao.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public class YSDKAntiApi {
    // 防沉迷执行状态，用于控制弹出框互斥。
    public static boolean mAntiAddictExecuteState = false;
    /**
     * Receives (1, "Game Logout.") when a modal alert is confirmed; kept statically so it outlives
     * any single executeInstruction call.
     */
    private static ICallback logoutCallBack=null;
    public static void setLogoutCallBack(ICallback callback){
    	logoutCallBack=callback;
    }
    /**
     * 获取到防沉迷指令后执行该指令，弹出提示框或网页。
     *
     * @param ret 对象是获取到的防沉迷指令，内含弹窗内容
     * @param activity 需要展示用户提示的Activity
     *            注意：此处的activity尽量传入与用户交互的activity。
     */
    public static void executeInstruction(AntiAddictRet ret, Activity activity) {
        // Copied into a final local so the anonymous click listeners below can still read it after
        // this method returns.
        final int modal = ret.modal;
        Log.d("YSDK_AntiAddiction", ret.msg);
        // Any type other than 1, 2 or 3 falls through the switch, so nothing is shown or reported.
        switch (ret.type) {
            // 类型1、2：弹出提示框。
            case 1:
            case 2: {
                // An instruction that arrives while another prompt is open is skipped entirely,
                // including its report.
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("\u77e5\u9053\u4e86", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
                    		if(modal == 1){
                                // modal为1时，通知游戏登出。
                    			logoutCallBack.onResult(1, "Game Logout.");
                    		}
                            changeExecuteState(false);
						}
					});
                    // Back presses and outside touches cannot close the dialog, so the flag is
                    // reset only by the button.
                    builder.setCancelable(false);
                    builder.show();
                    // 处理完成后，上报给中台。
                    YSDKApi.reportAntiAddictExecute(ret,System.currentTimeMillis());
                }
            }
            break;
            // 类型3：显示指定的网页内容。
            case 3: {
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    View popwindowView = View.inflate(activity, R.layout.ysdk_pop_window_web_layout, null);
                    final WebView webView = popwindowView.findViewById(R.id.pop_window_webview);
                    Button closeButton = popwindowView.findViewById(R.id.pop_window_close);
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);
                    // Fixed 1000 by 1000 pixel size, whatever the screen dimensions are.
                    final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Outside touches do not dismiss the popup, so it closes only through
                    // closeButton, which also clears the flag.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (modal == 1) {
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);
                        }
                    });
                    // Anchored to the activity's decor view, which needs the activity's window to
                    // be attached at this point.
                    popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    // 处理完成后，上报给中台。
                    YSDKApi.reportAntiAddictExecute(ret,System.currentTimeMillis());
                }
            }
            break;
        }
    }

    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }
}
