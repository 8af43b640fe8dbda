/*
 * Base for payment classes: both payment methods are left abstract for subclasses, and
 * getChannelPayParams returns null unless it is overridden.
 */
package com.qualemex.game;

import android.content.Context;

public abstract class MEChargerCommon implements MECharger {

    public MEChargerCommon(){
    }

    @Override
    public abstract void payFixed(Context cxt, MEPayParam cp);

    @Override
    public abstract void payUnFixed(Context cxt, MEPayParam cp);

    @Override
    public String getChannelPayParams(MEPayParam cp){
        return null;
    }
}
