/*
 * Groups waterfall settings in public mutable fields; page size, picture total and message delay
 * keep their defaults unless reassigned.
 */
package com.dorraro.waterfall;

import android.view.ViewGroup;

/**
 * 滑动视图配置类
 *
 */
public class WaterFallOption {

    public int  column_count = 3;
    public int  pageCount = 30;
    public int  pictureTotalCount = 1000;
    public int  message_delay = 200;
    public int  itemWidth;
    public ViewGroup waterFallContainer;

    /**
     * The third argument replaces the default of three columns.
     */
    public WaterFallOption(ViewGroup container,int itemWidth,int count) {
        this.waterFallContainer = container;
        this.itemWidth = itemWidth;
        this.column_count = count;
    }
}
