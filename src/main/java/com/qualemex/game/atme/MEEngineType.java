/*
 * Game engine the host app runs on, each with a numeric code; MEVar starts at UNKNOWN.
 */
package com.qualemex.game.atme;

public enum MEEngineType {
    UNKNOWN(0),

    COCOS2DX(1),

    UNITY3D(2),
    
    ANDROID(3);

    private int code;

    private MEEngineType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Compares by code, so the argument must be non-null.
     */
    public boolean isEngine(MEEngineType engineType) {
        return this.code == engineType.getCode();
    }
}
