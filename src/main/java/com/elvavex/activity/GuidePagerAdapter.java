/*
 * Pager adapter over the guide screen's list of prebuilt page views: the count is the list size,
 * and showing or dropping a page adds or removes that same view on the guide's pager.
 */
package com.elvavex.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class GuidePagerAdapter extends PagerAdapter {

	final GuideActivity activity;
	GuidePagerAdapter(GuideActivity guideactivity) {
		activity = guideactivity;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = activity.pages.get(position);
		activity.viewPager.removeView(view);
	}

	@Override
	public int getCount() {
		return activity.pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup group, int position) {
		View view = activity.pages.get(position);
		activity.viewPager.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the item object that instantiateItem returns, so an identity
		// comparison is enough.
		return view == object;
	}
}
