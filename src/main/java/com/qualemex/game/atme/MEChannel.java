/*
 * Distribution and payment channels, each with an integer code and a lowercase name. The name does
 * not always match the constant: XIAOMI is xm and QIHOO is wan. The constants are also not in code
 * order, since ATME (99) comes before MEIZU (65).
 */
package com.qualemex.game.atme;

public enum MEChannel {
    Unknown(0, "Unknown"),

    ALIPAY(15, "alipay"),

    WANGYIN(16, "wangyin"), 

    SHENZHOUFU_CMM(17, "shenzhoufu_cmm"), 

    SHENZHOUFU_GAME(18, "shenzhoufu_game"), 

    LENOVO(50, "lenovo"),

    OPPO(51, "oppo"),

    FACEBOOK(52, "facebook"),

    XIAOMI(53, "xm"),

    UC(54, "uc"),

    ANZHI(57, "anzhi"),  
    
    QIHOO(58, "wan"),

    QQ_MSDK(59,"tencent"),

    WANDOUJIA(60, "wdj"),

    BAIDU(61, "baidu"),

    CMCC(66, "cmcc"),

    ATME(99, "atme"),

    MEIZU(65, "meizu"),
    
    HUAWEI(69, "huawei"),

    BUBUGAO(72, "bubugao"),
    
    YOUKU(74, "youku"),

    PPS(75, "pps"),
  
    DANGLE(76, "dangle"),
    
    AIYOUXI(77, "aiyouxi"),

    COOLPAD(78, "kupai"), 
    
    JINLI(81, "jinli"),
    
    KUGOU(82, "kugou"),
    
    YYH(83, "yingyonghui"),
    
    MZW(84, "muzhiwan"),
	
    PIPAW(85, "pipawang"),
    
    OUWAN(86, "ouwan"),
    
    EWAN(87, "yiwan"),
    
    SOUGOU(88, "sougou"),
    
    PPTV(89, "pptv"),
    
    SINA(90, "xinlang"),
    
    HAIMA(91, "haima"),
    
    YOUJIU(92, "youjiu"),
    
    QIXIAZI(93, "qixiazi");

				
    /**
     * Every code in this list is distinct, so getCode identifies one channel; no lookup from a
     * code or name back to a constant is defined here.
     */
    private int nCode;

    private String sChannelName;

    private MEChannel(int code, String channelName) {
        this.nCode = code;
        this.sChannelName = channelName;
    }

    public String getName() {
        return sChannelName;
    }

    public int getCode() {
        return nCode;
    }

    /**
     * Returns the code in decimal; for example, UC gives "54".
     */
    public String getCodeAsString() {
        return String.valueOf(nCode);
    }
}
