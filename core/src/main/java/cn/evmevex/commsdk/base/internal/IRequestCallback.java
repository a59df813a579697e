package cn.evmevex.commsdk.base.internal;

import cn.evmevex.commsdk.base.entity.ResultInfo;

/**
 * The answer of one server request.
 */
public interface IRequestCallback {
    void onResponse(ResultInfo resultInfo);
}
