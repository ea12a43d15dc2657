/*
 * Settings screen whose four reminder toggles mirror boolean entries in the "settings"
 * preferences, each on by default; changing a toggle writes its own key at once. Its rows go back,
 * reset the app, run an update check with a false flag (the home screen passes true) and open
 * feedback, and a text view shows the app's version name.
 */
package com.elvavex.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvavex.R;
import com.elvavex.application.MyApplication;
import com.elvavex.util.AppReset;
import com.elvavex.util.AppVersionHelper;
import com.elvavex.util.PhoneUtil;
import com.elvavex.util.UpdateChecker;

public class SettingsActivity extends BaseActivity
		implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	
	//记录开关的状态
	private SharedPreferences settingPfs;

	private ToggleButton glucose_remind,pressure_remind,medicine_remind,other_remind;
	
	
	
	
	private void init_switchs(){
		// settingPfs is assigned before any setChecked. Because the listeners are already
		// attached, a restored state that differs from the layout's default fires
		// onCheckedChanged, which writes the same value back and needs settingPfs to be non-null.
		settingPfs=getSharedPreferences("settings", MODE_PRIVATE);
		boolean is_glucose=settingPfs.getBoolean("glucose_remind", true);
		boolean is_pressure=settingPfs.getBoolean("pressure_remind", true);
		boolean is_medicine=settingPfs.getBoolean("medicine_remind", true);
		boolean is_other=settingPfs.getBoolean("other_remind", true);
		
		glucose_remind.setChecked(is_glucose);
		pressure_remind.setChecked(is_pressure);
		medicine_remind.setChecked(is_medicine);
		other_remind.setChecked(is_other);
		
	}
	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	private void saveSwitchStatus(String key,boolean is_on){
		SharedPreferences.Editor editor=settingPfs.edit();
		editor.putBoolean(key, is_on);
		editor.commit();
	}
	private void initViews() {
		findViewById(R.id.tv_back_setting).setOnClickListener(this);
		findViewById(R.id.ll_setting_version).setOnClickListener(this);
		findViewById(R.id.ll_setting_reset).setOnClickListener(this);
		findViewById(R.id.ll_setting_feedback).setOnClickListener(this);
		
		glucose_remind= (ToggleButton) findViewById(R.id.tb_glucose_remind);
		pressure_remind= (ToggleButton) findViewById(R.id.tb_pressure_remind);
		medicine_remind= (ToggleButton) findViewById(R.id.tb_medicine_remind);
		other_remind= (ToggleButton) findViewById(R.id.tb_other_remind);
		
		glucose_remind.setOnCheckedChangeListener(this);
		pressure_remind.setOnCheckedChangeListener(this);
		medicine_remind.setOnCheckedChangeListener(this);
		other_remind.setOnCheckedChangeListener(this);
		showVersion();
	}
	
	private void showVersion() {
		TextView tv = (TextView) findViewById(R.id.tv_now_version_code);
		tv.setText("当前版本:" + AppVersionHelper.getVersionName(this));
	}
	
	public void btnPhone(View v) {
		// Passes the resource id of the phone number string, not the number text, to PhoneUtil.
		PhoneUtil.callPhone(SettingsActivity.this, R.string.phone_number);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle id maps to the key that init_switchs reads, so renaming a key in one place
		// means changing it in both.
		switch (buttonView.getId()) {
		case R.id.tb_glucose_remind:
			saveSwitchStatus("glucose_remind", isChecked);
			break;
		case R.id.tb_pressure_remind:
			saveSwitchStatus("pressure_remind", isChecked);
			break;
		case R.id.tb_medicine_remind:
			saveSwitchStatus("medicine_remind", isChecked);
			break;
		case R.id.tb_other_remind:
			saveSwitchStatus("other_remind", isChecked);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_setting:
			finish();
			break;
		case R.id.ll_setting_reset:
			AppReset.resetApp(this);
			break;
		case R.id.ll_setting_version:
			UpdateChecker.getInstance().checkUpdate(
					this, "http://www.health-remind.example/api/system/update", false);
			break;
		case R.id.ll_setting_feedback:
			FeedbackActivity.start(this);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		MyApplication.ActivityList.add(this);
		
		initViews();
		// Must come after initViews, which looks up the toggles that this call sets.
		init_switchs();
	}
	
}
