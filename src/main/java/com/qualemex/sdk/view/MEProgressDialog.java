/*
 * A Dialog subclass with a spinner; createDialog builds it with the style and layout that
 * MEResourceUtil returns for their names, so callers only need to show and dismiss it.
 */
package com.qualemex.sdk.view;

import android.app.Dialog;
import android.content.Context;

import com.qualemex.game.MEResourceUtil;

/**
 * 带转圈的dialog
 *
 */
public class MEProgressDialog extends Dialog {
	public MEProgressDialog(Context context) {
		super(context);
	}

	public MEProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MEProgressDialog createDialog(Context context) {
		MEProgressDialog dialog = new MEProgressDialog(context, MEResourceUtil.getStyle(context, "me_progress_dialog"));
		dialog.setContentView(MEResourceUtil.getLayout(context, "me_proress_dialog_layout"));
		return dialog;
	}
}
