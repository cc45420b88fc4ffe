package com.valtaren.libs.callback;

import com.valtaren.libs.entity.RKUser;

/**
 * Same shape as the login callbacks: a user on success, an error message on failure.
 */
public interface RKSignUpCallback {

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
