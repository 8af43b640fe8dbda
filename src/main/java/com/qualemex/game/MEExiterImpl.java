/*
 * Shows a dialog on the given activity that asks which exit behavior to simulate; the negative
 * button maps to onExit and the positive button to onNo3rdExiterProvide.
 */
package com.qualemex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class MEExiterImpl implements MEExiter{
    public void exit(Activity context, final MEExitCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("退出").setMessage("请选择要模拟的退出行为");
        builder.setNegativeButton("无界面退出逻辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i("ME","doExit--->>onExit");
                callback.onExit();
            }
        });
        builder.setPositiveButton("游戏自带退出界面", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Log.i("ME","doExit--->>onNo3rdExiterProvide");
                callback.onNo3rdExiterProvide();
            }
        });
        // show returns at once, and the callback runs later on the UI thread when a button is
        // pressed; if the dialog is dismissed another way, neither method is called.
        builder.show();
    }
}
