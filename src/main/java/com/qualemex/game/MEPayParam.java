/*
 * Carries one payment request. The money, item, count, pay type, notify URL, pass-through info and
 * result callback are fixed by the constructor, while orderId and otherInfo are only set
 * afterwards through setters.
 */
package com.qualemex.game;

/**
 * 一次支付的参数。订单号在向平台下单成功后填入
 */
public class MEPayParam {
    private MEMoney money;
    private String callbackInfo;
    private String callbackUrl;
    private String itemId;
    private String desc;
    /**
     * Read by no getter here.
     */
    private int count;
    private int type;//0:定额支付 1:非定额支付
    private MEPayCallBack payCallback;
    /**
     * Stays null until setOrderId is called, so getOrderId returns null for a request whose order
     * has not been placed.
     */
    private String orderId;
    private String otherInfo;//渠道返回的信息

    /**
     * @param money        金额
     * @param callbackInfo 透传信息
     * @param callbackUrl  支付结果通知地址
     * @param itemId       商品ID
     * @param desc         商品描述（商品名称）
     * @param count        数量
     * @param type         0:定额支付 1:非定额支付
     * @param payCallback  支付结果回调
     */
    public MEPayParam(MEMoney money, String callbackInfo, String callbackUrl, String itemId,
                      String desc, int count, int type, MEPayCallBack payCallback) {
        this.money = money;
        this.callbackInfo = callbackInfo;
        this.callbackUrl = callbackUrl;
        this.itemId = itemId;
        this.desc = desc;
        this.count = count;
        this.type = type;
        // The values are stored as given, without checks, so a null callback or a zero count is
        // kept.
        this.payCallback = payCallback;
    }

    public MEMoney getMoney() {
        return money;
    }

    public String getCallbackInfo() {
        return callbackInfo;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getItemId() {
        return itemId;
    }

    public String getDesc() {
        return desc;
    }

    public MEPayCallBack getPayCallback() {
        return payCallback;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Replaces any earlier id; there is no guard against setting it twice.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Only a setter exists, so the channel info stored here is not read back through this class.
     */
    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
}
