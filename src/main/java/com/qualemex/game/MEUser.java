/*
 * Holds the current account (id, name, mobile, token, trial flag, balance), third-party and
 * password details, and the chosen game role. update fills the account from a server reply and
 * clears the third-party name and role id and name. logout clears the account but keeps password,
 * openId, third-party user name, balance and role level. isValid, couldLogin and
 * getEntityChannelName derive their answers from these fields.
 */
package com.qualemex.game;

import com.qualemex.sdk.net.MEDataJson;
import com.qualemex.sdk.utils.MEUtils;

/**
 * 用户类
 */
public class MEUser {
    private final static String TAG = "MEUser";
    private String uid = "";
    private String userName = "";
    private String mobile = "";
    private String meSso = "";
    private int isTrial = 0;
    private String thirdPartyName = "";
    private String openId = "";
    private String thirdPartyUserName = "";
    private String password = "";
    /**
     * Set when the object is created and refreshed on each successful update.
     */
    private String updateTime = MEUtils.timestamp();
    private String roleGameUid = "";
    private String roleGameName = "";
    private String roleGameLevel = "";
    /**
     * Read and written through getBlance and setBlance.
     */
    private float balance = 0.00f;

    public float getBlance() {
        return balance;
    }

    public void setBlance(float balance) {
        this.balance = balance;
    }


    public void update(MEDataJson result) {
        update(result, false);
    }

    /**
     * A failed reply leaves the user untouched unless forceupdate is true, in which case it logs
     * out.
     */
    public void update(MEDataJson result, boolean forceupdate) {
        if (result.isOK()) {
            uid = result.getString("uid");
            userName = result.getString("username");
            mobile = result.getString("mobile");
            meSso = result.getString("me_sso");
            try {
                // A missing or non-numeric amount gives a balance of 0 instead of failing.
                balance = Float.parseFloat(result.getString("amount"));
            } catch (Exception e) {
                balance = 0.00f;
            }
            // is_trial defaults to "0" when absent; only exactly 1 later counts as trial.
            isTrial = Integer.parseInt(result.getString("is_trial", "0"));
            updateTime = MEUtils.timestamp();
            ///发生更新时，账号不再是第三方登录
            thirdPartyName = "";
            // Role level is not reset here, unlike role id and name.
            setRoleGameUid("");
            setRoleGameName("");
        } else {
            if (forceupdate)
                logout();
        }
    }

    public void updateUserRoleInfo(String roleId, String roleName, String roleLevel) {
        setRoleGameUid(roleId);
        setRoleGameName(roleName);
        setRoleGameLevel(roleLevel);
    }

    /**
     * 是否有效
     *
     * @return true | false
     */
    public boolean isValid() {
        // Valid needs a non-empty uid, and then either a user name or a token.
        return (!MEUtils.isNullOrEmpty(uid))
                && (!MEUtils.isNullOrEmpty(userName) || !MEUtils.isNullOrEmpty(meSso));
    }

    /**
     * 是否可以登录（用户名和密码都不为空）
     *
     * @return true | false
     */
    public boolean couldLogin() {
        // Needs both user name and password, unlike isValid, which needs uid.
        return !(MEUtils.isNullOrEmpty(getName()) || MEUtils.isNullOrEmpty(getPass()));
    }

    /**
     * 是否已经绑定了手机
     *
     * @return true 已经绑定了手机
     */
    public boolean hasBindMobile() {
        return !MEUtils.isNullOrEmpty(mobile);
    }

    /**
     * 登出
     */
    public void logout() {
        // password, openId, thirdPartyUserName, balance, updateTime and role level survive logout.
        uid = "";
        userName = "";
        mobile = "";
        meSso = "";
        isTrial = 0;
        thirdPartyName = "";
        setRoleGameUid("");
        setRoleGameName("");
    }

    /**
     * 获取Token
     *
     * @return token
     */
    public String getToken() {
        return meSso;
    }

    /**
     * 获取用户名
     *
     * @return 登录名
     */
    public String getName() {
        return userName;
    }

    /**
     * @param name 设置名字
     */
    public void setName(String name) {
        this.userName = name;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public String getId() {
        return uid;
    }

    /**
     * 判断用户是否是游客
     * @return 是否游客
     */
    public boolean getIsTrial() {
        return isTrial == 1;
    }

    public void setThirdPartyName(String name) {
        this.thirdPartyName = name;
    }

    public String getThirdyPartyName() {
        return this.thirdPartyName;
    }

    public boolean isThirdParty() {
        return !MEUtils.isNullOrEmpty(thirdPartyName);
    }

    public String getPass() {
        return password;
    }

    public void setPass(String pass) {
        this.password = pass;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String time) {
        this.updateTime = time;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setIsTrial(int isTrial) {
        this.isTrial = isTrial;
    }

    /**
     * 获取实体渠道类型
     *
     * @return 实体渠道类型 <br>空字符串表示不是实体渠道
     * <br>local_trial_account 表示试玩账户
     */
    public String getEntityChannelName() {
        // Trial takes precedence over third party: with isTrial 1 and thirdPartyName "abc" the
        // result is "local_trial_account".
        return getIsTrial() ? "local_trial_account" : (isThirdParty() ? thirdPartyName : "");
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getRoleGameUid() {
        return roleGameUid;
    }

    public void setRoleGameUid(String roleGameUid) {
        this.roleGameUid = roleGameUid;
    }

    public String getRoleGameName() {
        return roleGameName;
    }

    public void setRoleGameName(String roleGameName) {
        this.roleGameName = roleGameName;
    }

    public String getRoleGameLevel() {
        return roleGameLevel;
    }

    public void setRoleGameLevel(String roleGameLevel) {
        this.roleGameLevel = roleGameLevel;
    }

    public String getThirdPartyUserName() {
        return thirdPartyUserName;
    }

    public void setThirdPartyUserName(String thirdPartyUserName) {
        this.thirdPartyUserName = thirdPartyUserName;
    }
}
