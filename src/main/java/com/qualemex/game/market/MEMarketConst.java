/*
 * Holds the string constants used as Bundle keys for goods details, such as id, amount in yuan,
 * description and expected coin count, and for prepaid-card password, serial number and channel;
 * all are static.
 */
package com.qualemex.game.market;

/**
 * 市场管理的常量
 *
 */
public final class MEMarketConst {
/**
 *  Bundle中的键值：
 */
	public static final String GOODS_INFO = "goods_info"; // 商品信息
	public static final String GOODS_ID = "goods_id"; // 商品id
	public static final String GOODS_AMOUNT = "goods_anmount"; // 用户充值的人民币金额，单位为元
	public static final String GOODS_DESC = "goods_desc"; // 商品的描述
	public static final String CHARGER_NUM = "charger_num"; // 用户期望获得的游戏币数量
	public static final String TOUCHUAN = "goods_touchuan"; // 传回参数
	
	public static final String SHENZHOU_CARD_PWD = "card_pwd"; // 神州付充值卡密码参数键名
	public static final String SHENZHOU_CARD_SN = "card_sn"; // 神州付充值卡序列号参数键名
	public static final String SHENZHOU_CARD_CHANNEL = "card_channel"; // 神州付充值卡渠道参数键名

}
