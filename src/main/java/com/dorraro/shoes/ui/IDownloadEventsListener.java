/*
 * Callback receiving a named download event with an arbitrary payload.
 */
package com.dorraro.shoes.ui;

public interface IDownloadEventsListener {

    public void onDownloadEvent(String event,Object data);
}
