/*
 * Serves as the base class for the login screens. After the view is created, it wires an optional
 * customer-service button, which is hidden when the init config's isShowKf flag is false. It also
 * keeps the host activity when that activity is an HNYYLoginActivity, so subclasses can switch
 * fragments. onClick handles only the service button. Subclasses call super.onViewCreated and
 * super.onClick before doing their own work.
 */
package cn.evmevex.commsdk.impl.merge.platform.hnyy.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.HNYYLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.impl.merge.platform.hnyy.impl.HnyyFeatureImpl;

/**
 * 登录的界面父类
 *
 */
public class BaseLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated, and only when the host is an HNYYLoginActivity; otherwise it stays
     * null. Subclasses can use it only after calling super.onViewCreated.
     */
    public HNYYLoginActivity loginActivity;//activity引用，方便fragment切换
    private ImageButton kefuButton;//客服按钮


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //客服按钮
        kefuButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_kefu"));
        // Layouts without a "btn_kefu" view return null here, and the button setup is skipped.
        if (kefuButton != null) {
            kefuButton.setOnClickListener(this);
            if (!HnyyFeatureImpl.initBean.isShowKf) {
                kefuButton.setVisibility(View.GONE);
            }
        }

        if (getActivity() instanceof HNYYLoginActivity) {
            loginActivity = (HNYYLoginActivity) getActivity();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getActivity(), "btn_kefu")) {
            // Opens the web page dialog only when the service center URL is non-empty; otherwise
            // the click does nothing.
            if (!TextUtils.isEmpty(HnyyFeatureImpl.initBean.service_center)) {
                Dialog dialog = new WvPageListDialog(getActivity(),
                        ResourceUtil.getStyleId(getActivity(), "hnyy_base_dialog"), HnyyFeatureImpl.initBean.service_center);
                dialog.show();
            }
        }

    }
}
