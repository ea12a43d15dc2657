/*
 * Shows a user's blood pressure history either as a list or as a line chart over a period of 7, 31
 * or 121 days. Each time the window gains focus while loadOnFocus is set, requestIfOnline either
 * posts a record request to the server or, when offline, calls loadData. loadData starts
 * LoadRecordsTask in list mode or RefreshTask in chart mode. Chart data is built in steps that
 * share fields: buildDateKeys fills dateKeys and xLabels, loadDataSeries turns each date's stored
 * rows into a morning point and a random point, and refreshChart draws the series picked by
 * shownType. Buttons, popups and paging change periodDays, pageOffset, shownType and showingList
 * before a reload.
 */
package com.elvavex.history;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.activity.BaseActivity;
import com.elvavex.adapter.RecordAdapter;
import com.elvavex.application.MyApplication;
import com.elvavex.bean.BloodPressure;
import com.elvavex.model.Point;
import com.elvavex.myview.DoubleLine;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.myview.SwitchListener;
import com.elvavex.myview.SwitchView;
import com.elvavex.record.BloodPressurePopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.ToastHelper;
import com.elvavex.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 血压记录（最近7天/最近一个月/最近4个月）
 * 
 * 
 */
public class BloodPressureHistory extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created only in requestIfOnline when a network is available; requestRecords runs only after
	 * that.
	 */
	private RequestQueue requestQueue;
	
	/** 随列表或图表模式显示或隐藏的布局 */
	private View modeContainer;
	/** 显示选择*/
	private TextView modeLabel,oneWeekTab,oneMonthTab,fourMonthTab;
	/** 索引值Tab*/
	private String weekLabel,monthLabel,fourMonthLabel;
	/** 显示选择的ImageView*/
	ImageView modeIcon;
	/**
	 * periodPopup lists the three periods; modePopup fills the screen and offers the chart option
	 * (type_one) and the list option (type_two).
	 */
	PopupWindow periodPopup, modePopup;
	private View chartOption,listOption;
	ListView listView;
	RecordAdapter adapter;
	BloodPressurePopup recordDialog;
	/**
	 * currentStamp is the time of the current server request and savedStamp is the stored
	 * pressure_stamp, or "0" when none was saved; both are set only in requestIfOnline.
	 */
	String currentStamp, savedStamp;
	LoadingPopup loadingDialog;
	private View rootView, listContainer;
	private Button viceStateBtn, primaryStateBtn, periodButton;
	private SwitchView modeSwitch;
	DoubleLine chart;
	
	/**清晨血压(type 2)每日值*/
	private ArrayList morningSeries = new ArrayList();
	/**随机血压(type 1)每日值*/
	private ArrayList randomSeries = new ArrayList();
	/**高低压区间值*/
	private ArrayList visibleSeries = new ArrayList();
	/**时间顺序(标志)*/
	private ArrayList xLabels = new ArrayList();
	/**日期顺序*/
	private ArrayList dateKeys = new ArrayList();
	/**The date string of the current day*/
	private String todayDate;
	
	@SuppressLint("HandlerLeak")
	private Handler chartHandler = new BloodPressureHandler(this);

	// 处理传递 周/月
	/** 周期时间 */
	private int periodDays = 7;
	/** 显示清晨(2) or 随机(1)血压 */
	private int shownType = 2;

	/**
	 * Number of whole periods back from today that the chart covers: 0 ends at today, and 1 ends
	 * periodDays days earlier. Only nextPage, previousPage and selectPeriod change it.
	 */
	private int pageOffset = 0;
	
	/**
	 * Kept so that startLoad can cancel a running list load before it starts another.
	 */
	private LoadRecordsTask loadTask;
	
	/**
	 * While true, every gain of window focus calls requestIfOnline, not only the first one.
	 */
	boolean loadOnFocus = true;
	

	/**
	 * Kept so that startFetch can cancel a running refresh before it starts another.
	 */
	private RefreshTask fetchTask;

	
	
	/** 指向临界点--锚点 */
	private View anchorView;
	
	/** 周/月/四个月 三个标记位的顺序 */
	private ArrayList periodValues = new ArrayList();

	private SwitchListener switchListener = new BloodPressurePageSwitchListener(this);

	private Response.Listener responseListener = new BloodPressureListener(this);

	private Response.ErrorListener errorListener = new BloodPressureErrorListener(this);

	/**
	 * True for list mode and false for chart mode; initViews reads it to choose the first title.
	 */
	private boolean showingList = true;

	/**
	 * Builds both popups once from onCreate. onClick and selectPeriod use the popups, tab views
	 * and labels set here, so this must run before any period or mode tap. It starts with the
	 * week-first order 7, 31, 121.
	 */
	private void initPopups() {

		// 血压历史弹窗的锚点
		anchorView = findViewById(R.id.periodAnchor);

		// Below is to PopUpWindow //
		// Click to show PopUpWindow for History
		View periodView = getLayoutInflater().inflate(
				R.layout.pop_up_list, null);
		periodPopup = new PopupWindow(periodView);
		periodPopup.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
		// A style of 0 turns off the show and dismiss animation.
		periodPopup.setAnimationStyle(0);
		periodPopup.getContentView().setOnTouchListener(
				new BloodPressurePopupTouchListener(this));
		oneWeekTab = (TextView) periodView.findViewById(R.id.oneWeek);
		oneMonthTab = (TextView) periodView.findViewById(R.id.oneMonth);
		fourMonthTab = (TextView) periodView.findViewById(R.id.fourMonth);
		oneWeekTab.setOnClickListener(this);
		oneMonthTab.setOnClickListener(this);
		fourMonthTab.setOnClickListener(this);
		weekLabel = getResources().getString(
				R.string.blood_press_one_week);
		monthLabel = getResources().getString(
				R.string.blood_press_one_month);
		fourMonthLabel = getResources().getString(
				R.string.blood_press_four_month);
		setPeriodOrder(7, 31, 121);

		// Click to show PopUpWindow for list or chart mode
		View modeView = getLayoutInflater().inflate(
				R.layout.blood_pressure_hint,
				null);
		modePopup = new PopupWindow(modeView);
		modePopup.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
		modePopup.getContentView().setOnTouchListener(
				new BloodPressureHintTouchListener(this));
		chartOption = modeView.findViewById(R.id.type_one);
		listOption = modeView.findViewById(R.id.type_two);
		chartOption.setOnClickListener(this);
		listOption.setOnClickListener(this);


	}

	/**
	 * Index 0 holds the current period, which is reached through the oneWeek view; indices 1 and 2
	 * hold the periods that the oneMonth and fourMonth views switch to. For example, after
	 * selectPeriod(31) the order is 31, 7, 121.
	 */
	private void setPeriodOrder(int periodA, int periodB, int periodC) {
		periodValues.clear();
		periodValues.add(periodA);
		periodValues.add(periodB);
		periodValues.add(periodC);

	}

	/**
	 * Marks one of the two type buttons as chosen and gives the other one the plain title style.
	 */
	private void highlightTab(Button active, Button inactive) {
		active.setTextColor(getResources().getColor(R.color.selected_title_cor));
		active.setBackgroundResource(R.drawable.title_txt_select);
		inactive.setTextColor(getResources().getColor(R.color.view_history_title_cor));
		inactive.setBackgroundResource(R.drawable.title_txt);
	}

	/**
	 * Writes the week, month and four-month labels into the views passed, in that order, so the
	 * caller decides which view shows which label.
	 */
	private void setPeriodLabels(TextView tabA, TextView tabB, TextView tabC) {
		tabA.setText(weekLabel);
		tabB.setText(monthLabel);
		tabC.setText(fourMonthLabel);
	}

	/**
	 * Pushes one whole series to the chart and leaves the x labels and the point count unchanged;
	 * refreshChart is the method that sets those.
	 */
	private void updateChart(ArrayList series) {

		chart.setData(series);
		chart.refresh();
	}

	/**
	 * Averages each type's readings for one day. Type 1 goes to index 1 and type 2 to index 0;
	 * loadDataSeries puts index 0 into morningSeries and index 1 into randomSeries, so this order must
	 * stay. Other types are ignored. The float mean is cut to int, so highs of 121 and 124 give
	 * 122.
	 */
	private Point[] averageReadings(List readings) {

		int itemsPerCategoryOne = 0;
		int itemsPerCategoryTwo = 0;
		float categoryOneHigh = 0, categoryOneLow = 0, categoryTwoHigh = 0, categoryTwoLow = 0;

		BloodPressure pressure;
		for (int i = 0; i < readings.size(); ++i) {
			pressure = (BloodPressure) readings.get(i);
			switch (pressure.getType()) {

			case 1:
				++itemsPerCategoryOne;
				categoryOneHigh = categoryOneHigh + pressure.getHigh_value();
				categoryOneLow = categoryOneLow + pressure.getLow_value();
				break;
			case 2:
				++itemsPerCategoryTwo;
				categoryTwoHigh = categoryTwoHigh + pressure.getHigh_value();
				categoryTwoLow = categoryTwoLow + pressure.getLow_value();
				break;
			}
		}

		// A type with no readings keeps its zero sums, so that day plots as (0, 0) for it and no
		// division by zero happens.
		if (itemsPerCategoryTwo != 0) {
			categoryTwoHigh /= itemsPerCategoryTwo;
			categoryTwoLow /= itemsPerCategoryTwo;
		}

		if (itemsPerCategoryOne != 0) {
			categoryOneHigh /= itemsPerCategoryOne;
			categoryOneLow /= itemsPerCategoryOne;
		}

		return new Point[] { new Point((int) categoryTwoHigh, (int) categoryTwoLow),
				new Point((int) categoryOneHigh, (int) categoryOneLow) };
	}

	/**
	 * Each call builds a new request queue and reads the stored stamp, and requestRecords needs
	 * both. When offline, loadData reads the local database instead.
	 */
	private void requestIfOnline() {

		if (NetworkUtil.isNetworkAvailable(this)) {
			requestQueue = Volley.newRequestQueue(this);
			savedStamp = getSharedPreferences("data", MODE_PRIVATE).getString(
					"pressure_stamp", "0");
			currentStamp = DateUtils.currentTimestamp();
			requestRecords();

		} else {
			loadData();
		}

	}

	/** 取出各类型的第一条记录值 */
	private Point[] firstReadings(List readings) {

		// Takes the first reading of each type in list order. loadDataSeries passes today's rows
		// sorted by pid descending, so this is the row with the highest pid. A type with no
		// reading stays (0, 0), and the array uses the same index order as averageReadings.
		boolean typeOneFirst = true;
		boolean typeTwoFirst = true;
		float categoryOneHigh = 0, categoryOneLow = 0, categoryTwoHigh = 0, categoryTwoLow = 0;
		BloodPressure pressure;

		for (int i = 0; i < readings.size(); ++i) {

			pressure = (BloodPressure) readings.get(i);
			switch (pressure.getType()) {

			case 1:
				if (typeOneFirst) {
					typeOneFirst = false;
					categoryOneHigh = pressure.getHigh_value();
					categoryOneLow = pressure.getLow_value();
				}
				break;
			case 2:
				if (typeTwoFirst) {
					typeTwoFirst = false;
					categoryTwoHigh = pressure.getHigh_value();
					categoryTwoLow = pressure.getLow_value();
				}
				break;
			}
			// Stops scanning once both types have been found.
			if (typeTwoFirst == false && typeOneFirst == false) {
				break;
			}
		}

		return new Point[] {
				new Point((int) categoryTwoHigh, (int) categoryTwoLow),
				new Point((int) categoryOneHigh, (int) categoryOneLow) };
	}

	/**
	 * Public, with a View parameter, which is the form used by an onClick set in a layout. It
	 * opens the mode popup below modeLabel, raised by 20 pixels.
	 */
	public void btnSwitch(View view) {
		modeIcon.setImageResource(R.drawable.share_switch_open);
		// The highlighted option mirrors showingList: listOption for true, chartOption for false.
		if (showingList) {
			listOption.setSelected(true);
			chartOption.setSelected(false);
		} else {
			listOption.setSelected(false);
			chartOption.setSelected(true);
		}
		modePopup.setFocusable(true);
		modePopup.showAsDropDown(modeLabel, 0, -20);
	}

	@Override
	public void onClick(View clickedView) {

		switch (clickedView.getId()) {
		case R.id.btn_back:
			finish();
			return;
		case R.id.right_btn:
			// A new record popup is created on every tap and is given chartHandler.
			recordDialog = new BloodPressurePopup(this, rootView, chartHandler);
			recordDialog.showForType(0);
			return;

			// 显示清晨血压
		case R.id.viceStateBtn:
			// shownType is kept so a later refreshChart shows the same series.
			shownType = 2;
			highlightTab(viceStateBtn, primaryStateBtn);
			updateChart(morningSeries);
			return;

			// 显示随机血压
		case R.id.primaryStateBtn:
			shownType = 1;
			highlightTab(primaryStateBtn, viceStateBtn);
			updateChart(randomSeries);
			return;

			// 显示 “周/月/三个月” 点击之后的标题排序
		case R.id.periodButton:
			// Parameters in showAsDropDown,位置偏移值;
			// SetFocusalbe 获得焦点
			periodPopup.setFocusable(true);
			periodPopup.showAsDropDown(anchorView, -1, -2);
			return;

		// The oneWeek view always holds the current period (periodValues index 0), so tapping it
		// only closes the popup and nothing reloads.
		case R.id.oneWeek:
			periodPopup.dismiss();
			return;

		case R.id.oneMonth:
			// Example: while the week is shown the order is 7, 31, 121, so this tab picks 31.
			// After that the order becomes 31, 7, 121, and the same view then picks 7, the week.
			selectPeriod((Integer) periodValues.get(1));
			return;

		case R.id.fourMonth:
			selectPeriod((Integer) periodValues.get(2));
			return;

		case R.id.type_one:
			// 确定 更新数据
			modePopup.dismiss();
			modeIcon.setImageResource(R.drawable.share_switch_bg);
			// Reloads only when the mode actually changes; tapping the current option just
			// closes the popup.
			if (showingList) {
				showingList = false;
				modeContainer.setVisibility(View.GONE);
				modeLabel.setText(getResources().getText(
						R.string.BLONOTH));
				// Chart mode reloads through RefreshTask, and list mode (below) reloads through
				// LoadRecordsTask.
				showLoading();
				startFetch();
			}
			return;

		case R.id.type_two:
			modePopup.dismiss();
			modeIcon.setImageResource(R.drawable.share_switch_bg);
			if (!showingList) {
				showingList = true;
				modeContainer.setVisibility(View.VISIBLE);
				modeLabel.setText(getResources().getText(
						R.string.BLOTH));
				showLoading();
				startLoad();
			}
			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.blood_pressure_list,
				null);
		setContentView(rootView);
		MyApplication.ActivityList.add(this);
		
		// initViews creates loadingDialog and the views that later loading needs. Data is loaded
		// from onWindowFocusChanged, not here.
		initViews();
		initPopups();
	}
	
	/*
	 * The ui initalization
	 */
	private void initViews(){
		
		modeContainer = this.findViewById(R.id.modeContainer);
		modeLabel = (TextView) this.findViewById(R.id.modeLabel);
		modeIcon = (ImageView) findViewById(R.id.modeIcon);
		listView = (ListView) findViewById(R.id.listView);
		listContainer = this.findViewById(R.id.listContainer);

		this.findViewById(R.id.btn_back).setOnClickListener(this);
		this.findViewById(R.id.right_btn).setOnClickListener(this);

		viceStateBtn = (Button) this.findViewById(R.id.viceStateBtn);
		viceStateBtn.setOnClickListener(this);
		primaryStateBtn = (Button) this.findViewById(R.id.primaryStateBtn);
		primaryStateBtn.setOnClickListener(this);
		periodButton = (Button) this.findViewById(R.id.periodButton);
		periodButton.setOnClickListener(this);

		chart = (DoubleLine) findViewById(R.id.lineChart);

		loadingDialog = new LoadingPopup(this, chartHandler, R.color.selected_title_cor);

		modeSwitch = (SwitchView) findViewById(R.id.bloodPressSwitch);
		modeSwitch.setOnSwitchListener(switchListener);

		// Show the title for the current mode.
		if (showingList) {
			modeContainer.setVisibility(View.VISIBLE);
			modeLabel.setText(getResources().getText(
					R.string.BLOTH));
		} else {
			modeContainer.setVisibility(View.GONE);
			modeLabel.setText(getResources().getText(
					R.string.BLONOTH));
		}
	}
	
	/**
	 * Moves one period further into the past and reloads through startFetch.
	 */
	final void nextPage() {
		pageOffset = (pageOffset + 1);
		startFetch();
	}

	final void previousPage() {
		// At offset 0 the newest period is already shown, so only a toast appears and nothing
		// reloads.
		if (0 == pageOffset) {
			ToastHelper.getInstance().showToast("已是最新数据！");
		} else {
			pageOffset = (pageOffset - 1);
			startFetch();
		}
	}

	/**
	 * Requests cancellation of any earlier RefreshTask and then starts a new instance; an
	 * AsyncTask can run only once, so a new one is needed for each fetch.
	 */
	private void startFetch() {

		if (fetchTask!= null) {
			fetchTask.cancel(true);
		}
		fetchTask= new RefreshTask(this);
		fetchTask.execute();
	}

	/**
	 * Sets the color and shows the loading popup over the list container; requestRecords shows the
	 * popup without setting the color.
	 */
	private void showLoading() {
		loadingDialog.setBackgroundColor(R.color.center_color_desk);
		loadingDialog.showAsDropDown(listContainer);
	}

	@Override
	protected void onDestroy() {
		// The loading popup is closed before the activity is torn down.
		dismissLoading();
		super.onDestroy();
	}

	private void dismissLoading() {
		
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Loads data for the selected mode
	 */
	final void loadData() {
		
		if(showingList){
			
			startLoad();
		}else{
			
			startFetch();
		}
	}

	/**
	 * Requests cancellation of any earlier list load and then starts a new LoadRecordsTask
	 * instance.
	 */
	private void startLoad() {

		if (loadTask != null) {
			loadTask.cancel(true);
		}

		loadTask = new LoadRecordsTask( this);
		loadTask.execute();

	}

	
	/**
	 * Only 7, 31 and 121 relabel the button and reorder the tabs. Any other value still becomes
	 * periodDays and still triggers a reload. Paging restarts at the newest period.
	 */
	public void selectPeriod(int time) {

		periodPopup.dismiss();
		periodDays = time;

		switch (time) {
		case 7:
			periodButton.setText(weekLabel);
			setPeriodLabels(oneWeekTab, oneMonthTab, fourMonthTab);
			setPeriodOrder(7, 31, 121);
			break;

		case 31:
			periodButton.setText(monthLabel);
			setPeriodLabels(oneMonthTab, oneWeekTab, fourMonthTab);
			setPeriodOrder(31, 7, 121);
			break;

		case 121:
			periodButton.setText(fourMonthLabel);
			setPeriodLabels(oneMonthTab, fourMonthTab, oneWeekTab);
			setPeriodOrder(121, 7, 31);
			break;
		}
		
		showLoading();
		// 偏移值归零
		pageOffset = 0;
		startFetch();
	}

	

	// Load the latest blood pressure data from server.
	private void requestRecords() {
		// Needs loadingDialog from initViews and the requestQueue made in requestIfOnline.
		loadingDialog.showAsDropDown(listContainer);
		HistoryRequest request = new HistoryRequest(this, 
				Request.Method.POST,
				"https://www.health-app.example/api/record/get/bloodPressure",
				responseListener, errorListener);
		requestQueue.add(request);
	}

	/**
	 * Stores the start of the day of currentStamp, not the exact time. currentStamp must already
	 * be set by requestIfOnline.
	 */
	final void saveStamp() {
		SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE)
				.edit();
		editor.putString("pressure_stamp",
				DateUtils.getDayStartTimestamp(currentStamp));
		editor.commit();
	}

	/**
	 * 设置当前周期内每天的x轴标签(xLabels)以及为后面作切换准备的日期列表(dateKeys)
	 */
	final void buildDateKeys() {
		
		// Both lists are rebuilt on every call. todayDate is set here so that loadDataSeries can
		// compare dates against it.
		xLabels.clear();
		dateKeys.clear();
		
		String today = DateUtils.currentTimestamp();
		todayDate = DateUtils.timestampToDate(today);		//今天的时间字符串

		// Starts at the newest day of the page. With periodDays 7 and pageOffset 1 this is 7 days
		// before today, and the loop then steps back six more days.
		String nowTime = DateUtils.daysAgoTimestamp(today, pageOffset	* periodDays);
		for (int i = 0; i < periodDays; i++) {
			
			if (i != 0) {
				nowTime = DateUtils.getPreviousDayTimestamp(nowTime);
			}
			String beforeTime = DateUtils.timestampToMonthDay(nowTime);
			String dateString = DateUtils.timestampToDate(nowTime);
			// Inserting at index 0 keeps both lists oldest first. With offset 0 and a week, the
			// keys run from six days ago to today.
			xLabels.add(0, beforeTime);
			dateKeys.add(0, dateString);
		}
	}

	/** 从数据库中去在界面中的所有数据 */
	final void loadDataSeries() {
		
		morningSeries.clear();
		randomSeries.clear();
		Point[] points;
		for (int i = 0; i < dateKeys.size(); i++) {
			
			// Today uses the first row of each type in pid-descending order; every other date uses
			// the mean of all its rows.
			if(((String) dateKeys.get(i)).equals(todayDate)){
				
				points = firstReadings(DataSupport
						.where("date=?", (String) dateKeys.get(i)).order("pid desc")
						.find(BloodPressure.class));
			}else{
				
				points = averageReadings(DataSupport
						.where("date=?", (String) dateKeys.get(i))
						.find(BloodPressure.class));
			}
			// Every date adds one point to both series, including (0, 0) for days with no
			// readings, so both series stay the same length as xLabels.
			morningSeries.add(points[0]);
			randomSeries.add(points[1]);
		}
	}

	/**
	 * 根据shownType改变动态改高低值
	 */
	final void refreshChart() {
		
		// A shownType other than 1 or 2 leaves the visible series empty.
		visibleSeries.clear();
		switch (shownType) {
		case 1:
			visibleSeries.addAll(randomSeries);
			break;
		case 2:
			visibleSeries.addAll(morningSeries);
			break;
		}
		// The point count and labels come from the current period, so buildDateKeys and
		// loadDataSeries must already have run with the same periodDays.
		chart.setNumberOfX(periodDays);
		chart.setData(visibleSeries);
		chart.setXTick(xLabels);
		chart.refresh();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && loadOnFocus) {
			requestIfOnline();
		}
	}
}
