/*
 * Shows the user's blood glucose history, either as a record list or as a line chart of type 2
 * readings (fastingValues) and type 3 readings (postMealValues), over a window of 7, 31 or 121
 * days that can be paged back in time. On first window focus it posts a Volley request for records
 * when a network is available; otherwise it starts BloodGlucoseLoadTask or BloodGlucoseRefreshTask
 * directly through reloadCurrent. A chart page is built by loadDates, then buildDailyData, then
 * refreshChart, because each step reads the lists the step before it filled. Tab, range and mode
 * clicks all go through onClick, which changes shownType, rangeDays or showingList and restarts
 * the matching task.
 */
package com.elvavex.history;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elvavex.bean.BloodGlucose;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.myview.SingleLine;
import com.elvavex.myview.SwitchListener;
import com.elvavex.myview.SwitchView;
import com.elvavex.record.BloodSugarPopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.Logger;
import com.elvavex.util.ToastHelper;
import com.elvavex.utils.NetworkUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class BloodGlucoseHistory extends BaseActivity implements View.OnClickListener {
    /**
     * Display texts for the three ranges, read once in initPopups; setRangeLabels moves them
     * between the popup rows.
     */
    private String label7;
    private String label31;
    private String label121;

    /**
     * Only the most recently started task of each kind is kept, so starting a new one can cancel
     * the previous one.
     */
    private BloodGlucoseLoadTask dataLoadTask;
    private BloodGlucoseRefreshTask reloadTask;

    LoadingPopup loadingIndicator;
    private View rootView;

    /**
     * UI组件
     */
    private View modeContainer;
    private SwitchView modeSwitch;
    private TextView modeLabel;
    ImageView modeIcon;
    private Button fastingTab;
    private Button postMealTab;
    private Button btnRange;
    private TextView tvRange7;
    private TextView tvRange31;
    private TextView tvRange121;
    SingleLine glucoseChart;

    private View loadingView;

    /**
     * popup组件
     */
    private View chartOption;
    private View listOption;
    private String currentDate;
    PopupWindow modePopup;
    PopupWindow rangePopup;
    ListView recordList;
    RecordAdapter recordAdapter;
    BloodSugarPopup recordPopup;
    private View rangeAnchor;

    // 请求队列
    private RequestQueue requestQueue;

    /**
     * Passed to LoadingPopup and to each BloodSugarPopup as their handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new BloodGlucoseHandler(this);

    /**
     * Per-day values for the shown window, one entry per element of dates at the same index,
     * rounded to one decimal by buildDailyData; a day with no reading of a type holds 0.
     */
    private ArrayList fastingValues = new ArrayList<>();
    private ArrayList postMealValues = new ArrayList<>();

    /**
     * Chart series selector: 2 draws fastingValues and 3 draws postMealValues; the two tab buttons
     * set it.
     */
    private int shownType = 2;

    /**
     * Number of whole windows back from today. 0 is the newest page; nextPage and previousPage
     * move it by one, and selectRange resets it.
     */
    private int pageOffset = 0;
    /**
     * glucoseStamp is the value saveStamp stored on an earlier run ("0" when there is none), and
     * currentStamp is the time this load started; loadData sets both just before requestRecords.
     */
    String glucoseStamp;
    String currentStamp;
    // 历史长度,1周/1个月/3个月
    private int rangeDays = 7;
    /**
     * chartData is the list handed to the chart and is refilled from one series on each
     * refreshChart; loadDates fills xTicks and dates together, oldest day first.
     */
    private ArrayList chartData = new ArrayList<>();
    private ArrayList xTicks = new ArrayList<>();
    private ArrayList dates = new ArrayList<>();

    boolean firstLoad = true;

    private Response.Listener responseListener = new BloodGlucoseListener(this);
    private Response.ErrorListener errorListener = new BloodGlucoseErrorListener(this);
    /**
     * Range in days behind each row of the range popup: index 0 is the current range, and indexes
     * 1 and 2 are what the oneMonth and fourMonth rows select.
     */
    private ArrayList rangeValues = new ArrayList<>();
    private SwitchListener switchListener = new BloodGlucosePageSwitchListener(this);

    /**
     * True while the record list mode is active; reloadCurrent and the mode popup branch on it.
     */
    private boolean showingList = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // rootView is kept because each BloodSugarPopup is created with it.
        rootView = getLayoutInflater().inflate(R.layout.blood_glucose_list, null);
        setContentView(rootView);
        MyApplication.ActivityList.add(this);
        // Both setup steps run here, before onWindowFocusChanged can start a load that uses
        // loadingIndicator, loadingView and the popups.
        initViews();
        initPopups();
    }

    private void initViews() {
        modeContainer = findViewById(R.id.modeContainer);
        modeLabel = (TextView) findViewById(R.id.modeLabel);
        modeIcon = (ImageView) findViewById(R.id.modeIcon);
        recordList = (ListView) findViewById(R.id.listView);

        loadingView = findViewById(R.id.listContainer);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.right_btn).setOnClickListener(this);
        fastingTab = (Button) findViewById(R.id.viceStateBtn);
        fastingTab.setOnClickListener(this);
        postMealTab = (Button) findViewById(R.id.primaryStateBtn);
        postMealTab.setOnClickListener(this);
        btnRange = (Button) findViewById(R.id.periodButton);
        btnRange.setOnClickListener(this);
        glucoseChart = (SingleLine) findViewById(R.id.lineChart);
        // Shown below loadingView while a request or task runs; onDestroy dismisses it if it is
        // still up.
        loadingIndicator = new LoadingPopup(this, handler, R.color.selected_title_cor);
        modeSwitch = (SwitchView) findViewById(R.id.bloodPressSwitch);
        modeSwitch.setOnSwitchListener(switchListener);
        // showingList starts true, so the record list is visible until the user switches mode.
        if (showingList) {
            modeContainer.setVisibility(View.VISIBLE);
            modeLabel.setText(getResources().getText(R.string.BLOTH));
        } else {
            modeContainer.setVisibility(View.GONE);
            modeLabel.setText(getResources().getText(R.string.BLONOTH));
        }
    }


    private void initPopups() {
        rangeAnchor = findViewById(R.id.periodAnchor);
        View rangeContent = getLayoutInflater().inflate(R.layout.pop_up_list, null);
        rangePopup = new PopupWindow(rangeContent);
        rangePopup.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 0 turns off the popup's show and hide animation.
        rangePopup.setAnimationStyle(0);
        rangePopup.getContentView().setOnTouchListener(new BloodGlucosePopupTouchListener(this));
        tvRange7 = (TextView) rangeContent.findViewById(R.id.oneWeek);
        tvRange31 = (TextView) rangeContent.findViewById(R.id.oneMonth);
        tvRange121 = (TextView) rangeContent.findViewById(R.id.fourMonth);
        tvRange7.setOnClickListener(this);
        tvRange31.setOnClickListener(this);
        tvRange121.setOnClickListener(this);
        label7 = getResources().getString(R.string.blood_press_one_week);
        label31 = getResources().getString(R.string.blood_press_one_month);
        label121 = getResources().getString(R.string.blood_press_four_month);
        // Matches the initial rangeDays of 7: row 0 is the current range, so clicking it only
        // dismisses the popup.
        setRangeValues(7,31,121);

        View hintLayout = getLayoutInflater().inflate(R.layout.blood_pressure_hint, null);
        modePopup = new PopupWindow(hintLayout);
        modePopup.setWindowLayoutMode(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        modePopup.getContentView().setOnTouchListener(new BloodGlucoseHintTouchListener(this));
        chartOption = hintLayout.findViewById(R.id.type_one);
        listOption = hintLayout.findViewById(R.id.type_two);
        chartOption.setOnClickListener(this);
        listOption.setOnClickListener(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading waits for window focus because the loading popup is anchored to a view, and that
        // needs the activity window to be attached.
        if (hasFocus && firstLoad) {
            Logger.logDebug("请求数据");
            loadData();
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(this);
        // Offline, the server request is skipped and the task for the current mode starts right
        // away.
        if (!isNetworkAvailable) {
            reloadCurrent();
        } else {
            // A new RequestQueue is made for each load, and requestRecords uses this field, so it
            // must be set before that call.
            requestQueue = Volley.newRequestQueue(this);
            SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
            // "0" is the fallback when saveStamp has never stored a value.
            glucoseStamp = sharedPreferences.getString("glucose_stamp", "0");
            currentStamp = DateUtils.currentTimestamp();
            requestRecords();
        }
    }

    /**
     * Stores the days behind popup rows 0, 1 and 2 in that order; onClick reads indexes 1 and 2.
     */
    private void setRangeValues(int first,int second,int third){
        rangeValues.clear();
        rangeValues.add(first);
        rangeValues.add(second);
        rangeValues.add(third);
    }

    private void highlightTab(Button active,Button inactive){
        active.setTextColor(getResources().getColor(R.color.selected_title_cor));
        active.setBackgroundResource(R.drawable.title_txt_select);
        inactive.setTextColor(getResources().getColor(R.color.view_history_title_cor));
        inactive.setBackgroundResource(R.drawable.title_txt);
    }

    /**
     * Always writes label7, label31 and label121 into the three given views in that order.
     * selectRange chooses which view receives which text, so each row's text matches rangeValues
     * at the same position.
     */
    private void setRangeLabels(TextView selectedRange,TextView firstRange,TextView secondRange){
        selectedRange.setText(label7);
        firstRange.setText(label31);
        secondRange.setText(label121);
    }

    /**
     * Swaps only the data; the X count and ticks remain from the last refreshChart.
     */
    private void showChart(ArrayList series) {
        glucoseChart.setData(series);
        glucoseChart.refresh();
    }

    // Per-day average of the type 2 and type 3 readings
    private float[] averageValues(List bloodSugars) {
        int fsCount = 0;
        int pbCount = 0;
        float fsTotal = 0;
        float pbTotal = 0;
        for (int i = 0; i < bloodSugars.size(); i++) {
            BloodGlucose bloodGlucose = (BloodGlucose) bloodSugars.get(i);
            switch (bloodGlucose.getType()) {
                case 2:
                    fsCount++;
                    fsTotal += bloodGlucose.getValue();
                    break;
                case 3:
                    pbCount++;
                    pbTotal += bloodGlucose.getValue();
                    break;
                default:
                    break;
            }
        }
        // With no readings of a type, the count is 0, so the total (also 0) is returned instead of
        // dividing by zero. Example: type 2 readings 5.0 and 7.0 with no type 3 give {6.0, 0}.
        float fsAverage = (fsCount != 0) ? (fsTotal / fsCount) : fsTotal;
        float pbAverage = (pbCount != 0) ? (pbTotal / pbCount) : pbTotal;
        float[] values = {fsAverage, pbAverage};
        return values;
    }

    /**
     * 开始数据加载task
     */
    private void startReload() {
        // The previous task is cancelled and a new instance is created, because an AsyncTask can
        // be executed only once.
        if (reloadTask != null) {
            reloadTask.cancel(true);
        }
        reloadTask = new BloodGlucoseRefreshTask(this);
        reloadTask.execute();
    }

    // First type 2 and type 3 reading in the given order
    private float[] firstValues(List bloodSugars) {
        // 0 stands for a type with no reading in the list.
        float fsValue = 0;
        float pbValue = 0;
        boolean fsFirst = true;
        boolean pbFirst = true;
        for (int i = 0; i < bloodSugars.size(); i++) {
            BloodGlucose bloodGlucose = (BloodGlucose) bloodSugars.get(i);
            switch (bloodGlucose.getType()) {
                case 2:
                    if (fsFirst) {
                        fsValue = bloodGlucose.getValue();
                        fsFirst = false;
                    }

                    break;
                case 3:
                    if (pbFirst) {
                        pbValue = bloodGlucose.getValue();
                        pbFirst = false;
                    }
                    break;
                default:
                    break;
            }
            // Stops as soon as both types are found; with the list ordered by gid descending,
            // these are the type 2 and type 3 readings with the highest gid.
            if (!fsFirst && !pbFirst) {
                break;
            }
        }
        float[] values = {fsValue, pbValue};
        return values;
    }

    private void showLoading() {
        // Used when switching mode; requestRecords shows the same indicator without changing its
        // background.
        loadingIndicator.setBackgroundColor(R.color.center_color_desk);
        loadingIndicator.showAsDropDown(loadingView);
    }

    private void startLoadTask() {
        if (dataLoadTask != null) {
            dataLoadTask.cancel(true);
        }
        dataLoadTask = new BloodGlucoseLoadTask(this);
        dataLoadTask.execute();
    }

    final void refreshChart() {
        // Cleared before refilling so values from an earlier page or series do not pile up.
        chartData.clear();
        // Any shownType other than 2 or 3 leaves the chart empty.
        switch (shownType) {
            case (2):
                chartData.addAll(fastingValues);
                break;
            case (3):
                chartData.addAll(postMealValues);
                break;
            default:
                break;
        }
        // The chart gets rangeDays X positions, matching the one value per day that buildDailyData
        // made for dates.
        glucoseChart.setNumberOfX(rangeDays);
        glucoseChart.setData(chartData);
        glucoseChart.setXTick(xTicks);
        glucoseChart.refresh();
    }

    final void buildDailyData() {

        // Both series are cleared so that each ends with exactly dates.size() entries, in the same
        // order as dates.
        fastingValues.clear();
        postMealValues.clear();
        // US symbols give a '.' decimal separator, so Float.valueOf can parse the formatted text
        // under any device locale; for example, 6.333f formats to "6.3" and parses back to 6.3f.
        DecimalFormat df = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
        for (int i = 0; i < dates.size(); i++) {
            float[] values;
            // currentDate comes from loadDates, so loadDates must run first. Only today uses the
            // readings with the highest gid; every earlier day uses its daily average.
            if (dates.get(i).equals(currentDate)) {
                List bs = DataSupport
                        .where("date=?", (String) dates.get(i))
                        .order("gid desc").find(BloodGlucose.class);
                values = firstValues(bs);
            } else {
                List bs = DataSupport
                        .where("date=?", (String) dates.get(i))
                        .find(BloodGlucose.class);
                values = averageValues(bs);
            }
            float fsF = values[0];
            float pbF = values[1];
            float fs = Float.valueOf(df.format(fsF));
            float pb = Float.valueOf(df.format(pbF));
            // 添加到fs,pb
            fastingValues.add(fs);
            postMealValues.add(pb);
        }
    }

    final void loadDates() {
        // Both lists are rebuilt together so that xTicks at index i labels dates at index i.
        xTicks.clear();
        dates.clear();
        String currentTimestamp = DateUtils.currentTimestamp();
        currentDate = DateUtils.timestampToDate(currentTimestamp);
        // The window's last day comes from pageOffset * rangeDays; for example, rangeDays 7 on
        // page 1 passes 7 to daysAgoTimestamp.
        String startStamp = DateUtils.daysAgoTimestamp(currentTimestamp, pageOffset * rangeDays);
        for (int i = 0; i < rangeDays; i++) {
            if (i != 0) {
                startStamp = DateUtils.getPreviousDayTimestamp(startStamp);
            }
            String date = DateUtils.timestampToMonthDay(startStamp);
            String dateHead = DateUtils.timestampToDate(startStamp);
            // Each step moves one day earlier and inserts at index 0, so after rangeDays steps
            // both lists run from the earliest day to the window's last day.
            xTicks.add(0, date);
            dates.add(0, dateHead);
        }
    }

    private void requestRecords() {
        // requestQueue must already exist, so this is called only from the online branch of
        // loadData.
        loadingIndicator.showAsDropDown(loadingView);
        BloodGlucoseRequest bloodGlucoseRequest = new BloodGlucoseRequest(this, Request.Method.POST,
                "https://www.app-server.example/api/record/get/bloodSugar", responseListener, errorListener);
        requestQueue.add(bloodGlucoseRequest);
    }

    final void saveStamp() {
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saves the start of the day of currentStamp, which is the time captured when the load
        // began, not the time of this call; loadData reads it back as glucoseStamp.
        String currentTimestamp = DateUtils.getDayStartTimestamp(currentStamp);
        editor.putString("glucose_stamp", currentTimestamp);
        editor.commit();
    }

    final void nextPage() {
        // pageOffset has no upper limit; each step moves the window back by rangeDays days.
        pageOffset++;
        startReload();
    }

    final void previousPage() {
        // Page 0 is the newest window, so paging forward stops there and shows a toast.
        if (pageOffset == 0) {
            ToastHelper.getInstance().showToast("已是最新数据！");
        } else {
            pageOffset--;
            startReload();
        }
    }

    private void cancelLoading() {
        // The isShowing check means a popup that is not up is left alone.
        if (loadingIndicator != null && loadingIndicator.isShowing()) {
            loadingIndicator.dismiss();
        }
    }

    final void reloadCurrent() {
        // The record list uses the load task; the chart uses the refresh task.
        if (showingList) {
            startLoadTask();
        } else {
            startReload();
        }
    }

    public void selectRange(int range) {
        // The popup is dismissed first. rangeDays is set even for values other than 7, 31 and 121,
        // which keep the old labels and rangeValues.
        rangePopup.dismiss();
        rangeDays = range;
        // Afterwards the popup's first row shows the new current range. Example: with 31,
        // tvRange31 gets label7, tvRange7 gets label31 and rangeValues becomes (31, 7, 121), so
        // the oneMonth row now shows label7 and selects rangeValues[1] = 7.
        switch (rangeDays) {
            case (7):
                btnRange.setText(label7);
                setRangeLabels(tvRange7,tvRange31,tvRange121);
                setRangeValues(7,31,121);
                break;
            case (31):
                btnRange.setText(label31);
                setRangeLabels(tvRange31,tvRange7,tvRange121);
                setRangeValues(31,7,121);
                break;
            case (121):
                btnRange.setText(label121);
                setRangeLabels(tvRange31,tvRange121,tvRange7);
                setRangeValues(121,7,31);
                break;
            default:
                break;
        }
        loadingIndicator.setBackgroundColor(R.color.center_color_desk);
        loadingIndicator.showAsDropDown(loadingView);
        // A new range restarts from the newest page, and the chart task runs even while list mode
        // is shown.
        pageOffset = 0;
        startReload();
    }

    public void btnSwitch(View v){
        // Shows the open state of the switch icon while the popup is up; the type_one and type_two
        // clicks set it back.
        modeIcon.setImageResource(R.drawable.share_switch_open);
        // Marks the option for the current mode: listOption while the record list shows,
        // chartOption while the chart shows.
        if(showingList){
            listOption.setSelected(true);
            chartOption.setSelected(false);
        }else{
            listOption.setSelected(false);
            chartOption.setSelected(true);
        }
        modePopup.setFocusable(true);
        modePopup.showAsDropDown(modeLabel,0,-20);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.right_btn:
                // A new BloodSugarPopup is made on each click, sharing rootView and handler.
                recordPopup = new BloodSugarPopup(this, rootView, handler);
                recordPopup.showForType(0);
                break;
            case R.id.viceStateBtn:
                // shownType is kept so that later refreshChart calls draw the same series.
                shownType = 2;
                highlightTab(fastingTab,postMealTab);
                showChart(fastingValues);
                break;
            case R.id.primaryStateBtn:
                shownType = 3;
                highlightTab(postMealTab,fastingTab);
                showChart(postMealValues);
                break;
            case R.id.periodButton:
                rangePopup.setFocusable(true);
                rangePopup.showAsDropDown(rangeAnchor, -1, -2);
                break;
            // The oneWeek row always shows the current range (see selectRange), so choosing it
            // changes nothing.
            case R.id.oneWeek:
                rangePopup.dismiss();
                break;
            case R.id.oneMonth:
                // Rows 1 and 2 select whatever range rangeValues currently holds for them, not a
                // fixed one.
                selectRange((Integer)rangeValues.get(1));
                break;
            case R.id.fourMonth:
                selectRange((Integer)rangeValues.get(2));
                break;

            case R.id.type_one:
                modePopup.dismiss();
                modeIcon.setImageResource(R.drawable.share_switch_bg);
                // Acts only when the mode changes, so choosing the current mode again just closes
                // the popup.
                if (showingList) {
                    showingList = false;
                    modeContainer.setVisibility(View.GONE);
                    modeLabel.setText(getResources().getText(R.string.BLONOTH));
                    showLoading();
                    startReload();
                }
                break;

            case R.id.type_two:
                modePopup.dismiss();
                modeIcon.setImageResource(R.drawable.share_switch_bg);
                if (!showingList) {
                    showingList = true;
                    modeContainer.setVisibility(View.VISIBLE);
                    modeLabel.setText(getResources().getText(R.string.BLOTH));
                    showLoading();
                    startLoadTask();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the popup window does not outlive the activity
        // window.
        cancelLoading();
        super.onDestroy();
    }
}
