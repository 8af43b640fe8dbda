/*
 * Charge methods, each with a code and a short name; the codes are 0, 16 and 1. Unlike
 * MEOrderType, toString is not overridden, so it returns the constant's name rather than its code.
 */
package com.qualemex.game.atme;

public enum MEChargeType {
    THIRD(0, "thirdCharge"), // 点卡
    WANGYIN(16, "wangyin"), // 网银支付
    ALIPAY(1, "ali"); // 支付宝

    private int nCode;

    private String sChargeName;

    private MEChargeType(int code, String chargeName) {
        this.nCode = code;
        this.sChargeName = chargeName;
    }

    public String getName() {
        return sChargeName;
    }

    public int getCode() {
        return nCode;
    }

    public String getCodeAsString() {
        return String.valueOf(nCode);
    }
}
