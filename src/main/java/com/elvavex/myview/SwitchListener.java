package com.elvavex.myview;

public interface SwitchListener {

	/**
	 * @param toRight 为true向右滑动，false向左滑动
	 */
	public void onSwitch(boolean toRight);
}
