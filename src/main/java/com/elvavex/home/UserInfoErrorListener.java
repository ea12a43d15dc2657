/*
 * On any Volley failure, leaves the cache untouched and renders the profile from it.
 */
package com.elvavex.home;

import com.android.volley.VolleyError;
import com.android.volley.Response;

class UserInfoErrorListener implements Response.ErrorListener {

    final HomeFragment fragment;
    
    UserInfoErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
	
	@Override
    public void onErrorResponse(VolleyError error) {
        fragment.showLocalProfile();
    }
}
