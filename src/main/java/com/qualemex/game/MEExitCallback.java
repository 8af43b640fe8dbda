/*
 * The two outcomes an exiter reports: exit handled, or no third-party exiter provided.
 */
package com.qualemex.game;

public interface MEExitCallback {
    public void onExit();
    public void onNo3rdExiterProvide();
}
