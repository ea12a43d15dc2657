/*
 * Shows the reminders stored locally through LitePal as one list split into ended and upcoming
 * sections, and lets the user confirm, ignore or expand each one. onCreateView loads the rows,
 * computes firstUpcomingIndex and attaches RemindAdapter, which calls createViewHolder and
 * bindItem for each row. Confirming stores the row in the pending fields and opens a record popup,
 * whose result message reaches RemindHandler and calls confirmPendingRemind; ignoring calls
 * changeRemindStatus directly. A status change updates the object in memory, redraws the list,
 * saves the row to the database and sends a PUT through a Volley queue.
 */
package com.elvavex.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.R;
import com.elvavex.bean.DailyRemind;
import com.elvavex.record.BloodPressurePopup;
import com.elvavex.record.BloodSugarPopup;
import com.elvavex.record.MedicinePopup;
import com.elvavex.util.DateUtils;
import com.elvavex.util.SessionPrefs;
import com.elvavex.util.ToastHelper;
import com.elvavex.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RemindFragment extends Fragment {

	RemindAdapter adapter;

	/**
	 * Filled in database order; bindItem treats each index below firstUpcomingIndex as ended, so
	 * the two sections match end times only when rows arrive in end-time order.
	 */
	ArrayList reminds = new ArrayList();

	private ListView listView;

	private View emptyView, noticeLayout;
	private TextView noticeTypeText, noticeDateText, noticeTimeText;

	@SuppressLint("HandlerLeak") private Handler handler = new RemindHandler(this);

	/**
	 * Index of the single expanded row, or -1 for none; every bindItem call compares its position
	 * against it.
	 */
	int expandedPosition = -1;
	/**
	 * Index of the first reminder whose end time is still ahead, reminds.size() when every one has
	 * ended, and 0 for an empty list.
	 */
	private int firstUpcomingIndex;

	private View addRecordView;
	private Activity activity;
	private RequestQueue requestQueue;
	private String updateUrl = "https://notice.example/api/notice/update";

	BloodSugarPopup bloodSugarRecord;

	BloodPressurePopup bloodPressureRecord;
	MedicinePopup medicineRecord;

	/**
	 * Set by ConfirmClickListener just before a record page opens and read by
	 * confirmPendingRemind; they hold only the most recently confirmed row.
	 */
	DailyRemind pendingRemind;

	ViewHolder pendingHolder;

	int pendingPosition;

	private Response.Listener responseListener = new ResponseListener(this);

	private Response.ErrorListener errorListener = new ErrorListener(this);

	/**
	 * Order matters: the list is reloaded before the index is recomputed, and both happen before
	 * the adapter redraws.
	 */
	public void reload() {
		loadReminds();
		updateFirstUpcomingIndex();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The queue exists before any row can send an update, and onDestroyView stops it.
		requestQueue = Volley.newRequestQueue(getActivity());
		activity = getActivity();
		addRecordView = inflater.inflate(R.layout.add_record_menu, null);
		View rootView = inflater.inflate(R.layout.fragment_remind, null);
		// initViews and the listView lookup must come before loadReminds, which toggles the empty,
		// notice and list views.
		initViews(rootView);
		listView = (ListView) rootView.findViewById(R.id.lv_remind_items);
		loadReminds();
		setupRemindToggle(rootView);
		// setupList computes firstUpcomingIndex from the rows just loaded, before the adapter
		// binds any of them.
		setupList(rootView);
		setupSettingsButton(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// onCreateView makes a new queue for each view, so this one's threads end with its view.
		requestQueue.stop();
		super.onDestroyView();
	}

	private void setupRemindToggle(View rootView) {
		SharedPreferences pres = getActivity().getSharedPreferences("ifRemind",
				Activity.MODE_PRIVATE);
		// A missing preference counts as true, so the banner shows until RemindToggleListener
		// stores false.
		boolean ifRemind = pres.getBoolean("ifRemind", true);
		if (ifRemind) {
			View remind_close_rl = rootView
					.findViewById(R.id.remind_close_rl);
			remind_close_rl.setVisibility(View.VISIBLE);
			View remind_close = rootView
					.findViewById(R.id.iv_have_read);
			remind_close.setOnClickListener(new RemindToggleListener(this, remind_close_rl,
					pres));
		}
	}

	private void setupSettingsButton(View rootView) {
		View settings = rootView.findViewById(R.id.rl_action_settings);
		settings.setOnClickListener(new SettingsClickListener(this));
	}

	private void setupList(View rootView) {
		updateFirstUpcomingIndex();
		View footerView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_remind_tail, null);
		// The footer is added before setAdapter and passed as not selectable.
		listView.addFooterView(footerView, null, false);
		adapter = new RemindAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Looks up each child view once per inflated row so getView can reuse them through the tag.
	 */
	final ViewHolder createViewHolder(View convertView) {
		View moreView = convertView.findViewById(R.id.rl_click);
		TextView dividerView = (TextView) convertView
				.findViewById(R.id.divide_line);
		ImageView remindImageView = (ImageView) convertView
				.findViewById(R.id.iv_remind);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		TextView contentView = (TextView) convertView
				.findViewById(R.id.tv_remind_content);
		TextView remarkView = (TextView) convertView
				.findViewById(R.id.tv_remark);
		ImageView bellView = (ImageView) convertView
				.findViewById(R.id.iv_remind_bell);
		ImageView stateView = (ImageView) convertView
				.findViewById(R.id.iv_remind_state);
		ImageView arrowView = (ImageView) convertView
				.findViewById(R.id.iv_unfold);
		Button unfoldButton = (Button) convertView
				.findViewById(R.id.bt_unfold);
		Button okButton = (Button) convertView
				.findViewById(R.id.bt_record_one);
		Button cancelButton = (Button) convertView
				.findViewById(R.id.bt_record_two);
		TextView lineView = (TextView) convertView
				.findViewById(R.id.line);

		ViewHolder holder = new ViewHolder(moreView, dividerView, remindImageView,
				timeView, contentView, remarkView, bellView, stateView, arrowView,
				unfoldButton, okButton, cancelButton, lineView);
		return holder;
	}

	/**
	 * A row counts as ended when its index is below firstUpcomingIndex: with firstUpcomingIndex 2,
	 * rows 0 and 1 use bindEndedItem and rows 2 onward bindUpcomingItem.
	 */
	void bindItem(ViewHolder holder, int position) {
		updateDividers(holder, position);

		DailyRemind remind = (DailyRemind) reminds.get(position);
		boolean expired = position < firstUpcomingIndex;

		if (expired) {// 已过期
			bindEndedItem(holder, remind);
		} else {
			bindUpcomingItem(holder, remind);
		}
		// Expanded state and listeners are reset on every bind, since the holder may have been
		// showing another position.
		setExpandedState(holder, position, expandedPosition);
		setClickListeners(holder, position, remind);

	}

	private void setClickListeners(ViewHolder holder, int position,
			DailyRemind remind) {
		// New listeners capture this row's reminder and position, replacing those left on a reused
		// row.
		holder.unfoldButton
				.setOnClickListener(new ExpandClickListener(this, holder, position));
		holder.okButton
				.setOnClickListener(new ConfirmClickListener(this, remind, holder, position));
		holder.cancelButton
				.setOnClickListener(new IgnoreClickListener(this, remind, holder, position));
	}

	private void setExpandedState(ViewHolder holder, int position,
			int expandedPosition) {
		if (position == expandedPosition) {
			expandItem(holder);
		} else {
			collapseItem(holder);
		}
	}

	/**
	 * Upcoming rows get dimmed text, the grey icon set, a status icon only once handled, and a
	 * bell while due.
	 */
	private void bindUpcomingItem(ViewHolder holder, DailyRemind remind) {
		dimItemText(holder);
		holder.timeView.setText(remind.getDisplayTime());
		int remindType = remind.getRemindType();
		setTypeColor(holder.timeView, remindType);// 类型文字颜色
		setGreyTypeIcon(holder.remindImageView, remindType);// 类型图标
		updateActionButtons(holder, remindType, remind);
		int status = remind.getRemindStatus();
		setStatusVisibility(holder.stateView, status);
		int recordType = remind.getSubType();
		// Type 99 shows its own content text in place of a built status phrase.
		if (remindType == 99)
			holder.contentView.setText(remind.getContent());
		else
			setUpcomingStatusText(holder.contentView, status, remindType,
					recordType);
		updateBellVisibility(holder.bellView, remind.getStartTime(),
				remind.getEndTime(), remind.getRemindStatus());
	}

	/**
	 * resetItemColors also shows the status icon and hides the bell, so ended rows show a warning,
	 * tick or ignore mark for statuses 0 to 2.
	 */
	private void bindEndedItem(ViewHolder holder, DailyRemind remind) {
		resetItemColors(holder);
		holder.timeView.setText(remind.getDisplayTime());
		int remindType = remind.getRemindType();
		setTypeIcon(holder.remindImageView, remindType);
		updateActionButtons(holder, remindType, remind);
		int remindStatus = remind.getRemindStatus();
		setStatusIcon(holder.stateView, remindStatus);

		int recordType = remind.getSubType();

		if (remindType == 99)//通知
			holder.contentView.setText(remind.getContent());
		else
			setEndedStatusText(holder.contentView, remindStatus, remindType,
					recordType);
	}

	/**
	 * Builds "<status><action>". For example, status 1, type 1 and recordType 2 give "已按时测量空腹血糖".
	 * An unknown status or type leaves its part out. Only the status 0 text differs from
	 * setEndedStatusText.
	 */
	private void setUpcomingStatusText(TextView contentView, int status, int type,
			int recordType) {
		StringBuffer buf = new StringBuffer();
		switch (status) {// 按时|忽略
		case 0:
			buf.append("请按时");
			break;
		case 1:
			buf.append("已按时");
			break;
		case 2:
			buf.append("已忽略");
			break;
		}

		switch (type) {
		case 1:// 血糖测试
			appendBloodSugarLabel(recordType, buf);
			break;
		case 2:
			appendBloodPressureLabel(recordType, buf);
			break;
		case 3:// 药物
			buf.append("服药");
			break;
		}
		contentView.setText(buf);
	}

	private void appendBloodPressureLabel(int recordType, StringBuffer buf) {
		// Subtypes 1 and 2 have their own labels; any other value, 0 included, gives the general
		// one.
		switch (recordType) {
		case 1:
			buf.append("测量随机血压");
			break;
		case 2:
			buf.append("测量清晨血压");
			break;
		default:
			buf.append("测量血压");
			break;
		}
	}

	private void appendBloodSugarLabel(int recordType, StringBuffer buf) {
		// Subtypes 2 and 3 have their own labels; any other value, 1 included, gives the general
		// one.
		switch (recordType) {
		case 2:
			buf.append("测量空腹血糖");
			break;
		case 3:
			buf.append("测量饭后血糖");
			break;
		default:
			buf.append("测量血糖");
			break;
		}

	}

	/**
	 * Built like setUpcomingStatusText: state 0, type 3 gives "未按时服药".
	 */
	private void setEndedStatusText(TextView contentView, int state, int type,
			int recordType) {
		StringBuffer buf = new StringBuffer();
		switch (state) {// 按时|忽略
		case 0:
			buf.append("未按时");
			break;
		case 1:
			buf.append("已按时");
			break;
		case 2:
			buf.append("已忽略");
			break;
		}

		switch (type) {
		case 1:// 血糖测试
			appendBloodSugarLabel(recordType, buf);
			break;
		case 2:
			appendBloodPressureLabel(recordType, buf);
			break;
		case 3:// 药物
			buf.append("服药");
			break;
		}
		contentView.setText(buf);
	}

	/**
	 * Values other than 0 to 2 leave the current image unchanged.
	 */
	private void setStatusIcon(ImageView stateView, int state) {
		switch (state) {
		case 0:// 没做
			stateView.setImageResource(R.drawable.ico_warning_icon);
			break;
		case 1:// 按时
			stateView.setImageResource(R.drawable.ico_tick_icon);
			break;
		case 2:// 忽略
			stateView.setImageResource(R.drawable.ico_ignore_icon);
			break;
		}
	}

	/**
	 * Besides the normal text colours, this hides the bell and detail area, resets the arrow and
	 * shows the status icon, undoing what an upcoming row may have left on a reused view.
	 */
	private void resetItemColors(ViewHolder holder) {
		holder.bellView.setVisibility(View.GONE);
		holder.moreView.setVisibility(View.GONE);
		holder.arrowView.setImageResource(R.drawable.icon_notice_un_expand);
		holder.stateView.setVisibility(View.VISIBLE);
		holder.timeView.setTextColor(getResources().getColor(R.color.remind_text));
		holder.contentView.setTextColor(getResources().getColor(R.color.remind_text));
		holder.remarkView.setTextColor(getResources().getColor(R.color.remind_text));
	}

	/**
	 * The time text colour is set separately by setTypeColor, per type.
	 */
	private void dimItemText(ViewHolder holder) {
		holder.contentView.setTextColor(getResources().getColor(R.color.remind_dim_text));
		holder.remarkView.setTextColor(getResources().getColor(R.color.remind_dim_text));
	}

	/**
	 * The header divider marks the start of each section and the row line is hidden on each
	 * section's last row: with 5 rows and firstUpcomingIndex 2, dividers show at 0 and 2, and
	 * lines hide at 1 and 4.
	 */
	private void updateDividers(ViewHolder holder, int position) {
		if (position == 0 || position == firstUpcomingIndex) {
			holder.dividerView.setVisibility(View.VISIBLE);
		} else {
			holder.dividerView.setVisibility(View.GONE);
		}
		if (position == reminds.size() - 1 || position == firstUpcomingIndex - 1) {
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}
	}

	private void updateActionButtons(ViewHolder holder, int type,
			DailyRemind remind) {
		// Handled rows (status 1) give both buttons the btn_share background; other statuses use
		// the blue and yellow selectors.
		if (remind.getRemindStatus() == 1) {
			holder.okButton.setBackgroundResource(R.drawable.btn_share);
			holder.cancelButton.setBackgroundResource(R.drawable.btn_share);
		} else {
			holder.okButton.setBackgroundResource(R.drawable.btn_blue_remind_select);
			holder.cancelButton.setBackgroundResource(R.drawable.btn_yellow_remind_select);
		}
		// Medicine rows (type 3) also show their medicine list in remarkView; the confirm label
		// depends on the type.
		if (type == 3) {
			holder.okButton.setText("我已服药");
			holder.remarkView.setVisibility(View.VISIBLE);
			String medicines = remind.getDisplayMedicine();
			holder.remarkView.setText(medicines);
		} else {
			holder.remarkView.setVisibility(View.GONE);
			if (type == 99)
				holder.okButton.setText("我知道了");
			else
				holder.okButton.setText("我已测试");
		}
	}

	/**
	 * Ends at 8:00, 12:00 and 18:00 with the time now 10:00 give 1; if all have passed, the result
	 * is the list size and every row counts as ended.
	 */
	private void updateFirstUpcomingIndex() {
		firstUpcomingIndex = 0;
		long time = System.currentTimeMillis();
		boolean allFinished = true;
		for (int i = 0; i < reminds.size(); i++) {
			DailyRemind r = (DailyRemind) reminds.get(i);
			long end = r.getEndTime();
			if (end > time) {
				firstUpcomingIndex = i;
				allFinished = false;
				break;
			}
		}
		if (allFinished)
			firstUpcomingIndex = reminds.size();
	}

	private void loadReminds() {
		// The same list object is cleared and refilled, so the adapter, which reads this field,
		// sees the new rows.
		List reminds = DataSupport.findAll(DailyRemind.class);
		this.reminds.clear();
		this.reminds.addAll(reminds);
		for (int i = 0; i < this.reminds.size(); i++) {
			DailyRemind dr = (DailyRemind) this.reminds.get(i);
			Log.e("RemindFragment", dr.toString());
		}
		// With no reminders the list is hidden and the empty view shown, plus the notice from
		// SessionPrefs.getNext unless it is "" or "false".
		if (this.reminds == null || this.reminds.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			// 最新消息
			String message = SessionPrefs.getNext(getActivity());
			if (!message.equals("") && !message.equals("false")) {
				noticeLayout.setVisibility(View.VISIBLE);
				showNotice(message);
			} else {
				noticeLayout.setVisibility(View.GONE);
			}

		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void initViews(View rootView) {
		// 1.用于判断当前页面是否有提醒信息.
		emptyView = rootView.findViewById(R.id.layout_empty);
		noticeLayout = rootView.findViewById(R.id.layout_notice);
		noticeTypeText = (TextView) rootView.findViewById(R.id.tv_notice_type);
		noticeDateText = (TextView) rootView.findViewById(R.id.tv_notice_date);
		noticeTimeText = (TextView) rootView.findViewById(R.id.tv_notice_time);
	}

	/**
	 * Expects a JSON object with notice_true_time and type, and content for type 99; a parse error
	 * or missing key is only printed, leaving the later fields as they were.
	 */
	private void showNotice(String json) {
		JSONObject notice;
		try {
			notice = new JSONObject(json);
			String trueTime = notice.getString("notice_true_time");
			// Index 0 of the result fills the date field and index 1 the time field.
			String[] datetime = DateUtils.timestampToDateAndTime(trueTime);
			noticeDateText.setText(datetime[0]);
			noticeTimeText.setText(datetime[1]);
			// 2.展示远程提醒信息，根据type判断是否是通知
			int remindType = notice.getInt("type");// 获取类型,测试血糖1，测试血压2，服药3,通知99
			switch (remindType) {
			case 1:
				noticeTypeText.setText("测量血糖");
				break;
			case 2:
				noticeTypeText.setText("测量血压");
				break;
			case 3:
				noticeTypeText.setText("服药");
				break;
			case 99:
				String content = notice.getString("content");
				noticeTypeText.setText(content);
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setStatusVisibility(ImageView stateView, int status) {
		switch (status) {// 按时|忽略
		case 0:
			// A pending upcoming item has nothing to mark yet, so its status icon is hidden.
			stateView.setVisibility(View.GONE);
			break;
		case 1:
			stateView.setImageResource(R.drawable.ico_tick_icon);
			stateView.setVisibility(View.VISIBLE);
			break;
		case 2:
			stateView.setImageResource(R.drawable.ico_ignore_icon);
			stateView.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void setGreyTypeIcon(ImageView remindImage, int type) {
		switch (type) {
		case 1:
			remindImage.setImageResource(R.drawable.ico_blood_glucose_icon2);// 血糖图标
			break;
		case 2:
			remindImage.setImageResource(R.drawable.ico_blood_pressure_icon2);// 血压图标
			break;
		case 3:
			remindImage.setImageResource(R.drawable.ico_dosing_icon2);// 服药图标
			break;
		case 99:// 备注
			remindImage.setImageResource(R.drawable.icon_attention_right);
			break;
		}
	}

	private void setTypeColor(TextView timeView, int type) {
		// 设置文字颜色
		switch (type) {
		case 1:// 血糖测试
			timeView.setTextColor(getResources().getColor(R.color.remind_glucose_color));
			break;
		case 2:
			timeView.setTextColor(getResources().getColor(R.color.remind_pressure_color));
			break;
		case 3:// 药物
			timeView.setTextColor(getResources().getColor(R.color.remind_medicine_color));
			break;
		case 99:// 备注
			timeView.setTextColor(getResources().getColor(R.color.remind_notice_color));
			break;
		}
	}

	private void setTypeIcon(ImageView remindImage, int type) {
		switch (type) { // RemindType:定义类型:
		// 测试血糖 1
		// 测试血压2
		// 服药3
		// 通知99
		case 1:
			remindImage.setImageResource(R.drawable.ico_blood_glucose_icon);// 血糖图标
			break;
		case 2:
			remindImage.setImageResource(R.drawable.ico_blood_pressure_icon);// 血压图标
			break;
		case 3:
			remindImage.setImageResource(R.drawable.ico_dosing_icon);// 服药图标
			break;
		case 99:// 备注
			remindImage.setImageResource(R.drawable.ico_note_icon);
			break;
		}

	}

	/**
	 * The bell shows only for a pending reminder (status 0) while now lies within start and end
	 * inclusive: start 9:00, end 10:00 and now 9:30 show it.
	 */
	private void updateBellVisibility(ImageView bellView, long start,
			long end, int remindStatus ) {
		long now = System.currentTimeMillis();
		if (remindStatus == 0 && now >= start && now <= end) {
			bellView.setVisibility(View.VISIBLE);
		} else {
			bellView.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Changes only the detail area and arrow; callers keep expandedPosition in step.
	 */
	void collapseItem(ViewHolder holder) {
		holder.moreView.setVisibility(View.GONE);
		holder.arrowView.setImageResource(R.drawable.icon_notice_un_expand);
	}

	void expandItem(ViewHolder holder) {
		holder.moreView.setVisibility(View.VISIBLE);
		holder.arrowView.setImageResource(R.drawable.icon_notice_expand);
	}

	/**
	 * Finds the stored row by localID and updates the first match only; with no match the database
	 * is left unchanged.
	 */
	private void saveRemindStatus(int id, int status) {
		List remindList = DataSupport.where("localID = " + id).find(
				DailyRemind.class);
		if (remindList.size() > 0) {
			DailyRemind re = (DailyRemind) remindList.get(0);
			re.setRemindStatus(status);
			re.save();
		}
		
	}

	void showBloodSugarResult(Message msg) {
		Bundle bundle = msg.getData();
		// Reads the "value" key from the popup's message bundle.
		String value = "血糖值：" + bundle.getString("value") + "mmol/L";
		ToastHelper.showCustomToast(getActivity(), "记录血糖成功！", value);
	}

	void showMedicineResult(Message msg) {
		ToastHelper.showCustomToast(getActivity(), "记录用药成功！", "");
	}

	void showBloodPressureResult(Message msg) {
		Bundle bundle = msg.getData();
		// Reads the "high_value" and "low_value" keys from the popup's message bundle.
		String value = "高压值： " + bundle.getString("high_value") + "mmHg"
				+ "\n" + "低压值： " + bundle.getString("low_value") + "mmHg";
		ToastHelper.showCustomToast(getActivity(), "记录血压成功！", value);
	}

	/**
	 * Types 1 to 3 open a popup sharing addRecordView and the handler, and its later message
	 * confirms the pending row; type 99 needs no input and confirms at once. Any other type does
	 * nothing.
	 */
	void openRecordPage(DailyRemind reminder) {
		int remindType = reminder.getRemindType();
		switch (remindType) {
		// 点击图标弹出窗口
		case 1:// 血糖
			bloodSugarRecord = new BloodSugarPopup(activity,
					addRecordView, handler);
			bloodSugarRecord
					.setRecordTime(reminder.getRemindTime());
			bloodSugarRecord.showForType(reminder.getSubType());
			break;
		case 2:
			bloodPressureRecord = new BloodPressurePopup(activity,
					addRecordView, handler);
			bloodPressureRecord.setRecordTime(reminder
					.getRemindTime());
			bloodPressureRecord.showForType(reminder.getSubType());
			break;
		case 3:// 用药
			medicineRecord = new MedicinePopup(activity,
					addRecordView, handler);
			medicineRecord.showPopup();
			// 设置已选中的药品和时间
			medicineRecord.restoreSelection(reminder.getMedicineList(),
					reminder.getRemindTime());
			break;
		case 99:// 备注
			confirmPendingRemind();
			break;
		}
	}

	/**
	 * Relies on the pending fields set by ConfirmClickListener and marks that reminder on time
	 * (status 1).
	 */
	final void confirmPendingRemind() {
		collapseItem(pendingHolder);//收起它
		expandedPosition = -1;
		changeRemindStatus(pendingRemind, pendingPosition, 1);
	}

	void changeRemindStatus(DailyRemind remind, int position, int status) {
		// Memory is updated first so the redraw shows the new status, then the database row, then
		// the server.
		remind.setRemindStatus(status);
		adapter.notifyDataSetChanged();
		saveRemindStatus(remind.getLocalId(), status);
		sendStatusUpdate(remind,status);
	}

	private void sendStatusUpdate(DailyRemind remind,int status) {
		String  token = SessionPrefs.getToken(getActivity());
		// When ruleId is null or empty, the remindId converted to text is sent as rule_id.
		String ruleId=remind.getRuleId();
		if(ruleId==null||ruleId.equals(""))
			//没有ruleId时用remindId代替
			ruleId=remind.getRemindId()+"";
		Log.e("RemindFragment", "rule_id = " + ruleId);
		String timestamp = DateUtils.currentTimestamp();
		String handleTime = DateUtils.getToday();
		// The query carries token, rule_id, handle_time as the current timestamp, the status, and
		// day as today's date.
		String url=updateUrl+"?&token="+token+"&rule_id="+ruleId+"&handle_time="+timestamp+"&status="+status+"&day="+handleTime;
		// 日志中隐藏token
		Log.e("RemindFragment", "url = " + url.replace("token=" + token, "token=***"));
		StringRequest sr=new StringRequest(Request.Method.PUT, url, responseListener, errorListener);
		// The tag lets every queued update be cancelled together through RequestQueue.cancelAll.
		sr.setTag("UPDATE");
		requestQueue.add(sr);
	}

}// end of remindFragment
