/*
 * Full-screen popup for recording which medicines were taken. Its list panel shows medicines
 * stored on the device, public ones with create_user_id 0 and then the user's own, beside a
 * parallel list of checked flags. Its search panel queries the server as the user types:
 * MedicineSearchWatcher sends the query, parseSearchResult fills the suggestions, and a tapped
 * suggestion joins the pending list, after first being created on the server if it is new.
 * Confirming moves checked pending medicines to the front of the list panel and stores new ones
 * locally. Done uploads the checked ids with a time, and the caller's handler gets message 3 with
 * them, or 0 on cancel.
 */
package com.elvavex.record;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.bean.MyMedicine;
import com.elvavex.myview.LoadingPopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.Logger;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.UrlBuilder;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class MedicinePopup implements OnClickListener, Response.ErrorListener,
		Response.Listener {

	Activity activity;
	private PopupWindow popup;
	private View anchorView;

	/**
	 * True once addPending has added something since the search panel was last opened; the confirm
	 * button requires it.
	 */
	boolean hasSelection;
	private String recordTime;
	/**
	 * While true, saveRecord stamps each upload with the current time; restoreSelection turns it
	 * off to keep a given time.
	 */
	private boolean useCurrentTime = true;

	private String recordUrl;
	private String createUrl;
	private String userId;

	/**
	 * Each flags list is index-aligned with its medicine list, so every add or remove here touches
	 * both at the same index.
	 */
	ArrayList selectedFlags; // 用来标示已有药品是否被选中
	ArrayList pendingFlags; // 用来标示待选药品是否被选中

	private ArrayList selectedMedicines; // 已有药品
	private ArrayList pendingMedicines; // 待选药品

	private MedicineCheckAdapter selectedAdapter; // 已有药品适配器
	private MedicineCheckAdapter pendingAdapter; // 待选药品适配器

	private View listPanel; // 已有药品界面
	private View searchPanel; // 药品搜索界面
	private GridView chosenGrid; // 已有药品栅格视图
	
	/**
	 * Comma-joined, e.g. "3,9"; kept after saveRecord so sendResult can return the same value.
	 */
	private String medicineIds; // 选中的药品ID字符串

	private InputMethodManager inputMethodManager;

	RequestQueue requestQueue;
	EditText searchEdit;
	ProgressBar searchProgress;
	
	// 搜索结果列表视图
	ListView suggestionList;
	/**
	 * Suggestion rows in display order; when no exact match exists, the last row is a create
	 * entry.
	 */
	ArrayList searchResults = new ArrayList();  // 保存搜索结果
	Button confirmButton;
	private MedicineSearchAdapter suggestionAdapter;
	LayoutInflater inflater;

	String searchUrl;
	/**
	 * Set by parseSearchResult; tells MedicineItemClickListener whether the last row is the create
	 * entry.
	 */
	boolean exactMatchFound;
	/**
	 * Shared tag on search requests, letting each new keystroke cancel the previous search.
	 */
	String searchTag;
	/**
	 * True while the search field holds text; a reply arriving after the field was emptied does
	 * not reopen the suggestion list.
	 */
	boolean searching;
	// 药品创建成功和失败的监听器
	private Response.Listener createSuccessListener;
	private Response.ErrorListener createErrorListener;
	private Handler uiHandler;
	// 药品记录创建成功和失败的回调
	private Response.Listener recordSuccessListener;
	private Response.ErrorListener recordErrorListener;
	// 回调结果
	private Handler resultHandler;

	// 记录上传中的对话框
	public LoadingPopup recordDialog;
	// 创建药品的对话框
	public LoadingPopup createDialog;

	/**
	 * Builds everything up front, including loading local medicines; showPopup displays it
	 * afterwards.
	 */
	public MedicinePopup(final Activity activity, View anchorView,
			Handler resultHandler) {
		this.resultHandler = resultHandler;
		this.activity = activity;
		this.anchorView = anchorView;

		inputMethodManager = (InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inflater = activity.getLayoutInflater();
		View popupView = inflater.inflate(R.layout.popup_record_medicine, null);

		popup = new PopupWindow(popupView);
		// ADJUST_RESIZE with INPUT_METHOD_NEEDED lets the search field use the soft keyboard while
		// the window resizes above it.
		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popup.setFocusable(true);
		popup.setWidth(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setHeight(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		initViews(popupView);
		initRequestQueue(activity);
		initSearch(popupView, activity);
		bindButtons(popupView);
	}

	private void initRequestQueue(Activity activity) {
		requestQueue = Volley.newRequestQueue(activity);
	}

	private void initViews(View popupView) {
		selectedFlags = new ArrayList();
		pendingFlags = new ArrayList();
		
		searchUrl = "https://cd.test.medicine-api.example/api/medicine/search";
		recordUrl = "https://cd.test.medicine-api.example/api/record/create/medicine";
		createUrl = "https://cd.test.medicine-api.example/api/medicine/create";

		searchTag = "SEARCH";
		createSuccessListener = new CreateMedicineResponse(this);
		createErrorListener = new CreateMedicineError(this);
		uiHandler = new MedicineHandler(this);

		selectedMedicines = new ArrayList();
		pendingMedicines = new ArrayList();

		recordSuccessListener = new CreateRecordResponse(this);
		recordErrorListener = new CreateRecordError(this);

		// 初始化loading Popup
		recordDialog = new LoadingPopup(activity, uiHandler, R.color.center_color_desk);
		recordDialog.setMessage("正在上传");

		createDialog = new LoadingPopup(activity, uiHandler, R.color.center_color_desk);
		createDialog.setMessage("正在创建");

		listPanel = popupView.findViewById(R.id.medicine_list_panel);
		searchPanel = popupView.findViewById(R.id.medicine_search_panel);
		chosenGrid = (GridView) popupView
				.findViewById(R.id.medicine_selected_grid);
		GridView pendingGrid = (GridView) popupView
				.findViewById(R.id.medicine_new_grid);
		selectedAdapter = new MedicineCheckAdapter(this);
		selectedAdapter.setCheckMode(1);

		pendingAdapter = new MedicineCheckAdapter(this);
		pendingAdapter.setCheckMode(2);

		chosenGrid.setAdapter(selectedAdapter);
		pendingGrid.setAdapter(pendingAdapter);

		// Must follow the adapter setup, since it hands the loaded list to selectedAdapter.
		loadMedicines();
	}

	private void initSearch(View popupView, Activity activity) {
		searchProgress = (ProgressBar) popupView
				.findViewById(R.id.medicine_search_progress);
		suggestionList = (ListView) popupView
				.findViewById(R.id.medicine_suggestion_list);
		suggestionAdapter = new MedicineSearchAdapter(this);

		suggestionList.setAdapter(suggestionAdapter);
		suggestionList.setOnItemClickListener(
				new MedicineItemClickListener(this));

		final String token = SessionPrefs.getToken(activity);
		searchEdit = (EditText) popupView
				.findViewById(R.id.medicine_search_edit);
		// The token is read once here, and the watcher reuses it for every search.
		searchEdit.addTextChangedListener(new MedicineSearchWatcher(this, token));
	}

	/**
	 * Rebuilds the list panel from the local database, public medicines first and then this
	 * user's, adding one flag per entry.
	 */
	private void loadMedicines() {
		userId = SessionPrefs.getUserId(activity);
		Logger.logDebug("userId = " + userId);
		
		selectedMedicines.clear();
		selectedFlags.clear();

		ArrayList list = new ArrayList();
		List publicMedicines = DataSupport
				.where("create_user_id=?", "0")
				.find(MyMedicine.class);
		List ownMedicines = DataSupport
				.where("create_user_id=?", userId)
				.find(MyMedicine.class);

		if (publicMedicines != null && publicMedicines.size() > 0) {
			list.addAll(publicMedicines);
		}

		if (ownMedicines != null && ownMedicines.size() > 0) {
			list.addAll(ownMedicines);
		}

		for (int i = 0; i < list.size(); i++) {
			MyMedicine medicine = (MyMedicine) list.get(i);
			selectedMedicines.add(medicine);
			if (i == 1) {
				selectedFlags.add(true);
			} else {
				selectedFlags.add(false);
			}
		}
		selectedAdapter.setMedicines(selectedMedicines);
	}

	private void bindButtons(View v) {
		v.findViewById(R.id.cancel_img).setOnClickListener(this);
		v.findViewById(R.id.medicine_done_button).setOnClickListener(this);
		v.findViewById(R.id.medicine_add_button).setOnClickListener(this);
		v.findViewById(R.id.medicine_cancel_search).setOnClickListener(this);
		confirmButton = (Button) v.findViewById(R.id.medicine_confirm_button);
		confirmButton.setOnClickListener(this);
	}
	
	/**
	 * The loading popup is shown first and dismissed again when nothing is checked. With
	 * useCurrentTime the time is refreshed on each attempt. Ids and time go into a POST URL, and
	 * CreateRecordResponse or CreateRecordError handles the reply.
	 */
	private void saveRecord() {
		recordDialog.show(anchorView);
		
		medicineIds = collectSelectedIds();
		if (medicineIds.equals("")) {
			recordDialog.dismiss();
			ToastHelper.getInstance().showToast("请选择用药~");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", SessionPrefs.getToken(activity));
		params.put("value", medicineIds);
		if (useCurrentTime) {
			recordTime = DateUtils.getCurrentRecordTime();
		}
		params.put("record_time", recordTime);
		String url = UrlBuilder.buildUrl(recordUrl, params);
		StringRequest request = new StringRequest(Request.Method.POST,
				url, recordSuccessListener, recordErrorListener);
		
		requestQueue.add(request);
	}

	/**
	 * Joins the mids of checked entries with commas and drops the trailing one, e.g. mids 3, 7, 9
	 * with flags true, false, true give "3,9"; nothing checked gives an empty string.
	 */
	private String collectSelectedIds() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < selectedMedicines.size(); i++) {
			if ((Boolean) selectedFlags.get(i)) {
				buffer.append(((MyMedicine) selectedMedicines.get(i)).getMid());
				buffer.append(",");
			}
		}
		String value = buffer.toString();
		if (value.length() > 0) {
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * Walks pending entries in order; each checked one replaces any equal selected entry and is
	 * inserted at index 0 as checked, so with A then B checked the list starts B, A. A medicine is
	 * saved to the local database only when no row has its mid yet.
	 */
	private void commitSelected() {
		for (int i = 0; i < pendingFlags.size(); i++) {
			if ((Boolean) pendingFlags.get(i)) {
				MyMedicine medicine = (MyMedicine) pendingMedicines.get(i);
				
				for (int j = 0; j < selectedMedicines.size(); j++) {
					if (((MyMedicine) selectedMedicines.get(j)).equals(medicine)) {
						// Removing from both lists at the same index keeps them aligned; break
						// stops at the first match because later indices have shifted.
						selectedMedicines.remove(j);
						selectedFlags.remove(j);
						break;
					}
				}
				selectedMedicines.add(0,medicine);
				selectedFlags.add(0,true);

				List list = DataSupport
						.where("mid=?", "" + medicine.getMid())
						.find(MyMedicine.class);
				if (list.size() == 0) {
					medicine.save();
				}
			}
		}
		selectedAdapter.setMedicines(selectedMedicines);
	}

	/**
	 * Message 3 carries record_time and the comma-joined ids; the popup closes right after
	 * posting.
	 */
	final void sendResult() {
		Message message = new Message();
		message.what = 3;

		Bundle bundle = new Bundle();
		bundle.putString("record_time", recordTime);
		bundle.putString("value", medicineIds);
		message.setData(bundle);

		resultHandler.sendMessage(message);
		// close current popup
		popup.dismiss();
	}

	private void dismissPopup() {
		Message message = new Message();
		message.what = 0;
		resultHandler.sendMessage(message);
		popup.dismiss();
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(
				searchEdit.getWindowToken(), 0); // 隐藏键盘
	}

	/**
	 * True as soon as any pending flag is set; an empty pending list gives false.
	 */
	final boolean hasChecked() {
		boolean hasCheck = false;
		for (int i = 0; i < pendingFlags.size(); i++) {
			if ((Boolean) pendingFlags.get(i)) {
				hasCheck = true;
				break;
			}
		}
		return hasCheck;
	}

	/**
	 * Every selected flag is cleared before showing, so restoreSelection must run after showPopup
	 * for its checks to survive.
	 */
	public void showPopup() {
		for (int i = 0; i < selectedFlags.size(); i++) {
			if ((Boolean) selectedFlags.get(i)) {
				selectedFlags.set(i, false);
			}
		}
		popup.showAtLocation(anchorView, Gravity.FILL, 0, 0);
	}

	public void switchPanels(View hidePanel, View showPanel) {
		hidePanel.setVisibility(View.GONE);
		showPanel.setVisibility(View.VISIBLE);
	}

	/**
	 * Error path for search requests only; create and record requests have their own listeners.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		searchProgress.setVisibility(View.GONE);
		ToastHelper.getInstance().showToast("出现异常");
	}

	/**
	 * Duplicates, judged by MyMedicine.equals, are ignored; a new entry joins the pending list
	 * already checked and marks the confirm button selected.
	 */
	public void addPending(MyMedicine medicine) {
		if (!pendingMedicines.contains(medicine)) {
			pendingFlags.add(true);
			pendingMedicines.add(medicine);
			pendingAdapter.setMedicines(pendingMedicines);
			hasSelection = true;
			confirmButton.setSelected(hasSelection);
		}
	}

	@Override
	public void onResponse(Object response) {
		parseSearchResult((String) response);
	}

	/**
	 * Code 22001 stops with a toast and leaves the previous suggestions in place. Otherwise the
	 * list is rebuilt, and only the first result whose name equals the trimmed input moves to the
	 * front.
	 */
	public void parseSearchResult(String response) {
		searchProgress.setVisibility(View.GONE);
		String inputText = searchEdit.getText().toString().trim();
		exactMatchFound = false;
		try {
			JSONObject json = new JSONObject(response);
			int resultCode = json.getInt("code");
			if (resultCode == 22001) {
				ToastHelper.getInstance().showToast("查询失败...");
				return;
			}
			String result = json.getString("result");
			JSONObject resultObject = new JSONObject(result);
			String medicinesString = resultObject.getString("list");
			JSONArray jsonArray = new JSONArray(medicinesString);
			searchResults.clear();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				int mid = jsonObject.getInt("id");
				String name = jsonObject.getString("name");
				int status = jsonObject.getInt("status");
				int type = jsonObject.getInt("type");
				String createUser = jsonObject.getString("create_user_id");

				if (!exactMatchFound && inputText.equals(name)) {
					searchResults.add(0, new MyMedicine(mid, name, status, type, createUser));
					exactMatchFound = true;
				} else {
					searchResults.add(new MyMedicine(mid, name, status, type, createUser));
				}
			}
			// The create entry has mid 0 and a label quoting the typed text;
			// MedicineItemClickListener treats that last position as create.
			if (!exactMatchFound) {
				String text = "将“"
						+ searchEdit.getText().toString().trim() + "”列为用药";
				searchResults.add(new MyMedicine(0, text, 1, 1, "0"));
			}
			suggestionAdapter.notifyDataSetChanged();
			if (searching) {
				suggestionList.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			ToastHelper.getInstance().showToast("查询失败...");
		}
	}

	/**
	 * Parses the comma-separated ids, where a non-numeric or empty piece throws
	 * NumberFormatException, then checks each selected entry whose mid is among them. It stops
	 * once as many matches as ids are found. Existing checks are not cleared, and the given time
	 * is kept for the next upload.
	 */
	public void restoreSelection(String ids, String recordTime) {
		this.recordTime = recordTime;
		this.useCurrentTime = false;
		String[] medIds = ids.split(",");
		int[] medicineIds = new int[medIds.length];
		for (int i = 0; i < medicineIds.length; i++) {
			medicineIds[i] = Integer.valueOf(medIds[i]);
		}
		int count = 0;
		for (int i = 0; i < selectedMedicines.size(); i++) {
			int mid = ((MyMedicine) selectedMedicines.get(i)).getMid();
			for (int j = 0; j < medicineIds.length; j++) {
				if (mid == medicineIds[j]) {
					selectedFlags.set(i, true);
					count++;
					break;
				}
			}
			if (count == medicineIds.length) {
				break;
			}
		}
		selectedAdapter.setMedicines(selectedMedicines);
	}

	/**
	 * Sends the URL-encoded name and the token as query parameters of a POST;
	 * CreateMedicineResponse then adds the new medicine to the pending list.
	 */
	public void createMedicine(String name) {
		createDialog.show(anchorView);
		String medicineName = URLEncoder.encode(name); // 对要创建的用药名进行URL编码
		String token = SessionPrefs.getToken(activity);

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(createUrl);
		urlBuilder.append("?&").append("name")
				.append("=").append(medicineName);
		urlBuilder.append("&").append("token").append("=")
				.append(token);
		String url = urlBuilder.toString();
		StringRequest request = new StringRequest(Request.Method.POST,
				url, createSuccessListener, createErrorListener);
		request.setTag("CREATE");
		requestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭弹窗
		case R.id.cancel_img:
			dismissPopup();
			break;
		// 切换到药品搜索界面
		case R.id.medicine_add_button:
			// Clearing the text also runs the watcher's blank branch, hiding the suggestions; the
			// pending state is reset so each search session starts empty.
			searchEdit.setText("");
			pendingMedicines.clear();
			pendingFlags.clear();
			pendingAdapter.notifyDataSetChanged();
			hasSelection = false;
			confirmButton.setSelected(hasSelection);
			switchPanels(listPanel, searchPanel);
			break;
		// 保存用药
		case R.id.medicine_done_button:
			saveRecord();
			break;
		// 退出药品搜索界面
		case R.id.medicine_cancel_search:
			switchPanels(searchPanel, listPanel);
			hideKeyboard();
			break;
		
		case R.id.medicine_confirm_button:
			// hasSelection only becomes true through addPending, so confirm works once something
			// has been added in this session.
			if (!hasSelection) {
				ToastHelper.getInstance().showToast("请勾选要添加药品");
				return;
			}
			commitSelected();
			switchPanels(searchPanel, listPanel);
			hideKeyboard();
			break;
		}
	}
}
