/*
 * Shows the signed-in user's profile and offers entry points for recording and browsing health
 * data. onCreateView wires the page buttons and the menu entries to a single onClick, builds the
 * drop-down menu popup, and renders the profile from the locally cached info JSON. When the
 * network is up, it also asks the server for fresh info. UserInfoCallback and
 * UserInfoErrorListener both finish by calling showLocalProfile, so the views are filled only from
 * the cache. The record popups report back through MessageHandler, which calls the show…Result
 * methods and clears the recorder fields.
 */
package com.elvavex.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.activity.EditActivity;
import com.elvavex.history.BloodGlucoseHistory;
import com.elvavex.history.BloodPressureHistory;
import com.elvavex.history.HealthHistory;
import com.elvavex.history.MedicineHistory;
import com.elvavex.record.BloodPressurePopup;
import com.elvavex.record.BloodSugarPopup;
import com.elvavex.record.HealthRecord;
import com.elvavex.record.MedicinePopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UrlBuilder;
import com.elvavex.utils.NetworkUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves both the page views and the menu popup's buttons, dispatching on the view id.
 */
public class HomeFragment extends Fragment implements OnClickListener {
    private TextView nameText;
    private TextView genderText;
    private TextView smokeText;
    private TextView heightText;
    private TextView weightText;
    private TextView diseaseText;
    private TextView ageText;

    /**
     * Package-private so PopupTouchListener can dismiss it.
     */
    PopupWindow menuPopup;
    private View anchorView;
    private View recordView;
    private Activity activity;
    /**
     * Created together with the fragment as a Handler subclass bound to the constructing thread's
     * looper; each record popup receives it so its result comes back here.
     */
    private Handler handler = new MessageHandler(this);
    
