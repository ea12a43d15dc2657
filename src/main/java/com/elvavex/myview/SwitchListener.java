package com.elvavex.myview;

public interface SwitchListener {

	/**
	 * @param bool 为true向右滑动，false向左滑动
	 */
	public void onSwitch(boolean bool);
}
