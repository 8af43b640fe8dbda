/*
 * Process-wide mutable state for the SDK, all in static fields: lifecycle flags, ids, the chosen
 * channel and its parameter bundle, the current user, and the game config. Other classes read and
 * write these fields directly. For example, UCWrapper reads snsChannelParameter and orientation,
 * and UCCharger reads meUser's role data. clear() restores only part of this state to its
 * defaults.
 */
package com.qualemex.game;

import android.os.Bundle;

import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEEngineType;

public class MEVar {
    public static boolean applicationInit = false;
    public static boolean onCreateCalled = false;
    public static boolean onResumeCalled = false;
    public static String location = "";
    public static String productId = "";
    public static String advertiseId = "";
    public static String serverId = "";

    public static MEChannel snsChannel = MEChannel.ATME;
    public static Bundle snsChannelParameter = new Bundle();
    public static boolean platformHasInit = false;
    public static boolean serverHasInit = false;
    public static MEUser meUser = new MEUser();
    public static boolean enableDebug = false;
    public static MEEngineType engineType = MEEngineType.UNKNOWN;

    public static String dataAnaChannel = "";//数据分析的渠道
    public static String orderID = "";//订单ID
    public static String productName = "";//商品名称
    public static String serverName = "";//用户当前选择的区服名称
    public static String coinName = "";//游戏币的名称

    public static String facebookAppId = "";
    
    /**
     * UCWrapper.init treats 1 as landscape and any other value, including this default of 2, as
     * portrait.
     */
    public static int orientation = 2;
    
    public static MEGameConfig gameConfig = new MEGameConfig();
    
    public static String signKey = "";

    /**
     * 重置全局状态
     */
    public static void clear() {
        // Only these fields are reset. advertiseId, platformHasInit, the order and name strings,
        // facebookAppId, orientation, gameConfig and signKey keep their values. meUser and
        // snsChannelParameter are replaced by new objects, so references taken before the clear
        // still see the old state.
        applicationInit = false;
        onCreateCalled = false;
        onResumeCalled = false;
        location = "";
        productId = "";
        serverId = "";
        snsChannelParameter = new Bundle();
        serverHasInit = false;
        meUser = new MEUser();
        enableDebug = false;
        snsChannel = MEChannel.ATME;
        engineType = MEEngineType.UNKNOWN;
    }
    
}
