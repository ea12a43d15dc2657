/*
 * Full-screen popup for entering one blood sugar reading and the time it was taken. The
 * constructor inflates the layout and wires every view. After that, showForType picks the starting
 * panel and shows the window. The value is typed on an in-popup number keyboard, and the time
 * comes from the hour and minute fields, which showCurrentTime can set to the present. Tapping the
 * content_keypad view turns hour and minute into a timestamp and uploads it with the value through
 * a Volley queue, with separate listener objects receiving success and failure. Results leave
 * through the caller's handler: sendRecord posts message 1 with time and value, cancel posts
 * message 0, and both dismiss the window.
 */
package com.elvavex.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UrlBuilder;
import com.elvavex.utils.NetworkUtil;

public class BloodSugarPopup implements TextWatcher, OnClickListener, OnLongClickListener {

	Activity activity;
	/**
	 * Record type sent with the upload; the before and after icons or showForType set it, e.g. 2
	 * or 3, and it stays 0 if none of them has run.
	 */
	private int type;
	private PopupWindow popup;
	private View anchorView;

	private RequestQueue requestQueue;
	TextView titleText;
	View pickerPanel;
	View keypadPanel;
	View resultPanel;

	private View clearButton;
	/**
	 * Reading sent by upload and sendRecord as String.valueOf text, so 5.6 is sent as "5.6".
	 */
	float value;

	EditText valueEdit;

	/**
	 * Unix time in seconds as a decimal string, built by updateRecordTime or given through
	 * setRecordTime.
	 */
	private String recordTime;
	boolean useCurrentTime = true;

	NumberPicker hourPicker;
	NumberPicker minutePicker;
	TextView summaryText;
	LoadingPopup loadingDialog;

	private Handler resultHandler;
	
	// 分钟NumberPicker的选项标签
	String minuteLabels[] = new String[] { 
			"0分", "10分", "20分", "30分", "40分", "50分" };
	// 小时NumberPicker的选项标签
	String hourLabels[] = new String[] { 
			"0点", "1点", "2点", "3点", "4点", "5点",
			"6点", "7点", "8点", "9点", "10点", "11点", 
			"12点", "13点", "14点", "15点", "16点", "17点", 
			"18点", "19点", "20点", "21点", "22点", "23点" };
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new BloodSugarHandler(this);
	/**
	 * Chosen time of day; minute holds real minutes, not a picker index, and the defaults 8:30
	 * match the pickers' starting positions 8 and 3.
	 */
	int hour = 8, minute = 30;
	// 数字键盘点击事件监听器
	private KeyboardView.OnKeyboardActionListener keyboardListener = new BloodSugarKeyListener(
			this);
	// 记录创建成功的监听器
	private Response.Listener successListener = new BloodSugarCreateListener(this);
	// 记录创建出错的监听器
	private Response.ErrorListener errorListener = new BloodSugarErrorListener(this);

	/**
	 * Builds the window and all views at once; showForType must be called afterwards to display
	 * it, and resultHandler receives the outcome messages.
	 */
	public BloodSugarPopup(final Activity activity, View anchorView,
			Handler resultHandler) {
		this.resultHandler = resultHandler;
		this.activity = activity;
		this.anchorView = anchorView;

		LayoutInflater inflater = activity.getLayoutInflater();
		View popupView;
		// HONEYCOMB and newer platforms get popup_record; older ones get the legacy layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			popupView = inflater.inflate(R.layout.popup_record, null);
		} else {
			popupView = inflater.inflate(R.layout.popup_record_legacy, null);
		}

