/*
 * Tests initAgreement. It shows the privacy dialog with the server's agreement page, asks for
 * three permissions after consent and answers the game's callback. Each test drives the dialog
 * buttons, then answers the SDK's headless permission fragment through TestHost.answerPermissions.
 * The consent is remembered only when the player agrees, so a later call skips the dialog. An
 * empty game code in the manifest meta-data stops the flow with an error dialog before any
 * agreement is shown.
 */
package cn.evmevex.commsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.evmevex.commsdk.core.ui.dialog.IosStyleDialog;
import cn.evmevex.commsdk.core.ui.dialog.PrivacyDialog;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.testkit.TestHost;

/** Job 2: initAgreement, the privacy consent and the permissions asked before initialize. */
@RunWith(RobolectricTestRunner.class)
public class InitAgreementTest {

    /**
     * The permissions the SDK asks for after consent, in the order answerPermissions passes them
     * back; one result is given per name.
     */
    private static final String[] ASKED = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final SdkBridge bridge = TestHost.bridge();
    private final Activity activity = TestHost.activity();
    private final TestHost.Answers answers = new TestHost.Answers();

    @Test
    public void agreeingToTheServersAgreementAsksThePermissionsAndAnswersOne() {
        bridge.initAgreement(activity, answers);
        PrivacyDialog dialog = awaitPrivacyDialog(1);
        WebView page = dialog.findViewById(id("wb_user_info"));
        // The dialog's WebView loads the server base URL followed by /agreement.
        assertEquals(TestHost.server().base + "/agreement", shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(id("btn_agree")).performClick();
        // Agreeing triggers the permission request. Once it is answered, the callback gets 1 and
        // the dialog has closed.
        answerPermissions(PackageManager.PERMISSION_GRANTED);
        assertEquals(1, answers.await("agreement"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void disagreeingAnswersMinusOneAndTheAgreementIsShownAgainNextTime() {
        bridge.initAgreement(activity, answers);
        // Disagreeing answers -1 and does not record consent.
        awaitPrivacyDialog(1).findViewById(id("btn_disagree")).performClick();
        assertEquals(-1, answers.await("disagree"));

        // A fresh Answers is used so the earlier -1 cannot satisfy any later wait. A second
        // PrivacyDialog proves the consent was not kept.
        bridge.initAgreement(activity, new TestHost.Answers());
        awaitPrivacyDialog(2);
    }

    @Test
    public void theConsentIsAskedOnceAndDeniedPermissionsStillAnswerOne() {
        bridge.initAgreement(activity, answers);
        awaitPrivacyDialog(1).findViewById(id("btn_agree")).performClick();
        // Even with every permission denied, the agreement still answers 1.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(1, answers.await("agreement"));

        TestHost.Answers again = new TestHost.Answers();
        bridge.initAgreement(activity, again);
        // The second call goes straight to the permission request, because consent is already
        // stored.
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(1, again.await("agreement again"));
        // Only one PrivacyDialog was ever shown, so the repeat call did not ask for consent again.
        assertEquals(1, privacyDialogs());
    }

    @Test
    public void anEmptyGameCodeShowsTheParamsErrorDialogAndNoAgreement() {
        // Empties the game code in the meta-data that Robolectric holds for this package, before
        // initAgreement reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("YYXX_COMM_GAME_CODE", "");

        bridge.initAgreement(activity, answers);
        TestHost.await("dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IosStyleDialog);
        TextView content = dialog.findViewById(id("content"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "yyxx_comm_params_error_tip")),
                content.getText().toString());
        // Neither a privacy dialog nor any callback answer is given when the parameters are wrong.
        assertEquals(0, privacyDialogs());
        assertFalse(answers.any());
    }

    private int id(String name) {
        return ResourceUtil.getId(activity, name);
    }

    /**
     * Counts every PrivacyDialog shown so far, including dismissed ones. That makes the count a
     * running total of how many times consent was asked.
     */
    private static int privacyDialogs() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof PrivacyDialog ? 1 : 0;
        }
        return n;
    }

    private static PrivacyDialog awaitPrivacyDialog(int count) {
        // Waits for exactly count dialogs, then returns the latest dialog, which is taken to be
        // the newest privacy dialog.
        TestHost.await("privacy dialog " + count, () -> privacyDialogs() == count);
        return (PrivacyDialog) ShadowDialog.getLatestDialog();
    }

    private void answerPermissions(int result) {
        // All three permissions get the same result.
        TestHost.answerPermissions(activity, ASKED, result, result, result);
    }
}
