package com.ralvador.dream.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * Button with a drop-down: a click shows the view given to setPopupView in a PopupWindow under
 * the button, the next click (or a touch outside, or back) hides it.
 */
public class PopupButton extends Button {

	private PopupWindow popupWindow = null;

	public PopupButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null) {
					return;
				}
				if (popupWindow.isShowing()) {
					hidePopup();
				} else {
					popupWindow.showAsDropDown(PopupButton.this);
				}
			}
		});
	}

	/**
	 * @param view the content of the drop-down, e.g. a list of choices
	 */
	public void setPopupView(View view) {
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景才能点外部关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void hidePopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
}
