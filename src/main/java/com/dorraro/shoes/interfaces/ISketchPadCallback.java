package com.dorraro.shoes.interfaces;

import android.view.MotionEvent;

import com.dorraro.shoes.ui.DoodlePad;

/**
 * A DoodlePad calls this on touch down and touch up, and when its selected tool leaves the pad.
 */
public interface ISketchPadCallback {
	/**
	 * Touch the screen
	 * @param pad the sketchpad
	 * @param event the event
	 */
	void onTouchDown(DoodlePad pad,MotionEvent event);
	/**
	 * Lift your finger
	 * @param pad the sketchpad
	 * @param event the event
	 */
	void onTouchUp(DoodlePad pad,MotionEvent event);
	/**
	 * When the selected Tool leaves the sketchpad.
	 * @param pad
	 */
	void onDestroy(DoodlePad pad);
}
