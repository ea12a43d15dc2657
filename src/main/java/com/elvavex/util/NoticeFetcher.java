package com.elvavex.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvavex.alarm.AlarmScheduler;
import com.elvavex.bean.DailyRemind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Downloads today's reminders and replaces the stored DailyRemind rows with them, ordered by
 * time and numbered from localId 0. It then saves the day's stamp and the next notice, and
 * restarts the alarm chain. Any answer other than code 22000 changes nothing.
 */
public class NoticeFetcher {
	private static final String LIST_URL = "https://notice.example/api/notice/list";

	private static NoticeFetcher instance;

	private RequestQueue requestQueue;

	private NoticeFetcher() {
	}

	public static synchronized NoticeFetcher getInstance() {
		if (instance == null) {
			instance = new NoticeFetcher();
		}
		return instance;
	}

	public void fetchNotices(Context context, String token) {
		// Receivers pass a short-lived Context, so the queue and the listener keep the app one.
		final Context appContext = context.getApplicationContext();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(appContext);
		}
		// The stamp saved on success is the end of the day asked for.
		final String requestTime = DateUtils.currentTimestamp();
		String url = LIST_URL + "?&token=" + token + "&day=" + DateUtils.getToday();

		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(appContext, response, requestTime);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.logDebug("获取提醒失败: " + error);
			}
		});
		requestQueue.add(request);
	}

	private void handleResponse(Context context, String response, String requestTime) {
		List<DailyRemind> reminds = new ArrayList<DailyRemind>();
		String next;
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("code") != 22000) {
				Logger.logDebug("获取提醒返回: " + response);
				return;
			}
			JSONObject result = json.getJSONObject("result");
			JSONArray list = result.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				// localId is set after sorting.
				reminds.add(new DailyRemind(0, item.getInt("id"), text(item, "rule_id"),
						item.getInt("type"), item.optInt("sub_type"), item.getString("notice_time"),
						item.getInt("status"), text(item, "medicine_list"), text(item, "content"),
						text(item, "display_medicine")));
			}
			next = text(result, "next");
		} catch (JSONException e) {
			// Parsed completely before anything is stored, so a bad answer keeps the old data.
			e.printStackTrace();
			return;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}

		Collections.sort(reminds, new Comparator<DailyRemind>() {
			@Override
			public int compare(DailyRemind a, DailyRemind b) {
				long ta = Long.parseLong(a.getRemindTime());
				long tb = Long.parseLong(b.getRemindTime());
				return ta < tb ? -1 : (ta == tb ? 0 : 1);
			}
		});

		DataSupport.deleteAll(DailyRemind.class);
		for (int i = 0; i < reminds.size(); i++) {
			DailyRemind remind = reminds.get(i);
			remind.setLocalId(i);
			remind.save();
		}

		context.getSharedPreferences("remind", Context.MODE_PRIVATE).edit()
				.putString("stamp", DateUtils.getDayEndTimestamp(requestTime)).commit();
		SessionPrefs.saveNext(context, next);

		AlarmScheduler.getInstance().scheduleAlarm(context, 0);
	}

	/** The value as text; a missing key or JSON null gives "" (getString would give "null"). */
	private static String text(JSONObject json, String key) throws JSONException {
		return json.isNull(key) ? "" : json.getString(key);
	}
}
