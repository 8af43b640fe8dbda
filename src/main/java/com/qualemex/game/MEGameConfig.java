/*
 * Plain holder of game and channel settings with getters, setters and no validation; any field not
 * set keeps the default declared below.
 */
package com.qualemex.game;

import android.os.Bundle;

import com.qualemex.game.atme.MEChannel;
import com.qualemex.game.atme.MEEngineType;

public class MEGameConfig {

    /**
     * Strings default to empty rather than null, so reads before any setter return an empty
     * string.
     */
    private String location = "";
    private String productId = "";
    private String advertiseId = "";
    private String signKey = "";
    private boolean debugState = false;
    /**
     * The defaults are channel ATME, orientation 2 and engine type UNKNOWN until they are set.
     */
    private MEChannel channel = MEChannel.ATME;
    private int orientation = 2;
    /**
     * Starts as an empty Bundle; getChannelParameter returns this same object, so callers who add
     * keys to it change the configuration directly.
     */
    private Bundle channelParameter = new Bundle();
    private String channelAnaDataKey = "";
    private MEEngineType engineType = MEEngineType.UNKNOWN;

    public MEGameConfig() {
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }

    public void setAdvertiseId(String advertiseId) {
        this.advertiseId = advertiseId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isDebugState() {
        return debugState;
    }

    public void setDebugState(boolean debugState) {
        this.debugState = debugState;
    }

    public Bundle getChannelParameter() {
        return channelParameter;
    }

    /**
     * Stores the caller's Bundle itself, not a copy, and accepts null, after which
     * getChannelParameter returns null.
     */
    public void setChannelParameter(Bundle channelParameter) {
        this.channelParameter = channelParameter;
    }

    /**
     * The accessor names use a lower-case o, so callers must use getorientation and setorientation
     * exactly.
     */
    public int getorientation() {
        return orientation;
    }

    public void setorientation(int orientation) {
        this.orientation = orientation;
    }

    public String getChannelAnaDataKey() {
        return channelAnaDataKey;
    }

    public void setChannelAnaDataKey(String channelAnaDataKey) {
        this.channelAnaDataKey = channelAnaDataKey;
    }

    public MEChannel getChannel() {
        return channel;
    }

    public void setChannel(MEChannel channel) {
        this.channel = channel;
    }

    public MEEngineType getEngineType() {
        return engineType;
    }

    public void setEngineType(MEEngineType engineType) {
        this.engineType = engineType;
    }
}
