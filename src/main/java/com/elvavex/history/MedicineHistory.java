/*
 * Shows how many times each medicine was recorded, in three tabs for types "1", "2" and "3".
 * Whenever the window gains focus while no record popup is open, reloadData runs. Online, it
 * requests all three types from the server; offline, it shows the selected type from the local
 * database. Each type's server answer reaches its own listener, which saves the counts with
 * MedicineCountSaveTask. If that type's tab is selected, the listener then reloads it through
 * MedicineCountLoadTask. Rows move from the database into countCache, then into medicineCounts,
 * which MedicineCountAdapter reads on the UI thread.
 */
package com.elvavex.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.activity.BaseActivity;
import com.elvavex.bean.MedicineCount;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.record.MedicinePopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.UrlBuilder;
import com.elvavex.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MedicineHistory extends BaseActivity implements View.OnClickListener
{
    /**
     * Receives what the record popup did. On success it calls reloadData, and on any message it
     * clears isRecording.
     */
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new MedicineRecordHandler(this);

    private Button firstTabButton, secondTabButton, thirdTabButton;

    /**
     * Called by both type 2 listeners. It reloads only when type 2 is the visible tab; otherwise
     * the saved rows are read when that tab is opened.
     */
    final void refreshTypeTwo()
    {
        if(this.selectedType == 2)
        {
            new MedicineCountLoadTask(this).execute("2");
        }
    }

    /**
     * The type 3 counterpart of refreshTypeTwo, called by both type 3 listeners.
     */
    final void refreshTypeThree()
    {
        if(this.selectedType == 3)
        {
            new MedicineCountLoadTask(this).execute("3");
        }
    }

    private View emptyView;

    private LoadingPopup loadingDialog;

    /**
     * Set while the record popup is open, so regaining window focus does not call reloadData.
     * MedicineRecordHandler clears it.
     */
    boolean isRecording;

    /**
     * Seven row icons, indexed by position % 7 in the adapter.
     */
    int[] levelIconIds;

    private View loadingView, rootView;

    private ListView listView;

    /**
     * The open record popup, released by MedicineRecordHandler once the popup reports back.
     */
    MedicinePopup recordPopup;

    /**
     * Dismisses without checking isShowing. It runs at the end of every refreshView.
     */
    private void hideLoading()
    {
        if(this.loadingDialog != null)
        {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Used in onDestroy, so a loading popup still on screen is closed before the activity goes
     * away.
     */
    private void hideLoadingIfShowing()
    {
        if(this.loadingDialog != null && this.loadingDialog.isShowing())
        {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Both arrays must keep the same length of seven, because the adapter indexes them with one
     * shared position % 7 value.
     */
    private void initIconArrays()
    {
        this.levelIconIds = new int[] { R.drawable.counting_1, R.drawable.counting_2, R.drawable.counting_3,
                R.drawable.counting_4, R.drawable.counting_5, R.drawable.counting_6, R.drawable.counting_7 };

        this.progressDrawableIds = new int[] { R.drawable.counting_progress_1, R.drawable.counting_progress_2,
                R.drawable.counting_progress_3, R.drawable.counting_progress_4, R.drawable.counting_progress_5,
                R.drawable.counting_progress_6, R.drawable.counting_progress_7 };
    }

    private MedicineCountAdapter adapter;

    /**
     * The progress bar maximum for every row, set by updateList through computeMaxValue.
     */
    int maxCount;

    /**
     * The visible tab, from 1 to 3. Tab clicks and the refreshType methods compare against it.
     */
    private int selectedType = 1;

    int[] progressDrawableIds;

    /**
     * The logged-in user's id. saveCountsFromJson keeps only this user's medicines and those with
     * creator "0".
     */
    private String userId;

    /**
     * The adapter's backing list. updateList clears and refills it in place, so the adapter always
     * holds the same reference.
     */
    ArrayList medicineCounts = new ArrayList();

    /**
     * Maps a type id string to the MedicineCount list last read for that type. reloadData clears
     * it when online, and saveCountsFromJson drops a type after rewriting its rows.
     */
    private HashMap countCache = new HashMap();

    /**
     * There is one success and one error listener per type, so each of the three requests sent
     * together by requestCounts reports to its own tab.
     */
    private Response.Listener type1SuccessListener = new MedicineCountListener(this);

    private Response.ErrorListener type1ErrorListener = new MedicineCountErrorListener(this);

    private Response.Listener type2SuccessListener = new MedicineCount2Listener(this);

    private Response.ErrorListener type2ErrorListener = new MedicineCount2ErrorListener(this);

    private Response.Listener type3SuccessListener = new MedicineCount3Listener(this);

    private Response.ErrorListener type3ErrorListener = new MedicineCount3ErrorListener(this);

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {

            case R.id.history_back:
            {
                finish();
                break;
            }
            case R.id.history_record:
            {
                // Set before the popup is shown, so focus changes while it is open do not reload
                // the list.
                this.isRecording = true;
                this.recordPopup = new MedicinePopup(this, this.rootView, this.recordHandler);
                this.recordPopup.showPopup();
                break;
            }
            case R.id.button_1:
            {
                // Clicking the tab that is already selected does nothing.
                if(this.selectedType != 1)
                {
                    this.selectedType = 1;
                    this.selectTab(this.firstTabButton, this.secondTabButton, this.thirdTabButton);
                    this.loadingDialog.showAsDropDown(this.loadingView);
                    // loadType runs on the UI thread and queries the database only when the type
                    // is not cached. refreshView(true) then scrolls to the top and hides the
                    // loading popup.
                    loadType("1");
                    this.refreshView(true);
                }
                break;
            }
            case R.id.button_2:
            {
                if(this.selectedType != 2)
                {
                    this.selectedType = 2;
                    // selectTab takes the newly selected tab first; the order of the other two
                    // does not matter.
                    this.selectTab(this.secondTabButton, this.firstTabButton, this.thirdTabButton);
                    this.loadingDialog.showAsDropDown(this.loadingView);
                    loadType("2");
                    this.refreshView(true);
                }
                break;
            }
            case R.id.button_3:
            {
                if(this.selectedType != 3)
                {
                    this.selectedType = 3;
                    this.selectTab(this.thirdTabButton, this.secondTabButton, this.firstTabButton);
                    this.loadingDialog.showAsDropDown(this.loadingView);
                    loadType("3");
                    this.refreshView(true);
                }
                break;
            }
        }
    }

    /**
     * Highlights currentTab with blue text on the normal tab color, and gives the other two tabs
     * the plain text and background colors.
     */
    private void selectTab(Button currentTab, Button lastTab, Button lastTab2)
    {
        currentTab.setTextColor(this.getResources().getColor(R.color.tab_blue_bg));
        currentTab.setBackgroundResource(R.color.tab_normal);

        lastTab.setTextColor(this.getResources().getColor(R.color.tab_normal));
        lastTab.setBackgroundResource(R.color.tab_normal_bg);

        lastTab2.setTextColor(this.getResources().getColor(R.color.tab_normal));
        lastTab2.setBackgroundResource(R.color.tab_normal_bg);
    }

    /**
     * Shows the loading popup, then picks a source by connectivity. The popup is hidden later by
     * refreshView.
     */
    final void reloadData()
    {
        this.loadingDialog.showAsDropDown(this.loadingView);

        if(!NetworkUtil.isConnected(this))
        {
            // Offline, only the selected tab is reloaded, from the cache or the database.
            new MedicineCountLoadTask(this).execute("" + this.selectedType);
        }
        else
        {
            // Online, the cache is emptied first, so every tab rereads the database after the
            // server answers. The "0" task then sends the three requests.
            this.countCache.clear();
            new MedicineCountLoadTask(this).execute("0");
        }
    }

    /**
     * Fills medicineCounts with one type's rows, sorted by count in descending order. A cached
     * list is reused, so the database is read again only after the cache is cleared or that entry
     * is removed.
     */
    void loadType(String typeId) {
        List list = (List) this.countCache.get(typeId);

        if(list == null)
        {
            list = DataSupport.where("type=?", typeId).order("count desc").find(MedicineCount.class);
            this.countCache.put(typeId, list);
        }

        // true tells updateList that the first row already holds the largest count.
        updateList(list, true);
    }

    /**
     * Runs on MedicineCountSaveTask's background thread with the response's "result" string. That
     * string must be an object whose "list" field holds an array of entries with id, name, count
     * and create_user_id.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    void saveCountsFromJson(String jsonStr, String typeId)
    {
        try
        {
            JSONObject object = new JSONObject(jsonStr);
            String listStr = object.getString("list");
            JSONArray array = new JSONArray(listStr);
            MedicineCount count;

            // Every stored row of this type is deleted before new rows are written, so the table
            // holds only the latest answer for that type.
            DataSupport.deleteAll(MedicineCount.class, "type=?", typeId);

            for(int i = 0; i < array.length(); ++i)
            {
                JSONObject countObject = array.getJSONObject(i);

                String medicineId = countObject.getString("id");
                String medicineName = countObject.getString("name");
                int c = countObject.getInt("count");
                String createUserId = countObject.getString("create_user_id");

                // Only medicines created by this user or by creator "0" are stored. For example,
                // with userId "15", creators "15" and "0" are kept and "16" is skipped.
                if(createUserId.equals(userId) || createUserId.equals("0"))
                {
                    count = new MedicineCount(medicineId, medicineName, c, typeId);
                    count.save();
                }
            }
            this.countCache.remove(typeId); // a tab opened before this answer cached the old rows
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }

    // 进度条最大值：在最大次数上留出约九分之一的余量，且至少加1
    private int computeMaxValue(int maxCount)
    {
        // Integer division gives the headroom: 18 becomes 20 and 45 becomes 50. Below 9 the extra
        // is 0, so the +1 branch turns 5 into 6 and 0 into 1.
        int value = maxCount + maxCount / 9;

        if(value == maxCount)
        {
            value += 1;
        }

        return value;
    }

    /**
     * Copies counts into medicineCounts and sets maxCount. With sortedByCount the first row is
     * taken as the largest; otherwise every row is scanned. An empty list with sortedByCount
     * leaves maxCount at its previous value.
     */
    private void updateList(List counts, boolean sortedByCount)
    {
        MedicineCount count;
        int maxCount;

        this.medicineCounts.clear();
        this.medicineCounts.addAll(counts);

        if(!sortedByCount)
        {
            maxCount = 0;

            for(int i = 0; i < this.medicineCounts.size(); ++i)
            {
                count = (MedicineCount) this.medicineCounts.get(i);
                int value = count.getCount();

                if(maxCount < value)
                {
                    maxCount = value;
                }
            }

            this.maxCount = computeMaxValue(maxCount);
        }
        else if(this.medicineCounts.size() > 0)
        {
            count = (MedicineCount) this.medicineCounts.get(0);
            maxCount = count.getCount();
            this.maxCount = computeMaxValue(maxCount);
        }
    }

    /**
     * Tells the adapter to redraw and optionally jumps to the first row. It shows the empty view
     * only when there are no counts, and it always hides the loading popup.
     */
    void refreshView(boolean scrollToTop)
    {
        if(this.adapter != null)
        {
            this.adapter.notifyDataSetChanged();
        }

        if(scrollToTop && this.listView != null)
        {
            this.listView.setSelection(0);
        }

        if(this.emptyView != null)
        {
            if(this.medicineCounts.size() > 0)
            {
                this.emptyView.setVisibility(View.GONE);
            }
            else
            {
                this.emptyView.setVisibility(View.VISIBLE);
            }
        }

        hideLoading();
    }

    private void initViews()
    {
        this.loadingView = this.findViewById(R.id.container);
        // loadingDialog is created here, so reloadData and tab clicks depend on onCreate having
        // run. emptyHandler is a field initializer, so it is already set at this point.
        this.loadingDialog = new LoadingPopup(this, emptyHandler, R.color.medicine_loading_bg);

        View back = this.findViewById(R.id.history_back);
        back.setOnClickListener(this);
        View record = this.findViewById(R.id.history_record);
        record.setOnClickListener(this);

        this.firstTabButton = (Button) this.findViewById(R.id.button_1);
        this.secondTabButton = (Button) this.findViewById(R.id.button_2);
        this.thirdTabButton = (Button) this.findViewById(R.id.button_3);
        this.firstTabButton.setOnClickListener(this);
        this.secondTabButton.setOnClickListener(this);
        this.thirdTabButton.setOnClickListener(this);

        this.listView = (ListView) this.findViewById(R.id.pull_refresh_list);
        this.adapter = new MedicineCountAdapter(this);
        // The adapter is attached while medicineCounts is still empty; later fills reach the list
        // through refreshView.
        this.listView.setAdapter(this.adapter);

        this.emptyView = this.findViewById(R.id.empty);
    }

    final void refreshTypeOne()
    {
        if(this.selectedType == 1)
        {
            new MedicineCountLoadTask(this).execute("1");
        }
    }

    /**
     * Runs on MedicineCountLoadTask's background thread. Volley delivers the three responses to
     * their listeners on the main thread.
     */
    final void requestCounts() {
        String url;
        HashMap params;

        RequestQueue queue = Volley.newRequestQueue(this);
        params = new HashMap();
        params.put("token", SessionPrefs.getToken(this));

        // All three requests share the first stamp as end_time. Only start_time changes, taken
        // from stamps 1, 2 and 4 for types 1, 2 and 3.
        ArrayList stamps = DateUtils.getRecentTimestamps(true);
        String endTime = (String) stamps.get(0);
        params.put("end_time", endTime);

        params.put("start_time", (String) stamps.get(1));
        url = UrlBuilder.buildUrl("https://www.health.example/api/record/get/medicineCount", params);
        // Each URL string is built before start_time is overwritten, so the three requests carry
        // different ranges.
        StringRequest requestType1 = new StringRequest(Request.Method.POST, url, this.type1SuccessListener, this.type1ErrorListener);

        params.put("start_time", (String) stamps.get(2));
        url = UrlBuilder.buildUrl("https://www.health.example/api/record/get/medicineCount", params);
        StringRequest requestType2 = new StringRequest(Request.Method.POST, url, this.type2SuccessListener, this.type2ErrorListener);

        params.put("start_time", (String) stamps.get(4));
        url = UrlBuilder.buildUrl("https://www.health.example/api/record/get/medicineCount", params);
        StringRequest requestType3 = new StringRequest(Request.Method.POST, url, this.type3SuccessListener, this.type3ErrorListener);

        // The three requests are queued together. Their answers may arrive in any order, and each
        // one updates only its own type.
        queue.add(requestType1);
        queue.add(requestType2);
        queue.add(requestType3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The root view is kept because it is passed to MedicinePopup when a record is started.
        this.rootView = this.getLayoutInflater().inflate(R.layout.act_medicine_history, null);
        this.setContentView(this.rootView);

        // Read here because saveCountsFromJson filters saved rows by this id, and the first reload
        // starts only after onCreate, when the window gains focus.
        this.userId = SessionPrefs.getUserId(this);

        this.initViews();
        this.initIconArrays();
    }

    @SuppressLint("HandlerLeak")
    private Handler emptyHandler = new MedicineHandler(this);

    @Override
    protected void onDestroy()
    {
        // Closes a loading popup that is still showing before the activity is torn down.
        this.hideLoadingIfShowing();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // This reloads each time the window regains focus. While the record popup is open,
        // MedicineRecordHandler takes over and reloads only after a successful record.
        if(hasFocus && !this.isRecording) {
            reloadData();
        }
    }
}
