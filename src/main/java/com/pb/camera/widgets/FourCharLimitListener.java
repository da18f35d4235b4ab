/*
 * Keeps an EditText to at most four characters, enabling a set of views while it holds one to four
 * characters and disabling them when it is empty. onTextChanged filters the text, pins the cursor
 * to the end and records the length in cou. afterTextChanged then cuts anything past index four,
 * relying on that cursor position.
 */
package com.pb.camera.widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pb.camera.utils.RegexValidateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入状态观察器，监听编辑内容，判断是否符合规定，符合则启用观察的控件，否则禁用
 * 
 */
public class FourCharLimitListener implements TextWatcher {
	private EditText mWatchEditText; // 内容编辑器
	private List<View> mWatchViews; // 需要检测的控件列表
	private static final int MAX_LIMIT_CHARACTER = 4;
	private int cou = 0;

	/**
	 * Copies the varargs views into the list that both toggle methods walk.
	 */
	public FourCharLimitListener(EditText editText, View... views) {
		this.mWatchEditText = editText;
		if (views != null) {
			this.mWatchViews = new ArrayList<View>();
			for (int i = 0; i < views.length; i++) {
				mWatchViews.add(views[i]);
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		cou = before + count;

		String editable = mWatchEditText.getText().toString();
		String str = RegexValidateUtil.stringFilter(editable);
		if (!editable.equals(str)) {
			mWatchEditText.setText(str);
		}

		mWatchEditText.setSelection(mWatchEditText.length());

		cou = mWatchEditText.length();

		// Longer text leaves the views as they were; afterTextChanged trims it, and the callbacks
		// that the deletion fires then enable them.
		if (s.length() <= 0) {
			disableAllWatchs();
		} else if (s.length() > 0 && s.length() <= MAX_LIMIT_CHARACTER) {
			enableAllWatchs();
		}

	}

	private void enableAllWatchs() {
		for (View view : mWatchViews) {
			view.setEnabled(true);
		}
	}

	private void disableAllWatchs() {
		for (View view : mWatchViews) {
			view.setEnabled(false);
		}
	}

	int selectionEnd = 0;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Typing "abcde" gives cou 5 and a cursor at 5, so delete(4, 5) leaves "abcd".
		if (cou > MAX_LIMIT_CHARACTER) {

			selectionEnd = mWatchEditText.getSelectionEnd();
			s.delete(MAX_LIMIT_CHARACTER, selectionEnd);
		}
	}

}
