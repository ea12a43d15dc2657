/*
 * Full-screen popup for entering a blood-pressure reading and sending it to the server. The
 * constructor inflates the layout, wires the buttons, custom keypad and hour/minute pickers, and
 * builds a Volley queue. showForType then opens it on the selection or input panel.
 * BloodPressureKeyListener fills highValue and lowValue, and the time chosen on the summary panel
 * becomes recordTime in epoch seconds. uploadRecord sends everything; a successful reply reaches
 * the caller's Handler through returnResult, while cancelling posts message 0 instead.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UrlBuilder;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.utils.NetworkUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class BloodPressurePopup implements TextWatcher, View.OnClickListener,
		View.OnLongClickListener {
	EditText valueEdit;
	Keyboard.Key nextKey;
	TextView titleText;
	View inputPanel;
	View selectPanel;
	NumberPicker hourPicker;
	NumberPicker minutePicker;
	View summaryPanel;
	private View anchorView;
	Activity activity;
	private PopupWindow popup;
	TextView timeText;
	private Handler resultHandler;
	private View deleteButton;
	/**
	 * Systolic and diastolic values accepted by the keypad listener; uploadRecord and returnResult
	 * send them as strings.
	 */
	float highValue;
	float lowValue;
	private int recordType;
	/**
	 * Seconds since the epoch as a string, set by setTimeOfDay or supplied by setRecordTime.
	 */
	private String recordTime;
	String highText;
	String lowText;
	/**
	 * True until setRecordTime is called. It decides whether confirming the diastolic value opens
	 * the time panel or uploads straight away.
	 */
	boolean isNewRecord;
	/**
	 * Time of day taken from the pickers or from showCurrentTime; minutes are always a multiple of
	 * 10.
	 */
	int selectedHour;
	int selectedMinute;
	LoadingPopup loadingDialog;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new BloodPressureHandler(this);
	private RequestQueue requestQueue;
	private KeyboardView.OnKeyboardActionListener keyListener = new BloodPressureKeyListener(
			this);
	/**
	 * A picker's value is an index into these labels, so minute index 3 means 30 minutes.
	 */
	String[] minuteLabels = { "0分", "10分", "20分", "30分", "40分", "50分" };
	String[] hourLabels = { "0点", "1点", "2点", "3点", "4点", "5点", "6点", "7点",
			"8点", "9点", "10点", "11点", "12点", "13点", "14点", "15点", "16点",
			"17点", "18点", "19点", "20点", "21点", "22点", "23点" };
	private Response.Listener responseListener = new BloodPressureCreateListener(
			this);
	private Response.ErrorListener errorListener = new BloodPressureErrorListener(this);

	public BloodPressurePopup(Activity activity, View parentView,
			Handler handler) {
		// Defaults to a new record at 8:30, matching the time label and the picker positions set
		// in initViews.
		this.isNewRecord = true;
		this.selectedHour = 8;
		this.selectedMinute = 30;
		this.resultHandler = handler;
		this.activity = activity;
		this.anchorView = parentView;
		LayoutInflater inflate = activity.getLayoutInflater();
		View view;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			view = inflate.inflate(R.layout.blood_pressure_popup_buttom, null);
		else
			view = inflate.inflate(R.layout.blood_pressure_popup_top, null);
		this.popup = new PopupWindow(view);
		this.popup.setFocusable(true);
		this.popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		this.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initViews(view);
		createRequestQueue(activity);
	}

	private void setTimeOfDay(int hour, int minute) {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.set(Calendar.HOUR_OF_DAY, hour);
		localCalendar.set(Calendar.MINUTE, minute);
		// Keeps today's date, seconds and milliseconds from the current moment and only replaces
		// hour and minute; 8 and 30 give today's 08:30 in epoch seconds.
		this.recordTime = String
				.valueOf(localCalendar.getTimeInMillis() / 1000L);
	}

	private void createRequestQueue(Activity activity) {
		this.requestQueue = Volley.newRequestQueue(activity);
	}

	/**
	 * Callers must pass the three distinct panels, since exactly one stays visible and the other
	 * two become GONE.
	 */
	final void showOnlyPanel(View visible_panel, View invisible_panel1,
			View invisible_panel2) {
		visible_panel.setVisibility(View.VISIBLE);
		invisible_panel1.setVisibility(View.GONE);
		invisible_panel2.setVisibility(View.GONE);
	}

	private void initViews(View view) {
		// Shown during uploads and dismissed by the create and error listeners.
		this.loadingDialog = new LoadingPopup(activity, uiHandler,
				R.color.center_color_desk);
		this.loadingDialog.setMessage("正在上传");
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_mark_high).setOnClickListener(this);
		view.findViewById(R.id.btn_mark_low).setOnClickListener(this);
		view.findViewById(R.id.btn_next).setOnClickListener(this);
		view.findViewById(R.id.btn_check).setOnClickListener(this);
		this.inputPanel = view.findViewById(R.id.panel_paradigm_input);
		this.selectPanel = view.findViewById(R.id.panel_checkbox_selection);
		this.summaryPanel = view.findViewById(R.id.panel_blood_pressure_summary);
		this.titleText = ((TextView) view.findViewById(R.id.title));
		this.deleteButton = view.findViewById(R.id.button_delete);
		this.deleteButton.setOnClickListener(this);
		this.deleteButton.setOnLongClickListener(this);
		KeyboardView localKeyboardView = (KeyboardView) view
				.findViewById(R.id.keyboard_view_royal);
		Keyboard localKeyboard = new Keyboard(activity,
				R.layout.keyboard_symbol_second);
		List localList = localKeyboard.getKeys();
		// the last key doubles as the "next" / "confirm" key
		this.nextKey = ((Keyboard.Key) localList.get(localList.size() - 1));
		// Starts in the systolic step; the key listener compares this label to know which value is
		// being entered.
		this.nextKey.label = "下一步";
		localKeyboardView.setKeyboard(localKeyboard);
		localKeyboardView.setPreviewEnabled(false);
		localKeyboardView.setOnKeyboardActionListener(this.keyListener);
		this.valueEdit = ((EditText) view.findViewById(R.id.tv_dialog_title));
		// TYPE_NULL keeps the system keyboard away so only the custom keypad edits the field; the
		// text watcher toggles the delete button.
		this.valueEdit.setInputType(InputType.TYPE_NULL);
		this.valueEdit.addTextChangedListener(this);
		this.timeText = ((TextView) view.findViewById(R.id.tv_search_item));
		this.timeText.setText("8点30分");
		initPickers(view);
	}

	/**
	 * Removes the character before the cursor and does nothing when the cursor is at position 0.
	 */
	private void deleteLastChar() {
		Editable editable = this.valueEdit.getText();
		int cursor = this.valueEdit.getSelectionStart();
		if (cursor > 0)
			editable.delete(cursor - 1, cursor);
	}

	/**
	 * Called after a successful create reply. It sends message 2 with record_time, high_value and
	 * low_value as strings to the caller's handler, then closes the popup.
	 */
	final void returnResult() {
		Message localMessage = new Message();
		localMessage.what = 2;
		Bundle localBundle = new Bundle();
		localBundle.putString("record_time", this.recordTime);
		localBundle.putString("high_value", String.valueOf(this.highValue));
		localBundle.putString("low_value", String.valueOf(this.lowValue));
		localMessage.setData(localBundle);
		this.resultHandler.sendMessage(localMessage);
		this.popup.dismiss();
	}

	/**
	 * Tells the caller, with empty message 0, that input was abandoned.
	 */
	private void cancelInput() {
		this.resultHandler.sendEmptyMessage(0);
		this.popup.dismiss();
	}

	private void clearInput() {
		this.valueEdit.getText().clear();
	}

	/**
	 * Without a network connection only a toast is shown and the popup stays open. Otherwise the
	 * request, tagged CREATE, carries the session token, record type, time and both values.
	 */
	final void uploadRecord() {
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			ToastHelper.getInstance().showToast("记录失败，请检查你的网络!");
		} else {
			this.loadingDialog.show(anchorView);
			HashMap map = new HashMap<String, String>();
			map.put("token", SessionPrefs.getToken(activity));
			map.put("type", "" + this.recordType);
			map.put("record_time", this.recordTime);
			map.put("high_value", String.valueOf(this.highValue));
			map.put("low_value", String.valueOf(this.lowValue));
			String url = UrlBuilder.buildUrl(
					"https://www.records.example/api/record/create/bloodPressure",
					map);
			StringRequest request = new StringRequest(url, this.responseListener, this.errorListener);
			request.setTag("CREATE");
			requestQueue.add(request);
		}
	}

	/**
	 * Picker changes go to separate listener objects, each given this popup.
	 */
	public void setPickerListeners() {
		this.hourPicker
				.setOnValueChangedListener(new BloodPressureHourPickerListener(
						this));
		this.minutePicker
				.setOnValueChangedListener(new BloodPressureMinutePickerListener(
						this));
	}

	/**
	 * Types 1 and 2 open on the selection panel, and any other type opens on the value input
	 * panel. The type is later sent as the type parameter.
	 */
	public void showForType(int type) {
		this.recordType = type;
		switch (type) {
		case 1:
		case 2:
			showOnlyPanel(this.selectPanel, this.inputPanel, this.summaryPanel);
			break;
		default:
			showOnlyPanel(this.inputPanel, this.selectPanel, this.summaryPanel);
			break;
		}
		this.popup.showAtLocation(this.anchorView, Gravity.FILL, 0, 0);
	}

	public void initPickers(View view) {
		this.hourPicker = ((NumberPicker) view.findViewById(R.id.hourpick));
		this.hourPicker.setDisplayedValues(this.hourLabels);
		// The maximum is the last label index, 23 for hours and 5 for minutes, so every value maps
		// to a label.
		this.hourPicker.setMaxValue( this.hourLabels.length - 1);
		this.hourPicker.setMinValue(0);
		this.hourPicker.setValue(8);
		this.hourPicker.getChildAt(0).setFocusableInTouchMode(false);
		this.minutePicker = ((NumberPicker) view.findViewById(R.id.minipick));
		this.minutePicker.setDisplayedValues(this.minuteLabels);
		this.minutePicker.setMaxValue(this.minuteLabels.length - 1);
		this.minutePicker.setMinValue(0);
		this.minutePicker.setValue(3);
		this.minutePicker.getChildAt(0).setFocusableInTouchMode(false);
		setPickerListeners();
	}

	/**
	 * Used for an existing record: it keeps that record's time, and the keypad then uploads right
	 * after the diastolic value instead of showing the time panel.
	 */
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
		this.isNewRecord = false;
	}

	/**
	 * The delete button is visible only while the field has text.
	 */
	public void afterTextChanged(Editable editable) {
		if (editable.toString().length() > 0) {
			this.deleteButton.setVisibility(View.VISIBLE);
			return;
		}
		this.deleteButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * value[1] is used as a tens index, so {14, 2} gives 14 hours and 20 minutes, picker positions
	 * 14 and 2, and the label 14点20分.
	 */
	public void showCurrentTime() {
		int[] value = DateUtils.currentHourAndTenMinute();
		this.selectedHour = value[0];
		this.selectedMinute = value[1] * 10;
		this.hourPicker.setValue(value[0]);
		this.minutePicker.setValue(value[1]);
		String timeString = this.selectedHour + "点" + this.selectedMinute + "分";
		this.timeText.setText(timeString);
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			cancelInput();
			break;
		// Marking as type 1 or 2 changes only recordType and shows the selection panel.
		case R.id.btn_mark_high:
			this.recordType = 1;
			showOnlyPanel(this.selectPanel, this.inputPanel, this.summaryPanel);
			break;
		case R.id.btn_mark_low:
			this.recordType = 2;
			showOnlyPanel(this.selectPanel, this.inputPanel, this.summaryPanel);
			break;
		case R.id.button_delete:
			deleteLastChar();
			break;
		// Returns to the systolic step and refills the field with the earlier systolic text, so
		// that text can be edited.
		case R.id.btn_next:
			this.titleText.setText(this.activity.getResources().getString(
					R.string.bloodpressure_select_title));
			this.nextKey.label = "下一步";
			if (this.highText != null) {
				this.valueEdit.setText(this.highText);
				this.valueEdit.setSelection(this.highText.length());
			}
			showOnlyPanel(this.selectPanel, this.inputPanel, this.summaryPanel);
			break;
		case R.id.btn_check:
			// Confirm on the summary panel: the selected hour and minute become recordTime before
			// the upload.
			setTimeOfDay(this.selectedHour, this.selectedMinute);
			uploadRecord();
			break;
		default:
			break;
		}
		
	}

	public boolean onLongClick(View v) {
		clearInput();
		// Clears the whole field; returning false leaves the long click unconsumed.
		return false;
	}

	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