		popup = new PopupWindow(popupView);
		popup.setFocusable(true);
		popup.setWidth(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setHeight(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		// A non-null background lets the focusable window react to outside touches and the back
		// key.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		initViews(popupView);
		initRequestQueue(activity);
	}

	/**
	 * Keeps today's date and the current seconds and milliseconds, replacing only hour and minute;
	 * e.g. hour 8, minute 30 gives today at 08:30:ss, and dividing the milliseconds by 1000 yields
	 * the Unix seconds string.
	 */
	private void updateRecordTime(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		recordTime = String.valueOf(cal.getTimeInMillis() / 1000);
	}

	private void initRequestQueue(Activity activity) {
		requestQueue = Volley.newRequestQueue(activity);
	}
	
	/**
	 * Shows exactly one of the three panels; GONE lets the visible one take the freed space.
	 */
	final void showPanel(View show, View hide0, View hide1) {
		show.setVisibility(View.VISIBLE);
		hide0.setVisibility(View.GONE);
		hide1.setVisibility(View.GONE);
	}

	private void initViews(View popupView) {
		// 初始化loading Popup
		loadingDialog = new LoadingPopup(activity, handler,
				R.color.center_color_desk);
		loadingDialog.setMessage("正在上传");
		
		// 取消图标点击事件
		popupView.findViewById(R.id.cancel_img).setOnClickListener(this);
		popupView.findViewById(R.id.image_before).setOnClickListener(this);
		popupView.findViewById(R.id.image_after).setOnClickListener(this);
		popupView.findViewById(R.id.image_custom).setOnClickListener(this);
		popupView.findViewById(R.id.content_keypad).setOnClickListener(this);

		keypadPanel = popupView.findViewById(R.id.record_keypad);
		pickerPanel = popupView.findViewById(R.id.time_picker_panel);
		resultPanel = popupView.findViewById(R.id.record_result_panel);
		
		titleText = (TextView) popupView.findViewById(R.id.value_title_text);

		clearButton = popupView.findViewById(R.id.clear_text_image);
		clearButton.setOnClickListener(this);
		clearButton.setOnLongClickListener(this);

		KeyboardView keyboardView = (KeyboardView) popupView
				.findViewById(R.id.keyboard_keyboard_view);
		Keyboard keyboard = new Keyboard(activity, R.layout.number_keyboard);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyboardListener);

		valueEdit = (EditText) popupView.findViewById(R.id.record_value_edit);
		// TYPE_NULL keeps the system keyboard from opening, so input arrives only through the
		// KeyboardView listener.
		valueEdit.setInputType(InputType.TYPE_NULL);
		valueEdit.addTextChangedListener(this);

		summaryText = (TextView) popupView.findViewById(R.id.test_result_text);
		// With the default fields this reads 8点30分.
		String msg = hour + "点" + minute + "分";
		summaryText.setText(msg);

		this.initPickers(popupView);
	}

	/**
	 * Removes the character just before the cursor; with the cursor at position 0 or on empty text
	 * nothing changes.
	 */
	private void deleteLastDigit() {
		Editable editable = valueEdit.getText();
		int index = valueEdit.getSelectionStart();
		if (index > 0) {
			editable.delete(index - 1, index);
		}
	}

	/**
	 * Message 1 carries record_time and value as strings in its bundle; the window closes right
	 * after posting.
	 */
	final void sendRecord() {
		Message message = new Message();
		message.what = 1;

		Bundle bundle = new Bundle();
		bundle.putString("record_time", recordTime);
		bundle.putString("value", String.valueOf(value));
		message.setData(bundle);

		resultHandler.sendMessage(message);
		// close current popup
		popup.dismiss();
	}

	private void cancel() {
		resultHandler.sendEmptyMessage(0);
		popup.dismiss();
	}

	private void clearInput() {
		valueEdit.getText().clear();
	}

