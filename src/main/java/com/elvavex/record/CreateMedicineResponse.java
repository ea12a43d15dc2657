/*
 * Success callback for creating a medicine on the server. It closes the creating dialog, then
 * reads the JSON reply. Only code 22000 leads on: the result string is parsed again as an object
 * and turned into a MyMedicine that joins the owner's pending list already checked. Other codes
 * and JSON errors leave the pending list unchanged.
 */
package com.elvavex.record;

import com.android.volley.Response;
import com.elvavex.bean.MyMedicine;

import org.json.JSONException;
import org.json.JSONObject;

class CreateMedicineResponse implements Response.Listener {
	final MedicinePopup owner;

	CreateMedicineResponse(MedicinePopup owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(Object response) {
		parseCreateResponse((String) response);
	}

	public void parseCreateResponse(String response) {
		owner.createDialog.dismiss();
		try {
			JSONObject json = new JSONObject(response);
			int i = json.getInt("code");
			if (i == 22000) {
				String result = json
						.getString("result");
				JSONObject resultObject = new JSONObject(result);
				int mid = resultObject.getInt("id");
				String name = resultObject
						.getString("name");
				int type = resultObject
						.getInt("type");
				String createUser = resultObject
						.getString("create_user_id");
				// Status is fixed at 1 here instead of being read from the reply.
				owner.addPending(new MyMedicine(mid, name, 1, type, createUser));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
