/*
 * Shows a single screen of buttons, one for each SdkBridge call. Each button runs the matching
 * public method, so the same calls can also be invoked directly. The bridge is created in onCreate
 * before the layout is built, and every later lifecycle callback is relayed to it after the
 * matching super call. Every SDK answer, and every call that has no callback, is written to Logcat
 * and appended to an on-screen log.
 */
package cn.evmevex.commsdk.example;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import cn.evmevex.commsdk.base.entity.SdkChargeInfo;
import cn.evmevex.commsdk.base.entity.SdkRoleInfo;
import cn.evmevex.commsdk.base.entity.ShareSdkInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.SdkBridge;

/**
 * The game's one screen: relays every lifecycle callback to the SDK and offers each SdkBridge call
 * as a public method and a button, logging every answer.
 */
public class GameActivity extends Activity {

    private static final String TAG = "GameActivity";

    /**
     * Created in onCreate; every other method here assumes it is set.
     */
    private SdkBridge sdkBridge;
    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge is built and given onCreate before the screen exists, so the SDK has its
        // activity before any button can be pressed.
        sdkBridge = new SdkBridge(this);
        sdkBridge.onCreate(this, savedInstanceState);
        setContentView(buildScreen());
        // The logout listener is registered once per activity creation, and its answers are logged
        // under "logoutListener".
        setLogoutListener();
    }

    /**
     * Buttons are stacked in one vertical column with the log text at the bottom, all wrapped in a
     * ScrollView so the list can scroll.
     */
    private View buildScreen() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        addButton(column, "initAgreement", () -> initAgreement());
        addButton(column, "initialize", () -> initialize());
        addButton(column, "login", () -> login());
        addButton(column, "logout", () -> logout());
        addButton(column, "charge", () -> charge());
        addButton(column, "createRole", () -> uploadRoleInfo("createRole"));
        addButton(column, "enterGame", () -> uploadRoleInfo("enterGame"));
        addButton(column, "roleUpgrade", () -> uploadRoleInfo("roleUpgrade"));
        addButton(column, "share", () -> share());
        addButton(column, "requestPermission", () -> requestPermission());
        addButton(column, "reportGameEvent", () -> reportGameEvent());
        addButton(column, "getOaid", () -> getOaid());
        addButton(column, "exit", () -> exitGame());
        logView = new TextView(this);
        column.addView(logView);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        return scroll;
    }

    private void addButton(LinearLayout column, String label, final Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        column.addView(button);
    }

    /**
     * SDK answers may arrive off the main thread, so the append is posted to the UI thread. The
     * null check covers an answer that arrives before the screen is built.
     */
    private void log(final String line) {
        Log.i(TAG, line);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (logView != null) {
                    logView.append(line + "\n");
                }
            }
        });
    }

    /** A callback that logs the SDK's answer under the name of the call. */
    private ICallback answer(final String call) {
        return new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                log(call + " -> " + code + " " + msg);
            }
        };
    }

    public void initAgreement() {
        sdkBridge.initAgreement(this, answer("initAgreement"));
    }

    public void initialize() {
        sdkBridge.initialize(this, answer("initialize"));
    }

    public void setLogoutListener() {
        sdkBridge.setLogoutListener(this, answer("logoutListener"));
    }

    public void login() {
        sdkBridge.login(this, answer("login"));
    }

    public void logout() {
        // Logout takes no callback, so only the call itself is logged.
        sdkBridge.logout();
        log("logout called");
    }

    public void charge() {
        SdkChargeInfo info = new SdkChargeInfo();
        // The game order number is made unique with the current time in milliseconds. The other
        // fields are fixed demo values.
        info.setGame_no("cp" + System.currentTimeMillis());
        info.setPay_money("600");
        info.setServer_id("1");
        info.setServer_name("S1 Dawn");
        info.setRole_id("100001");
        info.setRole_name("Hero");
        info.setRole_level("10");
        info.setExt("cp_ext_demo");
        info.setOrder_name("60 gems");
        info.setOrder_desc("A pack of 60 gems");
        info.setProduct_id("com.demo.gem60");
        info.setProduct_name("60 gems");
        info.setCount("1");
        // The create time is in seconds (10 digits); the role tests show that a millisecond value
        // is rejected.
        info.setRoleCreateTime("1700000000");
        sdkBridge.charge(this, info, answer("charge"));
    }

    /** event: createRole, enterGame or roleUpgrade. */
    public void uploadRoleInfo(String event) {
        // Demo role values matching the ones the role tests use, plus a party id and party name.
        SdkRoleInfo role = new SdkRoleInfo();
        role.setRoleId("100001");
        role.setRoleName("Hero");
        role.setRoleLevel("10");
        role.setGender("male");
        role.setServerId("1");
        role.setServerName("S1 Dawn");
        role.setHasGold("500");
        role.setVipLevel("2");
        role.setRoleCreateTime("1700000000");
        role.setRolePower("12345");
        role.setReincarnationCount("0");
        role.setCharge("0");
        role.setPartyId("88");
        role.setPartyName("Knights");
        // uploadRoleInfo has no callback; any check that stops the report is shown by the SDK, for
        // example as a toast.
        sdkBridge.uploadRoleInfo(this, event, role);
        log("uploadRoleInfo " + event + " called");
    }

    public void share() {
        // Shares an empty ShareSdkInfo; the answer is logged under "shareToSdk".
        sdkBridge.shareToSdk(this, new ShareSdkInfo(), answer("shareToSdk"));
    }

    public void requestPermission() {
        sdkBridge.requestPermission(this, Collections.singletonList(Manifest.permission.RECORD_AUDIO),
                answer("requestPermission"));
    }

    public void reportGameEvent() {
        JSONObject data = new JSONObject();
        // JSONObject.put declares JSONException. If it is thrown, the event is still reported,
        // possibly without the step.
        try {
            data.put("step", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sdkBridge.reportGameEvent(this, "tutorial_finish", data);
        log("reportGameEvent tutorial_finish called");
    }

    public String getOaid() {
        String oaid = sdkBridge.getOaid();
        log("getOaid -> " + oaid);
        return oaid;
    }

    /** The back key: the SDK's exit view when the channel has one, otherwise the game quits. */
    public void exitGame() {
        // hasExitView decides the path. When it is false the activity finishes at once; when it is
        // true the SDK's exit view decides.
        boolean hasExitView = sdkBridge.hasExitView(this);
        log("hasExitView -> " + hasExitView);
        if (hasExitView) {
            sdkBridge.openExitView(this, new ICallback() {
                @Override
                public void onResult(int code, String msg) {
                    log("openExitView -> " + code + " " + msg);
                    // Only an answer code of 1 from the exit view finishes the game; any other
                    // code keeps it running.
                    if (code == 1) {
                        finish();
                    }
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key ends the game only through exitGame.
        exitGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle relay runs after the matching super call, passing this activity and the
        // same arguments.
        sdkBridge.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkBridge.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkBridge.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkBridge.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkBridge.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdkBridge.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that the SDK started reach it only through this relay.
        sdkBridge.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkBridge.onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkBridge.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        sdkBridge.onWindowFocusChanged(this, hasFocus);
    }
}
