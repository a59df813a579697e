/*
 * Serves as the base for the login screen's fragments: once the view exists, it wires an optional
 * customer-service button and keeps the host activity as loginImpl when that host is a
 * YYXXLoginActivity. Subclasses call super.onViewCreated before finding their own views and
 * super.onClick before their own id checks, so the service button works on every page that has
 * one.
 */
package cn.evmevex.commsdk.merge.platform.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.merge.platform.view.YYXXLoginActivity;
import cn.evmevex.commsdk.merge.platform.view.dialog.WvPageListDialog;
import cn.evmevex.commsdk.merge.platform.view.impl.SdkPlatformImpl;

public class BaseFragment extends Fragment implements View.OnClickListener  {

    public YYXXLoginActivity loginImpl;

    private ImageButton btn_kefu;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btn_kefu = view.findViewById(ResourceUtil.getId(getActivity(),"btn_kefu"));
        // The layout may have no btn_kefu, so the button is only wired when found; when
        // initConfig.isShowKf is false it stays wired but is hidden.
        if(btn_kefu != null){
            btn_kefu.setOnClickListener(this);
            if(!SdkPlatformImpl.initConfig.isShowKf){
                btn_kefu.setVisibility(View.GONE);
            }
        }

        // Under any other host loginImpl stays null, and subclasses rely on it for every page
        // switch.
        if(getActivity() instanceof YYXXLoginActivity){
            loginImpl = (YYXXLoginActivity) getActivity();
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == ResourceUtil.getId(getActivity(),"btn_kefu")){
            // An empty service_center address opens no dialog, so the tap does nothing.
            if(!TextUtils.isEmpty(SdkPlatformImpl.initConfig.service_center)){
                WvPageListDialog dialog = new WvPageListDialog(getActivity(), ResourceUtil.getStyleId(getActivity(),"yyxx_ui_base_dialog"), SdkPlatformImpl.initConfig.service_center);
                dialog.show();
            }

        }
    }
}
