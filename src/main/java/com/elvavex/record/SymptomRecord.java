/*
 * Body-map picker for symptoms. It swaps between two inflated layouts, a body diagram and a
 * symptom list, and tracks which one is showing in viewState. In onCreate the per-part symptom
 * JSON arrays are read once from the stored config under keys "1" to "5". Tapping a body part
 * parses that part's array into symptoms and shows the list. Back from the list returns to the
 * diagram instead of finishing the activity.
 */
package com.elvavex.record;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.elvavex.R;
import com.elvavex.activity.BaseActivity;
import com.elvavex.util.ToastHelper;
import com.elvavex.utils.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomRecord extends BaseActivity implements OnClickListener {

    private View bodyPartView;

    /**
     * Each field holds the JSON array string for one body part and stays empty until
     * loadSymptomConfig succeeds.
     */
    private String headSymptoms = "";
    private String chestSymptoms = "";
    private String abdomenSymptoms = "";

    private String armSymptoms = "";
    private String legSymptoms = "";

    private void loadSymptomConfig() {
        String result = PrefsHelper.getConfig(PrefsHelper.symptomKey, this);

        if (result.equals("")) {
            ToastHelper.getInstance().showToast("请联网下载症状...");
        } else {
            try {
                // getString throws if a key is missing, so parts read before the failure keep
                // their values and the rest stay empty.
                JSONObject symptomJson = new JSONObject(result);
                headSymptoms = symptomJson.getString("1");
                chestSymptoms = symptomJson.getString("2");
                abdomenSymptoms = symptomJson.getString("3");
                armSymptoms = symptomJson.getString("4");
                legSymptoms = symptomJson.getString("5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showSymptomCategory(int category) {
        // An unknown category leaves the title unchanged and the result empty. Parsing "" then
        // fails, and the list is left cleared.
        String result = "";
        switch (category) {
            case 1:
                titleView.setText("选择头部部位症状");
                result = headSymptoms;
                break;

            case 2:
                titleView.setText("选择胸部部位症状");
                result = chestSymptoms;
                break;

            case 3:
                titleView.setText("选择腹部部位症状");
                result = abdomenSymptoms;
                break;

            case 4:
                titleView.setText("选择手臂部位症状");
                result = armSymptoms;
                break;

            case 5:
                titleView.setText("选择下肢部位症状");
                result = legSymptoms;
                break;
        }
        parseSymptoms(result);
    }

    private void parseSymptoms(String response) {

        try {
            // Cleared before parsing, so an empty or invalid string gives an empty list. The
            // adapter is notified by onClick, not here.
            symptoms.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i=0; i<jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                symptoms.add(item);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The left and right arms share category 4, and the left and right legs share category 5;
     * onClick maps them.
     */
    private void bindBodyPartClicks(){
        // bind click to actions.
        bodyPartView.findViewById(R.id.head).setOnClickListener(this);
        bodyPartView.findViewById(R.id.chest).setOnClickListener(this);
        bodyPartView.findViewById(R.id.abdomen).setOnClickListener(this);
        bodyPartView.findViewById(R.id.arm_left).setOnClickListener(this);
        bodyPartView.findViewById(R.id.arm_right).setOnClickListener(this);
        bodyPartView.findViewById(R.id.leg_left).setOnClickListener(this);
        bodyPartView.findViewById(R.id.leg_right).setOnClickListener(this);

    }

    private View symptomListView;
    private TextView titleView;
    private ListView symptomList;
    private SymptomAdapter symptomAdapter;
    /**
     * Binds the views of the list layout before it is ever shown, while it is still detached.
     */
    private void initDetailView(){
        titleView = (TextView) symptomListView.findViewById(R.id.title);
        symptomList = (ListView) symptomListView.findViewById(R.id.list);
        symptomAdapter = new SymptomAdapter(this);
        symptomList.setAdapter(symptomAdapter);
        symptomList.setOnItemClickListener(new SymptomItemClickListener(this));
    }
    ArrayList symptoms =new ArrayList();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bodyPartView = getLayoutInflater().inflate(R.layout.qs_symptom_record, null);
        symptomListView = getLayoutInflater().inflate(R.layout.qs_symptom_list_panel, null);
        setContentView(bodyPartView);
        viewState = 1;
        bindBodyPartClicks();
        initDetailView();
        loadSymptomConfig();
    }

    int selectedPart;
    @Override
    public void onClick(View v) {
        // Any other clicked id keeps the previous selectedPart. That value starts at 0, which
        // matches no category.
        switch (v.getId()) {
            case R.id.head:
                selectedPart = 1;
                break;

            case R.id.chest:
                selectedPart = 2;
                break;

            case R.id.abdomen:
                selectedPart = 3;
                break;

            case R.id.arm_left:
            case R.id.arm_right:
                selectedPart = 4;
                break;

            case R.id.leg_left:
            case R.id.leg_right:
                selectedPart = 5;
                break;
        }
        showSymptomCategory(selectedPart);
        // The content view is swapped after the list is filled, and the adapter is notified last
        // so it redraws with the new symptoms.
        setContentView(symptomListView);
        viewState= 2;
        symptomAdapter.notifyDataSetChanged();

    }
    /**
     * 1 means the body diagram is showing, and 2 means the symptom list is showing.
     */
    private int viewState;
    public void back1(View view) {
        finish();
    }

    public void back2(View view) {
        // Returns to the diagram without finishing, and keeps the list layout for reuse.
        setContentView(bodyPartView);
        viewState = 1;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the list is showing, any key, not only back, returns to the diagram. Returning
        // false reports the key as unhandled.
        if (viewState ==2) {
            setContentView(bodyPartView);
            viewState=1;
            return false;
        }
        else{
        return super.onKeyDown(keyCode, event);
        }
    }

}
