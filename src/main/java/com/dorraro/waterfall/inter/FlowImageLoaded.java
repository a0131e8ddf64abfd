/*
 * Declares a single no-argument callback with nothing passed back to the listener.
 */
package com.dorraro.waterfall.inter;

/**
 * 单行加载完成回调
 *
 */
public interface FlowImageLoaded {
	void imageHasLoaded();
}
