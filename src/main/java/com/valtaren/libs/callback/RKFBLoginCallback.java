package com.valtaren.libs.callback;

import com.valtaren.libs.entity.RKUser;

/**
 * 登录返回接口
 */
public interface RKFBLoginCallback {

    /**
     * @param user
     * 返回用户账号信息
     */
    void onSuccess(RKUser user);

    /**
     * @param failMsg
     * 返回错误码
     */
    void onFail(String failMsg);
}
