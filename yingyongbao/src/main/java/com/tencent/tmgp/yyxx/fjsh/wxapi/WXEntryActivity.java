package com.tencent.tmgp.yyxx.fjsh.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

/**
 * 微信回调入口，逻辑由YSDKWXEntryActivity处理。
 */
public class WXEntryActivity extends YSDKWXEntryActivity {
}
