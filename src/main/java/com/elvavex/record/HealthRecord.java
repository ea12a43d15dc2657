/*
 * Screen for writing a free-text health record and submitting it as a GET request. On create it
 * downloads the phrase configuration once, guarded by PrefsHelper.isDownloaded. The symptom button
 * opens SymptomRecord, and the returned symptom is inserted at the cursor. The diet, mood, sleep
 * and sport buttons each toggle one shared popup that lists the stored phrases for that category.
 * The popup is placed in one of two ways: shown hidden for a layout listener to handle, or dropped
 * down with a fixed offset based on the item count.
 */
package com.elvavex.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.activity.BaseActivity;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UrlBuilder;
import com.elvavex.utils.PrefsHelper;
import com.elvavex.utils.SdkVersionUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthRecord extends BaseActivity implements OnClickListener {

    /**
     * Created in loadHealthConfig on every onCreate, even when no config request is sent, because
     * submit also adds its request to this queue.
     */
    private RequestQueue requestQueue;

    private void loadHealthConfig() {
        requestQueue = Volley.newRequestQueue(this);
        if(!PrefsHelper.isDownloaded(this)){ // 只加载一次
            ResponseCallback successHandler = new ResponseCallback(this);
            EmptyErrorCallback errorHandler = new EmptyErrorCallback(this);
            StringRequest request = new StringRequest(Request.Method.POST, "https://www.healthrecord.example/api/record/getHealthConfig", successHandler, errorHandler);
            requestQueue.add(request);
        }
    }

    /**
     * 获取窗口主布局
     */
    private View rootView;

    EditText contentInput;
    /**
     * One popup is reused for all four phrase categories, and onClick dismisses it before showing
     * it again.
     */
    PopupWindow popupWindow;

    /**
     * popup列表项数据
     */
    ArrayList phrases = new ArrayList();

    /**
     * Tracks the open phrase category: 1 diet, 2 mood, 3 sleep, 4 sport. The symptom button sets
     * 5, which matches no phrase button, so the next phrase tap always opens its popup.
     */
    private int selectedCategory = 5;

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new HealthRecordHandler(this);

    int showPopupMessage =10;

    /**
     * 根据悬浮窗的类型加载常用语列表
     * @param category 悬浮窗类型
     */
    @SuppressWarnings("unused")
    private void loadPhraseCategory(int category) {
        // Category 5 uses an empty key, and an unmatched category leaves the key null. Either
        // value is passed to PrefsHelper.getConfig unchanged.
        String prefsKey = null;
        switch (category) {
            case 1:
                prefsKey = PrefsHelper.dietKey;
                break;
            case 2:
                prefsKey = PrefsHelper.moodKey;
                break;
            case 3:
                prefsKey = PrefsHelper.sleepKey;
                break;
            case 4:
                prefsKey = PrefsHelper.sportKey;
                break;
            case 5:
                prefsKey = "";
                break;
        }
        String result = PrefsHelper.getConfig(prefsKey, this);

        // An empty config clears the list and refreshes the adapter, so phrases from the previous
        // category are not shown.
        if (result.equals("")) {
            ToastHelper.getInstance().showToast("无常用语...");
            phrases.clear();
            adapter.notifyDataSetChanged();
        } else {
            parsePhrases(result);
        }
    }


    /**
     * 设置布局mode
     * @param panelFirst 显示的布局
     * 其余参数为不显示的布局
     */
    private void showExclusivePanel(View panelFirst, View panelSecond, View panelThird, View panelFourth, View panelFifth) {
        // Hidden panels use INVISIBLE rather than GONE, so they still take up layout space.
        panelFirst.setVisibility(View.VISIBLE);
        panelSecond.setVisibility(View.INVISIBLE);
        panelThird.setVisibility(View.INVISIBLE);
        panelFourth.setVisibility(View.INVISIBLE);
        panelFifth.setVisibility(View.INVISIBLE);
    }

    final void insertAtCursor(EditText input, String text) {
        // Inserts at the selection start. If a range is selected, the text goes before it and
        // nothing is replaced.
        int index = input.getSelectionStart();//获取光标所在位置
        Editable edit = input.getText();//获取EditText的文字
        edit.insert(index, text);
    }

    void handleConfigResponse(String response) {
        try {
            JSONObject responseObj = new JSONObject(response);
            int responseCode = responseObj.getInt("code");
            // Only code 22000 counts as success, and then the raw "result" string is saved. Any
            // other code, or malformed JSON, saves nothing.
            if(responseCode==22000){

                String recordConfig = responseObj.getString("result");
                PrefsHelper.saveConfig(recordConfig, this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Screen Y of the symptom button, captured in onWindowFocusChanged. The value 0 means it has
     * not been measured yet. It is the Y at which the popup is shown on the layout-listener path.
     */
    int anchorScreenY;
    /**
     * 下拉提醒适配器
     */

    private ListView listView;
    private PhraseAdapter adapter;
    @SuppressLint("NewApi")
    private void initPopup(){
        View popupView = getLayoutInflater().inflate(R.layout.qs_health_record_popup_panel2, null);
        popupWindow = new PopupWindow(popupView);
        // Full width and content height, so the popup's height follows its list.
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Picks the positioning path once. Only the drop-down path needs the density, which turns
        // the dp offsets in computePopupOffset into pixels.
        useLayoutListener = SdkVersionUtils.isAtLeastHoneycomb();
        if(useLayoutListener){
            OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
            popupWindow.getContentView().addOnLayoutChangeListener(layoutChangeListener);
        }else{
            screenDensity = getResources().getDisplayMetrics().density;
        }

        listView = (ListView) popupView.findViewById(R.id.list);
        adapter = new PhraseAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PopupItemClickListener(this));
        // Must run after listView is assigned, because bindPopupListeners attaches a key listener
        // to it.
        bindPopupListeners();
        panelFirst = popupView.findViewById(R.id.panel_first);
        panelSecond = popupView.findViewById(R.id.panel_second);
        panelThird = popupView.findViewById(R.id.panel_third);
        panelFourth = popupView.findViewById(R.id.panel_fourth);
        panelFifth = popupView.findViewById(R.id.panel_fifth);
    }
    private void bindPopupListeners(){
        popupWindow.getContentView().setOnTouchListener(new PopupTouchListener(this));
        listView.setOnKeyListener(new HealthRecordKeyListener(this));
    }

    /**
     * g工具类型常用语面板, 常用语面板
     */
    private View panelFirst;
    private View panelSecond;
    private View panelThird;
    private View panelFourth;
    private View panelFifth;

    /**
     * Set together with hiding the content in showPopup, to mark a popup that was just shown and
     * is waiting for its layout pass.
     */
    boolean awaitingLayout;
    private void selectPanel(int category){
        // Only 2 to 5 are handled, so any other value leaves panel visibility unchanged. onClick
        // passes the category plus one; for example, diet (1) shows panelSecond.
        switch (category){
            case 2:
                showExclusivePanel(panelSecond, panelThird, panelFourth, panelFifth,panelFirst);
                break;
            case 3:
                showExclusivePanel(panelThird, panelSecond, panelFourth, panelFifth,panelFirst);
                break;
            case 4:
                showExclusivePanel(panelFourth, panelSecond, panelThird, panelFifth,panelFirst);
                break;
            case 5:
                showExclusivePanel(panelFifth, panelSecond, panelThird, panelFourth,panelFirst);
                break;
        }
    }

    private void showPopup(int category){
        selectPanel(category);
        // Focusable, so the popup receives touch and key input instead of the window beneath it.
        popupWindow.setFocusable(true);
        if(useLayoutListener){
            // The content is shown invisible at the stored anchor Y, so it is not seen before its
            // layout pass.
            awaitingLayout = true;
            popupWindow.getContentView().setVisibility(View.INVISIBLE);
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, anchorScreenY);
        }else{
            // The offset comes from the phrase count already loaded, so loadPhraseCategory must
            // run before this; onClick calls it first.
            computePopupOffset(phrases.size());
            popupWindow.showAsDropDown(anchorView, 0, popupYOffset);
        }
    }

    /**
     * Static, so it is shared by every instance and reassigned on each initPopup.
     */
    private static boolean useLayoutListener;
    private float screenDensity;
    int popupOffset;
    private int popupYOffset;
    private void parsePhrases(String response) {
        //将response中的常用语解析到phrases列表中
        try {
            // Cleared first, so a parse failure leaves an empty list. The adapter is notified only
            // after a successful parse.
            phrases.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0; i<jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                phrases.add(item);
            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义弹出提示选项栏的位置
     */
    private void computePopupOffset(int itemCount)
    {
        // Negative offsets lift the drop-down above the anchor. For example, 3 items at density
        // 2.0 give -(int)(136*2.0) = -272 px. Counts of 0 or above 5 leave the previous offset
        // unchanged.
        switch(itemCount){
            case 1:
                popupYOffset=-(int)(78*screenDensity);
                break;
            case 2:
                popupYOffset=-(int)(108*screenDensity);
                break;
            case 3:
                popupYOffset=-(int)(136*screenDensity);
                break;
            case 4:
                popupYOffset=-(int)(166*screenDensity);
                break;
            case 5:
                popupYOffset=-(int)(196*screenDensity);
                break;
        }
    }

    private void initViews(){
        // progressHandler is set where the field is declared, which happens before onCreate, so it
        // is not null here.
        uploadDialog =new LoadingPopup(this,progressHandler, R.color.center_color_desk);
        uploadDialog.setMessage("正在上传");
        // The symptom button is both a click target and the view the popup is placed against.
        anchorView = findViewById(R.id.symptom_btn);
        contentInput = (EditText) findViewById(R.id.content_input);
        findViewById(R.id.symptom_btn).setOnClickListener(this);
        findViewById(R.id.diet_btn).setOnClickListener(this);
        findViewById(R.id.mood_btn).setOnClickListener(this);
        findViewById(R.id.sleep_btn).setOnClickListener(this);
        findViewById(R.id.sport_btn).setOnClickListener(this);
        contentInput.setOnClickListener(new PopupDismissClickListener(this));
    }

    View anchorView;
    LoadingPopup uploadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that submit can show the upload popup against it.
        rootView = getLayoutInflater().inflate(R.layout.qs_health_record, null);
        setContentView(rootView);
        // Must come before any submit, because it creates requestQueue.
        loadHealthConfig();
        initViews();
        initPopup();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measures on the first focus gain, once the window is laid out. If the button really sits
        // at Y 0, it is measured again on every focus gain.
        if(anchorScreenY==0&& hasFocus){
            int[] location = new int[2] ;
            anchorView.getLocationOnScreen(location);
            anchorScreenY = location[1];
            return;
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new RecordHandler(this);
    Response.Listener successListener = new SubmitResponseCallback(this);
    Response.ErrorListener errorListener = new SubmitErrorCallback(this);

    public void submit(View view) {

        String content = contentInput.getText().toString();
        if (content.equals("")) {
            ToastHelper.getInstance().showToast("请输入内容");
            return;
        }

        // Every parameter travels in the URL query of a GET request. URLEncoder.encode(String)
        // uses the platform default charset.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", SessionPrefs.getToken(this));// 可以保证传递请求时有token参数
        params.put("type", "1");
        params.put("value", URLEncoder.encode(content));
        params.put("record_time", DateUtils.currentTimestamp());
        String url = "https://www.healthrecord.example/api/record/create/healthRecord";
        url = UrlBuilder.buildUrl(url, params);

        StringRequest request = new StringRequest(Request.Method.GET, url,successListener,errorListener);
        // The tag lets create requests be cancelled as a group with RequestQueue.cancelAll.
        request.setTag("CREATE"); // add request tag
        requestQueue.add(request);
        // Shown against the root view while the request is in flight.
        uploadDialog.show(rootView);
    }

    @Override
    public void onClick(View v) {

        // Every button, including symptom, is blocked until the phrase config has been saved.
        if(!PrefsHelper.isDownloaded(this)){
            ToastHelper.getInstance().showToast("常用短语加载中...请稍后再试");
            return;
        }

        switch (v.getId()) {
            case R.id.symptom_btn:
            	selectedCategory = 5;
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                Intent i = new Intent(this,SymptomRecord.class);
                startActivityForResult(i, 0);
                overridePendingTransition(0, 0);
                break;

            case R.id.diet_btn:
                // A second tap on the same category button only closes its popup.
                if (popupWindow != null && popupWindow.isShowing() && selectedCategory == 1) {
                    popupWindow.dismiss();
                    break;
                }
                // Dismissing a popup that is not showing has no effect, so this also runs when
                // none is open.
                popupWindow.dismiss();
                selectedCategory = 1;
                loadPhraseCategory(1);
                // showPopup takes the panel index, which is one above the category; diet 1 maps to
                // panel 2.
                showPopup(2);
                break;

            case R.id.mood_btn:

                if (popupWindow != null && popupWindow.isShowing() && selectedCategory == 2) {
                    popupWindow.dismiss();
                    break;
                }
                popupWindow.dismiss();
                selectedCategory = 2;
                loadPhraseCategory(2);
                showPopup(3);
                break;

            case R.id.sleep_btn:

                if (popupWindow != null && popupWindow.isShowing() && selectedCategory == 3) {
                    popupWindow.dismiss();
                    break;
                }
                popupWindow.dismiss();
                selectedCategory = 3;
                loadPhraseCategory(3);
                showPopup(4);
                break;

            case R.id.sport_btn:
                if (popupWindow != null && popupWindow.isShowing() && selectedCategory == 4) {
                    popupWindow.dismiss();
                    break;
                }
                popupWindow.dismiss();
                selectedCategory = 4;
                loadPhraseCategory(4);
                showPopup(5);
                break;
        }

    }
    public void back(View view) {
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 10 carries a symptom, which is inserted with a trailing "。"; for
        // example, "X" becomes "X。". Any other code, including leaving with back, inserts nothing.
        if(resultCode==10){
        	String symptom = data.getStringExtra("symptom");
        	String text = symptom + "。";
        	insertAtCursor(contentInput, text);
        }
    }
}
