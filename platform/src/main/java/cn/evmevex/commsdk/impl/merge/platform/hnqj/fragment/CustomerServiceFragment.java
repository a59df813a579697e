/*
 * Base fragment for the login screens. After the view is created, it looks for an optional
 * "btn_kefu" button, hides it when initBean.isShowKf is false, and on tap opens a WvPageListDialog
 * for initBean.service_center. It also exposes the host as loginActivity for subclasses.
 * Subclasses must call super.onViewCreated and super.onClick to keep this working.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnqj.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.HNYYLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;

public class CustomerServiceFragment extends Fragment implements View.OnClickListener {

    /**
     * Null when the host activity is not an HNYYLoginActivity; subclasses that switch fragments
     * through it rely on that host.
     */
    public HNYYLoginActivity loginActivity;
    private ImageButton kefuButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        kefuButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_kefu"));
        // Layouts without the button are allowed; they simply get no customer-service entry.
        if (kefuButton != null) {
            kefuButton.setOnClickListener(this);

            // The listener is attached before the visibility check, so a hidden button is still
            // wired but cannot be tapped.
            if (!HnyyFeatureImpl.initBean.isShowKf) {
                kefuButton.setVisibility(View.GONE);
            }
        }

        if (getActivity() instanceof HNYYLoginActivity) {
            loginActivity = (HNYYLoginActivity) getActivity();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil.getId(getActivity(), "btn_kefu")) {
            // A null or empty service_center makes the tap do nothing.
            if (!TextUtils.isEmpty(HnyyFeatureImpl.initBean.service_center)) {
                WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "qj_base_dialog"), HnyyFeatureImpl.initBean.service_center);
                dialog.show();
            }
        }
    }

}
