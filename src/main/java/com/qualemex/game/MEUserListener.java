package com.qualemex.game;

/**
 * 用户登录注销监听
 */
public interface MEUserListener {
    /**
     * 登录回调
     *
     * @param result 登录的结果
     */
    void onLogin(MEResult result);

    /**
     * 登出回调
     *
     * @param result 登出结果
     */
    void onLogout(MEResult result);
}
