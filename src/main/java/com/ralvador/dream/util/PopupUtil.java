package com.ralvador.dream.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvador.dream.R;

/**
 * Builds bottom popups.
 */
public class PopupUtil {

	/**
	 * Returns a dialog holding view across the bottom of the screen, closed by a touch outside.
	 * It is not shown yet: the caller calls show().
	 */
	public static Dialog makePopup(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.popupDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
