package com.dorraro.waterfall;

/**
 * HANDLER_WHAT tags size messages from FlowView.
 */
public class Constants {
    /**
     * Handler what
     */
    public static final int HANDLER_WHAT = 1;
    /**
     * 连续加载message 处理的间隔时间
     */
    public static final int MESSAGE_DELAY = 20;
}
