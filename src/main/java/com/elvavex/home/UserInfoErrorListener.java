package com.elvavex.home;

import com.a.a.VolleyError;
import com.a.a.v;

class UserInfoErrorListener implements v {

    final HomeFragment fragment;
    
    UserInfoErrorListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
	
	@Override
    public void a(VolleyError error) {
        fragment.showLocalProfile();
    }
}
