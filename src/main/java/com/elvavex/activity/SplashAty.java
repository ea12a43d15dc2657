/*
 * Splash screen that starts a SplashDelayTask on a new thread each time it starts.
 * checkFirstLaunch does the routing: the guide on a first launch; otherwise login when no token is
 * saved, or the main screen when one is. Each route starts the next screen and finishes the
 * splash.
 */
package com.elvavex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elvavex.R;
import com.elvavex.util.SessionPrefs;

public class SplashAty extends BaseActivity{
    final void checkFirstLaunch() {
        SharedPreferences preferences = getSharedPreferences("isFirst", MODE_PRIVATE);
        // A missing isFirst entry counts as a first launch; this class only reads the entry and
        // never writes it.
        boolean isFirst = preferences.getBoolean("isFirst", true);

        if (!isFirst) {
            gotoMainOrLogin();
            finish();
            return;
        } else {
        	gotoGuide();
        }
    }

    private void gotoMainOrLogin() {
        String token = SessionPrefs.getToken(this);

        Intent intent;
        
        // An empty token leads to login; getToken must not return null here, or equals throws.
        intent = token.equals("") ? new Intent(this, LoginActivity.class) : 
        	new Intent(this, MainActivity.class);
        
        startActivity(intent);
        finish();
    }
    
    private void gotoGuide() {
        Intent intent;
        
        intent = new Intent(this, GuideActivity.class);
        
        startActivity(intent);
        finish();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aty_splash);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		new Thread(new SplashDelayTask(this)).start();
	}
}
