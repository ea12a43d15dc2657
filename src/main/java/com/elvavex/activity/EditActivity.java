/*
 * Edits the user's health profile (name, sex, birthday, height, weight, smoking and the sugar and
 * pressure disease flags) and posts it to the user update endpoint. onCreate binds the views
 * first, then initFromIntent either switches to skip mode or fills the form from the profile JSON
 * kept in SessionPrefs. Taps and radio changes keep the boolean fields in step with the button
 * styles. btn_complete reads those fields and the text inputs into a POST whose reply goes to
 * SaveResponseListener. Focusing the birthday field opens a date dialog capped at the end of the
 * current year.
 */
package com.elvavex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.application.MyApplication;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.UrlBuilder;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the toggle buttons, focus listener for the birthday field only, and
 * check listener for the sex group.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Defaults to male, which btn_complete sends as sex 1; a loaded sex other than 1 turns it
	 * false.
	 */
	private boolean isMale = true;
	private boolean isSmoker;
	private boolean hasSugar;
	private boolean hasPressure;
	/**
	 * Set from the "skip" extra; it decides which bottom button shows and where finishAndNavigate
	 * goes.
	 */
	private boolean fromSkip;

	private View rootView;
	private EditText nameInput;
	EditText birthdayInput;
	EditText heightInput;
	EditText weightInput;
	
	/**
	 * btn_complete sends a birthday only when birthYear is nonzero, so zero acts as "no year
	 * picked".
	 */
	int birthYear;
	int birthMonth;
	/**
	 * Milliseconds as a string, made from the server's seconds value by appending three zeros;
	 * showBirthdayPicker parses it as a long.
	 */
	String birthdayMillis;

	private Button smokeYesButton;
	private Button smokeNoButton;
	private Button sugarButton;
	private Button pressureButton;

	private RadioGroup sexGroup;
	LoadingPopup loadingDialog;
	private RequestQueue requestQueue;

	/**
	 * Created on the thread that builds the activity and shared with the LoadingPopup.
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Built once per activity and reused for every save request.
	 */
	private Response.Listener responseListener = new SaveResponseListener(this);
	private Response.ErrorListener errorListener = new NetworkErrorListener(this);


	// 遍历UI树，找到DatePicker就返回；找不到就返回null
	private DatePicker findDatePicker(ViewGroup group) {
		// Depth-first search that returns the first DatePicker found; a null group yields null.
		if (group != null) {
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					// Returns only on a hit; otherwise the loop goes on to the next sibling.
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private void initRequestQueue() {
		requestQueue = Volley.newRequestQueue(this);
	}
	
	private void setToggleStyle(Button button, boolean isActive) {
		if (isActive) {
			button.setBackgroundResource(R.drawable.bottom_long_button);
			button.setTextColor(getResources().getColor(R.color.green));
		} else {
			button.setBackgroundResource(R.drawable.edit_bottom_gray);
			button.setTextColor(getResources().getColor(R.color.darkgray));
		}
	}
	
	/**
	 * POST with no body: every field travels in the query string that btn_complete builds.
	 */
	private void sendRequest(String url) {
		StringRequest request = new StringRequest(Request.Method.POST, url,
				responseListener, errorListener);
		requestQueue.add(request);
	}
	
	private void fillForm(String name, int sex, String birthday, String height, String weight, 
			int smoke, int sugar, int pressure) {
		// org.json's getString gives the text "null" for a JSON null, so that literal means no
		// saved name.
		if (!name.equals("null")) {
			nameInput.setText(name);
			nameInput.setSelection(name.length());
		}
		// Only 1 selects the first radio button; any other value selects the second. Checking a
		// button also fires onCheckedChanged, which sets isMale again from the button id.
		if (sex == 1) {
			isMale = true;
			((RadioButton) sexGroup.getChildAt(0)).setChecked(true);
		} else {
			isMale = false;
			((RadioButton) sexGroup.getChildAt(1)).setChecked(true);
		}
		birthdayInput.setText(birthday);
		heightInput.setText(height);
		weightInput.setText(weight);
		
		// 0 means non-smoker; any other value selects smoker.
		if (smoke == 0) {
			setSmokeNo();
		} else {
			setSmokeYes();
		}
		
		// The disease flags are only switched on for 1; any other value leaves them as they were.
		if (sugar == 1) {
			hasSugar = true;
			setToggleStyle(sugarButton, true);
		}
		
		if (pressure == 1) {
			hasPressure = true;
			setToggleStyle(pressureButton, true);
		}
	}

	private void initFromIntent() {
		Intent intent = getIntent();		
		// Missing extra counts as false, so the normal edit path loads the profile.
		fromSkip = intent.getBooleanExtra("skip", false);

		if (fromSkip) {
			// 隐藏完成按钮，显示跳过按钮
			findViewById(R.id.complete).setVisibility(View.GONE);
			findViewById(R.id.skip).setVisibility(View.VISIBLE);
		} else {
			// 尝试读取用户信息
			loadProfile();
		}
	}

	private void loadProfile() {
		String info = SessionPrefs.getInfo(this);
		// An empty string means no profile was saved, and the form stays blank.
		if (!info.equals("")) {
			try {
				JSONObject json = new JSONObject(info);
				// get realname
				String realname = json.getString("realname");
				// get sex
				int sex = json.getInt("sex");
				// get birthday
			    String birthdayTimestamp = json.getString("brithday");
			    // Seconds to milliseconds by text, e.g. "1500000000" becomes "1500000000000".
			    birthdayMillis = birthdayTimestamp + "000";
				// A null birthday leaves the field empty, so the picker later opens on today
				// instead of parsing birthdayMillis.
				String birthday = birthdayTimestamp.equals("null") ? "" : DateUtils
						.timestampToYearMonth(birthdayTimestamp);
				// get height
				String heightData = json.getString("height");
				String height = "";
				if (!heightData.equals("null")) {
					float h = Float.valueOf(heightData);
					// Truncates toward zero, e.g. "172.6" shows as "172".
					height += (int) h;
				}
				// get weight
				String weightData = json.getString("weight");
				String weight = "";
				if (!weightData.equals("null")) {
					float w = Float.valueOf(weightData);
					// Always one decimal place, e.g. 65 shows as "65.0" and 70.36 as "70.4".
					DecimalFormat decimalFormat = new DecimalFormat("##0.0");
					weight = decimalFormat.format(w);
				}
				// get smoke
				int smoke = json.getInt("smoke");
				// get sugar problem
				int sugar = json.getInt("has_sugar_dis");
				// get pressure problem
				int pressure = json.getInt("has_pressure_dis");
		    
			    fillForm(realname, sex, birthday, height, weight, smoke, sugar, pressure);
			} catch (JSONException e) {
				// A missing key or a wrong type stops parsing before fillForm, so no field gets
				// filled.
				e.printStackTrace();
			}
		}
	}

	private void bindViews() {
		nameInput = (EditText) findViewById(R.id.name_edittext);
		
		birthdayInput = (EditText) findViewById(R.id.birthday);
		// Only this field uses the activity's own focus listener, so only it opens the date picker
		// on focus.
		birthdayInput.setOnFocusChangeListener(this);
		birthdayInput.setOnClickListener(this);
		
		heightInput = (EditText) findViewById(R.id.height);
		weightInput = (EditText) findViewById(R.id.weight);

		// set listeners of smoking state toggle group
		smokeYesButton = (Button) findViewById(R.id.smoke_yes);
		smokeNoButton = (Button) findViewById(R.id.smoke_no);
		smokeYesButton.setOnClickListener(this);
		smokeNoButton.setOnClickListener(this);

		// set listeners of disease toggle buttons
		sugarButton = (Button) findViewById(R.id.has_sugar_yes);
		pressureButton = (Button) findViewById(R.id.has_pressure_yes);
		sugarButton.setOnClickListener(this);
		pressureButton.setOnClickListener(this);

		// get sex radio group and set its checked change listener to this
		// activity
		sexGroup = (RadioGroup) findViewById(R.id.RadioGroup1);
		sexGroup.setOnCheckedChangeListener(this);
		
		// The popup posts through the shared uiHandler and shows its message while the save
		// request is pending.
		loadingDialog = new LoadingPopup(this, uiHandler, R.color.center_color_desk);
		loadingDialog.setMessage("正在更新");
		
		// Height and weight get their own focus listeners, so focusing them never reaches
		// onFocusChange.
		heightInput.setOnFocusChangeListener(new HeightFocusListener(this));
		
		weightInput.setOnFocusChangeListener(new WeightFocusListener(this));
	}

	/**
	 * Sets both buttons so that exactly one smoking choice looks active.
	 */
	private void setSmokeYes() {
		isSmoker = true;
		setToggleStyle(smokeYesButton, true);
		setToggleStyle(smokeNoButton, false);
	}

	private void setSmokeNo() {
		isSmoker = false;
		setToggleStyle(smokeYesButton, false);
		setToggleStyle(smokeNoButton, true);
	}

	final void focusHeightInput() {
		heightInput.requestFocus();
		// Puts the cursor after any existing text.
		heightInput.setSelection(heightInput.getText().toString().length());
	}

	private void showBirthdayPicker() {
		// 去掉软键盘，防止键盘和datepicker一起占满屏幕
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard first so it and the date dialog do not fill the screen together.
		imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

		// Treats a null Editable as empty.
		String birthdayText = birthdayInput.getText() == null ? "" : birthdayInput.getText().toString();
		Calendar calendar = Calendar.getInstance();
		
		// 如果已有生日，用保存的生日时间戳作为默认日期
		if (!birthdayText.equals("")) {
			// A non-empty field means birthdayMillis must hold a numeric string; otherwise
			// Long.valueOf throws.
			calendar.setTimeInMillis(Long.valueOf(birthdayMillis));
		}
		
		// 分别初始化出dialog，选择监听者，默认日期。
		BirthdayPickerDialog dlg = new BirthdayPickerDialog(this, this, new BirthdayDateSetListener(this),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		// 时间控件的最大值是当年的12月31日，setMaxDate 需要 API 11
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// setMaxDate needs API 11, so older devices get no upper limit.
			long maxDate = maxBirthdayMillis();
			dlg.getDatePicker().setMaxDate(maxDate);
		}
		
		// 设置对话框标题文字和对话框关闭监听器，显示对话框
		dlg.setTitle("请选择生日");
		dlg.show();
	    // The dismiss listener is attached after show(), which works because dismissal only
	    // happens later.
	    dlg.setOnDismissListener(new DialogDismissListener(this));
		
		// 隐藏日期选择器里的第三个子视图
			DatePicker dp = findDatePicker((ViewGroup) dlg.getWindow().getDecorView());
			if (dp != null) {
				// Depends on the picker's inner layout: it takes the first child, then that
				// child's first row, and hides the third view in that row if the row is a
				// ViewGroup.
				ViewGroup pickerRoot = (ViewGroup) dp.getChildAt(0);
				View spinnerRow = pickerRoot.getChildAt(0);
				if (spinnerRow instanceof ViewGroup) {
					View thirdSpinner = ((ViewGroup) spinnerRow).getChildAt(2);
					thirdSpinner.setVisibility(View.GONE);
				}
			}
	}

	final void finishAndNavigate() {
		if (this.fromSkip) {
			// In skip mode the main screen starts here; otherwise the caller gets result code 101.
			startActivity(new Intent(EditActivity.this, MainActivity.class));
		} else {
			setResult(101);
		}
		finish();
	}

	private long maxBirthdayMillis() {
		// 给时间控件最大值赋值为当年的12月31日
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so 11 is December; the current year and time of day are
		// kept.
		calendar.set(Calendar.MONTH, 11);
		calendar.set(Calendar.DAY_OF_MONTH, 31);
		return calendar.getTimeInMillis();
	}

	public void btn_back(View view) {
		finish();
	}

	public void btn_complete(View view) {
		// rootView anchors the loading popup shown while the request runs.
		loadingDialog.show(rootView);
		String rname = nameInput.getText().toString();
		String brithday = birthdayInput.getText().toString();
		String height = heightInput.getText().toString();
		String weight = weightInput.getText().toString();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", SessionPrefs.getToken(this));
		// Only the name is URL-encoded; the other values are digits, numbers or the stored token.
		param.put("realname", URLEncoder.encode(rname));
		// 1 for male and 2 for female; fillForm reads 1 as male.
		param.put("sex", "" + (isMale ? 1 : 2));
		if (!height.equals("")) {
			param.put("height", height);
		}
		if (!weight.equals("")) {
			param.put("weight", weight);
		}
		// The picked year and month become a month-start timestamp through DateUtils.
		if (!brithday.equals("") && this.birthYear != 0) {
			param.put("brithday", DateUtils.getMonthStartTimestamp(
					this.birthYear, this.birthMonth));
		}
		param.put("smoke", "" + (isSmoker ? 1 : 0));
		param.put("has_sugar_dis", "" + (hasSugar ? 1 : 0));
		param.put("has_pressure_dis", "" + (hasPressure ? 1 : 0));

		// UrlBuilder joins the params onto the endpoint as the query.
		String url = UrlBuilder.buildUrl("https://www.health-app.example/api/user/update", param);
		sendRequest(url);
	}

	public void btn_skip(View view) {
		// Skipping goes to the main screen without saving anything.
		startActivity(new Intent(EditActivity.this, MainActivity.class));
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the boy and girl ids change isMale; any other id is ignored.
		switch (checkedId) {
		case R.id.boy:
			isMale = true;
			break;
		case R.id.girl:
			isMale = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.smoke_no:
			// Restyles only when the choice actually changes.
			if (isSmoker) {
				setSmokeNo();
			}
			break;
		case R.id.smoke_yes:
			if (!isSmoker) {
				setSmokeYes();
			}
			break;
		case R.id.has_sugar_yes:
			// toggle has sugar state
			if (hasSugar) {
				hasSugar = false;
			} else {
				hasSugar = true;
			}
			// and reset style according to the new state
			setToggleStyle(sugarButton, hasSugar);
			break;
		case R.id.has_pressure_yes:
			if (hasPressure) {
				hasPressure = false;
			} else {
				hasPressure = true;
			}
			setToggleStyle(pressureButton, hasPressure);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept so the loading popup can be shown against it.
		rootView = getLayoutInflater().inflate(R.layout.activity_edit, null);
		setContentView(rootView);
		// Adds this activity to the app-wide activity list.
		MyApplication.ActivityList.add(this);
		// 初始化请求队列和视图
		initRequestQueue();
		bindViews();
		// 在视图绑定之后给视图赋值，过早赋值会导致崩溃
		initFromIntent();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only gaining focus opens the picker; losing focus does nothing.
		if (hasFocus) {
			showBirthdayPicker();
		}
	}
}
