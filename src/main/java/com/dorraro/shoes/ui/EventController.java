/*
 * Process-wide singleton that hands each web event to its registered listeners one after another,
 * on the caller's thread.
 */
package com.dorraro.shoes.ui;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the web page's events to every registered IWebEventListener, in the order they were added.
 */
public class EventController {

	private static final EventController INSTANCE = new EventController();

	/**
	 * Copy-on-write list: listeners may add or remove themselves during fireWebEvent without an
	 * exception, and such changes apply from the next event on; addIfAbsent ignores a listener
	 * that is already registered.
	 */
	private final CopyOnWriteArrayList<IWebEventListener> webListeners = new CopyOnWriteArrayList<IWebEventListener>();

	private EventController() {
	}

	public static EventController getInstance() {
		return INSTANCE;
	}

	public void addWebEventListener(IWebEventListener listener) {
		webListeners.addIfAbsent(listener);
	}

	public void removeWebEventListener(IWebEventListener listener) {
		webListeners.remove(listener);
	}

	public void fireWebEvent(String event, Object data) {
		for (IWebEventListener listener : webListeners) {
			listener.onWebEvent(event, data);
		}
	}
}
