/*
 * Shows three onboarding pages in a ViewPager, with an Indicator that tracks the current page.
 * createPages must fill the pages list before setupPager attaches GuidePagerAdapter.
 * setupIndicator needs the viewPager that setupPager assigns. Every page has a button that calls
 * finishGuide, which sets isFirst to false in the "isFirst" preferences and moves on to
 * LoginActivity.
 */
package com.elvavex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elvavex.R;
import com.elvavex.application.MyApplication;
import com.elvavex.myview.Indicator;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	ViewPager viewPager;
	Indicator indicator;

	/**
	 * Backs the pager adapter; it holds the three inflated guide layouts in display order.
	 */
	ArrayList<View> pages = new ArrayList<View>();

	private void createPages() {
		LayoutInflater inflater = getLayoutInflater();
		View guide1 = inflater.inflate(R.layout.guide1, null);
		View guide2 = inflater.inflate(R.layout.guide2, null);
		View guide3 = inflater.inflate(R.layout.guide3, null);

		guide1.findViewById(R.id.to_home_1).setOnClickListener(this);
		guide2.findViewById(R.id.to_home_2).setOnClickListener(this);
		guide3.findViewById(R.id.to_home_3).setOnClickListener(this);

		// Clearing first keeps exactly three pages even if this runs more than once.
		pages.clear();
		pages.add(guide1);
		pages.add(guide2);
		pages.add(guide3);
	}

	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuidePagerAdapter(this));
	}

	private void setupIndicator() {
		indicator = (Indicator) findViewById(R.id.indicator);
		// Fixed at 3 to match the three pages added in createPages.
		indicator.setCount(3);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
	}

	private void finishGuide() {
		// 记录用户已经看过指南
		SharedPreferences preferences = getSharedPreferences("isFirst", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// 存入数据
		editor.putBoolean("isFirst", false);
		// 提交修改
		editor.commit();

		// 结束指南界面，进入登录界面
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_home_1:
		case R.id.to_home_2:
		case R.id.to_home_3:
			finishGuide();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		MyApplication.ActivityList.add(this);

		createPages();
		setupPager();
		setupIndicator();
	}

}
