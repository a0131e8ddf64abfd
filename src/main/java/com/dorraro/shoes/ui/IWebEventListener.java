/*
 * Callback receiving a named web event with an arbitrary payload.
 */
package com.dorraro.shoes.ui;

public interface IWebEventListener {

    public void onWebEvent(String event, Object data);
}
