package com.valtaren.libs.callback;

/**
 * 登录返回接口，与 RKFBLoginCallback 相同：成功返回用户，失败返回错误信息
 */
public interface RKLoginCallback extends RKFBLoginCallback {

}
