package com.ralvador.dream.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralvador.dream.R;

/**
 * Builds the loading dialog shown while a request runs: a spinner and a line of text. The dialog
 * is returned unshown and can't be cancelled by a tap outside.
 */
public class StyleDialog {

	public static Dialog createLoadingDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		tvMsg.setText(msg);
		Dialog dialog = new Dialog(context, R.style.loadingDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		return dialog;
	}
}