	/**
	 * Returns with a toast before the loading popup is shown when there is no network, so no
	 * dialog is left open. Otherwise the token, type, time and value go into a GET URL queued
	 * under the CREATE tag, and the success and error listener objects take the reply.
	 */
	final void upload() {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastHelper.getInstance().showToast("记录失败，请检查你的网络!");
			return;
		}
		loadingDialog.show(anchorView);
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SessionPrefs.getToken(activity));
		params.put("type", "" + type);
		params.put("record_time", recordTime);
		params.put("value", String.valueOf(value));
		String url = UrlBuilder.buildUrl(
				"https://www.record-api.example/api/record/create/bloodSugar", params);

		StringRequest request = new StringRequest(url, successListener,
				errorListener);
		request.setTag("CREATE");
		requestQueue.add(request);
	}
	
	/**
	 * Called from initPickers once both pickers exist; calling it earlier would dereference null
	 * pickers.
	 */
	public void bindPickerListeners() {
		hourPicker.setOnValueChangedListener(new BloodSugarHourPickerListener(this));
		minutePicker.setOnValueChangedListener(new BloodSugarMinutePickerListener(this));
	}

	/**
	 * Types 2 and 3 open on the time picker panel and any other type opens on the number keyboard;
	 * the window then fills the screen over anchorView.
	 */
	public void showForType(int type) {
		this.type = type;
		switch (type) {
		case 2:
		case 3:
			showPanel(pickerPanel, keypadPanel, resultPanel);
			break;
		default:
			showPanel(keypadPanel, pickerPanel, resultPanel);
			break;
		}
		popup.showAtLocation(anchorView, Gravity.FILL, 0, 0);
	}

	public void initPickers(View popupView) {
		hourPicker = (NumberPicker) popupView
				.findViewById(R.id.record_custom_hour);
		hourPicker.setDisplayedValues(hourLabels);
		// Picker values are indices into the label arrays: hour 0 to 23 shows 0点 to 23点, and
		// minute index 0 to 5 shows 0分 to 50分 in steps of ten.
		hourPicker.setMaxValue(hourLabels.length - 1);
		hourPicker.setMinValue(0);
		hourPicker.setValue(8);
		// Keeps touches from giving the picker's first child input focus.
		hourPicker.getChildAt(0).setFocusableInTouchMode(false);

		minutePicker = (NumberPicker) popupView
				.findViewById(R.id.record_custom_minute);
		minutePicker.setDisplayedValues(minuteLabels);
		minutePicker.setMaxValue(minuteLabels.length - 1);
		minutePicker.setMinValue(0);
		// Index 3 stands for 30 minutes, matching the default minute field.
		minutePicker.setValue(3);
		minutePicker.getChildAt(0).setFocusableInTouchMode(false);
		
		bindPickerListeners();
	}

	/**
	 * The content_keypad tap rebuilds recordTime from hour and minute before uploading, replacing
	 * a value given here.
	 */
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
		useCurrentTime = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 创建记录
		case R.id.content_keypad:
			// The time is rebuilt on every upload tap, so it reflects the current hour and minute
			// fields even if the popup stayed open.
			updateRecordTime(hour, minute);
			upload();
			break;
		// The before and after icons set types 2 and 3 and move to the time picker panel, as
		// showForType does for those types.
		case R.id.image_before:
			type = 2;
			showPanel(pickerPanel, keypadPanel, resultPanel);
			break;
		case R.id.image_after:
			type = 3;
			showPanel(pickerPanel, keypadPanel, resultPanel);
			break;
		// The custom icon keeps the current type and only retitles the popup and shows the picker
		// panel.
		case R.id.image_custom:
			titleText.setText(activity.getResources().getString(
					R.string.last_sugar_time));
			showPanel(pickerPanel, keypadPanel, resultPanel);
			break;
		// 删除键
		case R.id.clear_text_image:
			deleteLastDigit();
			break;
		case R.id.cancel_img:
			cancel();
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		clearInput();
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (editable.toString().length() <= 0) {
			// INVISIBLE rather than GONE keeps the button's space, so the layout does not shift as
			// text appears.
			clearButton.setVisibility(View.INVISIBLE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * DateUtils.getHourAndMinuteIndex gives an hour and a minute-picker index; the index is scaled
	 * by ten for the minute field, e.g. 14 and 4 set 14点40分 and put the minute picker on index 4.
	 */
	public void showCurrentTime() {
		int[] values = DateUtils.getHourAndMinuteIndex();
		
		hour = values[0];
		minute = values[1] * 10;
		hourPicker.setValue(hour);
		minutePicker.setValue(values[1]);
		String msg = hour + "点" + minute + "分";
		summaryText.setText(msg);
	}
}
