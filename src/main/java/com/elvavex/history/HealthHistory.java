/*
 * Lists the user's health records. When a network is available it asks the server for new ones;
 * otherwise it reads the local database. Each gain of window focus while needsRefresh is set calls
 * fetchRecords, which shows a loading popup and then either loads LitePal rows directly or sends a
 * GET request whose listeners receive the reply. saveServerRecords stores a server response as
 * HealthData rows, and loadLocalRecords refills records in recordTime order for HistoryAdapter.
 * Dates equal to today or yesterday are shown as 今天 or 昨天.
 */
package com.elvavex.history;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.activity.BaseActivity;
import com.elvavex.bean.HealthData;
import com.elvavex.model.DateInfo;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.record.HealthRecord;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.UrlBuilder;
import com.elvavex.utils.NetworkUtil;
import com.elvavex.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HealthHistory extends BaseActivity{

	private ListView listView;
	private HistoryAdapter adapter;
	/**
	 * Backing list for the adapter; loadLocalRecords replaces its contents and updateArrows uses
	 * its size.
	 */
	ArrayList records = new ArrayList();
	private View emptyView;
	private DateInfo todayInfo;
	private DateInfo yesterdayInfo;
	String currentTime;
	private View loadingContainer;
	private LoadingPopup loadingDialog;
	/**
	 * Starts true so the first focus gain loads the list; a successful sync clears it.
	 */
	boolean needsRefresh = true;


	@SuppressLint("HandlerLeak")
	private Handler handler = new HistoryHandler(this);

	/**
	 * Replaces the month-day text with 今天 or 昨天 only when both the year and the month-day match,
	 * so a record on the same month-day of another year keeps its date.
	 */
	private String relabelDate(int year, String monthDay, DateInfo today, 
			DateInfo yesterday){

		if(year == today.getYear() || year == yesterday.getYear()){
			
			if (year == today.getYear() && monthDay.equals(today.getDate()))
				monthDay = "今天";
			else if (year == yesterday.getYear() && monthDay.equals(yesterday.getDate())) 
				monthDay = "昨天";
		}
		return monthDay;
	}

	private void initDates(){
		
		String createTime = DateUtils.currentTimestamp();
		todayInfo = DateUtils.getDateTimeInfo(createTime);
		// Subtracts 86400, which is one day in seconds, so the timestamp is handled as seconds.
		yesterdayInfo= DateUtils.getDateTimeInfo(String.valueOf(Long.valueOf(createTime)- 86400));
	}

	/**
	 * Hides the left arrow on the first row and the right arrow on the last row; with a single
	 * record, both arrows are hidden.
	 */
	final void updateArrows(int position, View leftArrow, View rightArrow){
		
		if(position == 0){
			leftArrow.setVisibility(View.INVISIBLE);
		}else{
			leftArrow.setVisibility(View.VISIBLE);
		}
		
		if(position == records.size() - 1){
			rightArrow.setVisibility(View.INVISIBLE);
		}else{
			rightArrow.setVisibility(View.VISIBLE);
		}
	}

	
	final void bindItem(ViewHolder h, HealthData healthData){
		
		h.timeText.setText(healthData.getTime());
		String recordDate = relabelDate(healthData.getYear(),healthData.getDate(), todayInfo, yesterdayInfo);
		h.valueText.setText(recordDate);
		h.statusText.setText(healthData.getValue());
	}


	/**
	 * Loops up to the response's total, not the array length. A missing entry or a missing field
	 * throws JSONException, which stops the loop, and rows saved before that point stay saved.
	 * Each entry is read as a string and then parsed again.
	 */
	final void saveServerRecords(String response){
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			int total = jsonObject.getInt("total");
			String list = jsonObject.getString("list");
			JSONArray recordArray = new JSONArray(list);
			for (int i = 0; i < total; i++) {
				String jsonString = recordArray.getString(i);
				JSONObject recordObject = new JSONObject(jsonString);
				int id = recordObject.getInt("id");
				int type = recordObject.getInt("type");
				int sub_type = recordObject.getInt("sub_type");
				String record_time = recordObject.getString("record_time");
				String value = recordObject.getString("value");
				HealthData data = new HealthData(id, type, sub_type, record_time, value);
				data.save();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	final void loadLocalRecords(){
		
		// Reads every stored row, oldest first. It then shows the empty view when there are none
		// and closes the loading popup.
		List list = DataSupport.order("recordTime asc").find(HealthData.class);
		records.clear();
		records.addAll(list);
		adapter.notifyDataSetChanged();
		if(records.size() > 0){
			emptyView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	private void fetchRecords(){

		loadingDialog.showAsDropDown(loadingContainer);
		if(!NetworkUtil.isNetworkAvailable(this)){
			
			loadLocalRecords();
		}else{
			
			// start_time comes from PrefsHelper.nextStamp and end_time is the current time, which
			// is also kept in currentTime; the size parameter is set to 1000000.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SessionPrefs.getToken(this));
			String lastStamp = PrefsHelper.nextStamp(this);
			params.put("start_time", lastStamp);
			currentTime = DateUtils.currentTimestamp();
			params.put("end_time",currentTime);
			params.put("size", "1000000");
			String url = UrlBuilder.buildUrl("https://www.health-app.example/api/record/get/healthRecord", params);
			// A new request queue is built for every fetch.
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			HistoryResponseListener historyResponseListener = new HistoryResponseListener(this);
			HistoryErrorListener historyErrorListener = new HistoryErrorListener(this);
			requestQueue.add(new StringRequest(url, historyResponseListener, historyErrorListener));
		}

	}


	private void initViews() {

		loadingContainer = findViewById(R.id.sensorListView);
		// loadingDialog must exist before fetchRecords runs, because fetchRecords shows it first.
		loadingDialog = new LoadingPopup(this, handler, R.color.selected_title_cor);
		listView = (ListView) findViewById(R.id.myListView);

		listView.setDividerHeight(0);
		adapter = new HistoryAdapter(this);

		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.emptyView);
	}
	
	private void dismissLoading() {
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	

	public void back(View v){
		finish();
	}

	public void btn_skip(View v){

		startActivityForResult(new Intent(this, HealthRecord.class), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 marks the list for reload on the next focus gain; any other result,
		// including a cancel, turns reloading off.
		if(resultCode == 100){
			needsRefresh = true;
		}else{
			needsRefresh = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_list);
		
		initDates();
		initViews();
	}


	@Override
	protected void onDestroy() {
		dismissLoading();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus returns after the record screen closes, and onActivityResult has run before then,
		// so the value it set decides whether this reloads.
		if (hasFocus && needsRefresh) {
			fetchRecords();
		}
	}

}