    /**
     * Package-private because MessageHandler sets all three to null after every message it
     * handles.
     */
    BloodSugarPopup glucoseRecorder;
    BloodPressurePopup pressureRecorder;
    MedicinePopup medicineRecorder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.home_page, null);
        contentView.findViewById(R.id.home_iv_profile).setOnClickListener(this);
        contentView.findViewById(R.id.home_iv_menu).setOnClickListener(this);
        contentView.findViewById(R.id.home_btn_glucose_records).setOnClickListener(this);
        contentView.findViewById(R.id.home_btn_pressure_records).setOnClickListener(this);
        contentView.findViewById(R.id.home_btn_medicine_records).setOnClickListener(this);
        // Binds the TextViews and then renders the cached profile at once, so the fields are
        // filled before the view is returned.
        initViews(contentView);

        activity = getActivity();
        anchorView = contentView.findViewById(R.id.home_menu_anchor);
        // 记录视图的根View，在其上显示popup.
        recordView = inflater.inflate(R.layout.home, null);

        // 主页菜单
        View menuContent = inflater.inflate(R.layout.home_pop, null);
        // Sized to match the parent in both directions; touches on its content view go to
        // PopupTouchListener, which closes it.
        menuPopup = new PopupWindow(menuContent);
        menuPopup.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setPopupTouchListener();
        bindClickListeners(menuContent);
        contentView.findViewById(R.id.home_btn_health_records).setOnClickListener(this);
        return contentView;
    }

    private void initViews(View contentView) {
        nameText = (TextView) contentView.findViewById(R.id.profile_tv_name);
        genderText = (TextView) contentView
                .findViewById(R.id.profile_tv_gender);
        smokeText = (TextView) contentView.findViewById(R.id.profile_tv_smoke);
        heightText = (TextView) contentView
                .findViewById(R.id.profile_tv_height);
        weightText = (TextView) contentView
                .findViewById(R.id.profile_tv_weight);
        diseaseText = (TextView) contentView.findViewById(R.id.profile_tv_dis);
        ageText = (TextView) contentView.findViewById(R.id.profile_tv_age);
        refreshProfile();
    }

    private void setPopupTouchListener() {
        menuPopup.getContentView().setOnTouchListener(
                new PopupTouchListener(this));
    }

    private void bindClickListeners(View menuContent) {
        menuContent.findViewById(R.id.record_pop_btn_glucose)
                .setOnClickListener(this);
        menuContent.findViewById(R.id.record_pop_btn_pressure)
                .setOnClickListener(this);
        menuContent.findViewById(R.id.record_pop_btn_medicine)
                .setOnClickListener(this);
        menuContent.findViewById(R.id.record_pop_btn_diary).setOnClickListener(
                this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked: EditActivity and HealthRecord are both started with
        // request code 0, so either one returning 100 shows the diary-saved toast.
        if (resultCode == 100) {
            showDiarySuccess();
        }
    }
    
    private void showDiarySuccess() {
        ToastHelper.showCustomToast(getActivity(), "记录日记成功！", "");
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        switch (v.getId()) {
        // Each menu entry first closes the menu, then opens a fresh recorder popup over recordView
        // that posts its result to handler.
        case R.id.record_pop_btn_glucose:
            menuPopup.dismiss();
            glucoseRecorder = new BloodSugarPopup(activity, recordView, handler);
            glucoseRecorder.showForType(0);
            break;
        case R.id.record_pop_btn_pressure:
            menuPopup.dismiss();
            pressureRecorder = new BloodPressurePopup(activity, recordView, handler);
            pressureRecorder.showForType(0);
            break;
        case R.id.record_pop_btn_medicine:
            menuPopup.dismiss();
            medicineRecorder = new MedicinePopup(activity, recordView, handler);
            medicineRecorder.showPopup();
            break;
        case R.id.record_pop_btn_diary:
            menuPopup.dismiss();
            in.setClass(getActivity(), HealthRecord.class);
            startActivityForResult(in, 0);
            break;
        // Focusable is set before showing so that it takes effect; PopupTouchListener turns it off
        // again when dismissing.
        case R.id.home_iv_menu:
            menuPopup.setFocusable(true);
            menuPopup.showAsDropDown(anchorView, 0, 10);
            break;
        case R.id.home_iv_profile:
            in.setClass(getActivity(), EditActivity.class);
            startActivityForResult(in, 0);
            break;
        case R.id.home_btn_health_records:
            in.setClass(getActivity(), HealthHistory.class);
            startActivity(in);
            break;
        case R.id.home_btn_glucose_records:
            in.setClass(getActivity(), BloodGlucoseHistory.class);
            startActivity(in);
            break;
        case R.id.home_btn_pressure_records:
            in.setClass(getActivity(), BloodPressureHistory.class);
            startActivity(in);
            break;
        case R.id.home_btn_medicine_records:
            in.setClass(getActivity(), MedicineHistory.class);
            startActivity(in);
            break;
        }
    }

    /**
     * Handles msg.what 1 from MessageHandler. The bundle key value holds the reading, so 5.6 gives
     * the detail line 血糖值：5.6mmol/L.
     */
    void showGlucoseResult(Message msg) {
        Bundle data = msg.getData();
        String value = data.getString("value");
        String entry = "血糖值：" + value + "mmol/L";
        ToastHelper.showCustomToast(getActivity(), "记录血糖成功！", entry);
    }

    /**
     * Handles msg.what 2. It reads the bundle keys high_value and low_value and places them on two
     * lines.
     */
    void showPressureResult(Message msg) {
        Bundle data = msg.getData();
        String high = data.getString("high_value");
        String low = data.getString("low_value");
        String entry = "高压值： " + high + "mmHg\n" + "低压值： " + low + "mmHg";
        ToastHelper.showCustomToast(getActivity(), "记录血压成功！", entry);
    }

    /**
     * Handles msg.what 3; the message itself is not read.
     */
    final void showMedicineResult(Message msg) {
        ToastHelper.showCustomToast(getActivity(), "记录用药成功！", "");
    }

    /**
     * The cache is rendered first, so something shows without waiting for the network; a reply or
     * error from the request renders it again.
     */
    private void refreshProfile() {
        showLocalProfile();
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            fetchUserInfo();
        }
    }

    /**
     * Each call builds a new Volley queue. The token is passed to UrlBuilder.buildUrl with the
     * endpoint rather than sent as a request body. The reply goes to UserInfoCallback and any
     * failure to UserInfoErrorListener.
     */
    private void fetchUserInfo() {
        RequestQueue mQueue = Volley.newRequestQueue(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", SessionPrefs.getToken(getActivity()));
        String url = UrlBuilder.buildUrl("https://www.health-app.example/api/user/info", params);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new UserInfoCallback(this), new UserInfoErrorListener(this));
        mQueue.add(request);
    }

    /**
     * Public because both network listeners call it. A missing key or malformed JSON throws
     * JSONException, which is printed and leaves every view as it was, since fillProfile runs
     * last.
     */
    public void showLocalProfile() {
        try {
            String str = SessionPrefs.getInfo(getActivity());
            JSONObject jo = new JSONObject(str);
            String name = jo.getString("realname");
            int sex = jo.getInt("sex");
            int smoke = jo.getInt("smoke");
            String height = jo.getString("height");
            String h = "";
            // Android's org.json returns the text null for a JSON null, and that case leaves h
            // empty. Otherwise the height is truncated, so 172.6 becomes 172.
            if (!height.equals("null")) {
                float fh = Float.valueOf(height);
                h += (int) fh;
            }
            String weight = jo.getString("weight");
            String w = "";
            if (!weight.equals("null")) {
                float fw = Float.valueOf(weight);
                // The pattern keeps one decimal digit and at least one integer digit: 65.27 gives
                // 65.3, and 0.5 gives 0.5.
                DecimalFormat format = new DecimalFormat("##0.0");
                w = format.format(fw);
            }

            int hasSugar = jo.getInt("has_sugar_dis");
            int hasPressure = jo.getInt("has_pressure_dis");
            String disease = describeConditions(hasSugar, hasPressure);

            String brithday = jo.getString("brithday");
            String age = formatAge(brithday);
            fillProfile(name, sex, smoke, h, w, disease, age);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty height or weight leaves that view's previous text in place, while the other fields
     * are set on every call.
     */
    private void fillProfile(String name, int sex, int smoke, String height,
            String weight, String disease, String age) {
        // A name ending in null, which covers the text a JSON null yields, blanks the field.
        if (!name.endsWith("null")) {
            nameText.setText(name);
        } else {
            nameText.setText("");
        }

        // Any sex value other than 1 shows female, and below, any smoke value other than 0 shows a
        // smoking history.
        if (sex == 1) {
            genderText.setText("男");
        } else {
            genderText.setText("女");
        }

        if (smoke == 0) {
            smokeText.setText("无吸烟史");
        } else {
            smokeText.setText("有吸烟史");
        }

        if (!height.equals("")) {
            heightText.setText(height + "cm");
        }
        if (!weight.equals("")) {
            weightText.setText(weight + "kg");
        }
        if (!disease.equals("")) {
            diseaseText.setText(disease);
            diseaseText.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the layout space when there is no condition to
            // show.
            diseaseText.setVisibility(View.INVISIBLE);
        }

        ageText.setText(age);
    }

    /**
     * Both the text null and an empty string give age unknown; otherwise the result of
     * DateUtils.yearsSince gets the suffix 岁.
     */
    private String formatAge(String brithday) {
        if (brithday.equals("null") || brithday.equals("")) {
            return "年龄未知";
        } else {
            String age = DateUtils.yearsSince(brithday);
            return age + "岁";
        }
    }

    /**
     * Only a value of exactly 1 counts. (1,1) gives 患有糖尿病，高血压, (0,1) gives 患有高血压, and (0,0) gives
     * an empty string, which fillProfile hides.
     */
    private String describeConditions(int hasSugar, int hasPressure) {
        StringBuffer diseaseStr = new StringBuffer();
        boolean hasList = false;
        if (hasSugar == 1 || hasPressure == 1) {
            diseaseStr.append("患有");
        }
        if (hasSugar == 1) {
            diseaseStr.append("糖尿病");
            hasList = true;
        }
        if (hasPressure == 1) {
            if (hasList) {
                diseaseStr.append("，");
            }
            diseaseStr.append("高血压");
        }

        return diseaseStr.toString();
    }
}
