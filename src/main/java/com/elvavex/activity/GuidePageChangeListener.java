/*
 * Page listener for the guide pager that only passes scroll progress to the guide screen's
 * indicator: the current page index plus the fraction already scrolled toward the next page.
 */
package com.elvavex.activity;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity guideactivity) {
		activity = guideactivity;
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		activity.indicator.setProgress(position, positionOffset);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
