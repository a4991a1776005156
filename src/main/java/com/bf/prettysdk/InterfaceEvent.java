package com.bf.prettysdk;

import java.util.HashMap;

/**
 * Event stand for some app operation events.
 */
public interface InterfaceEvent {
	/**
	 * App event also with specified params.
	 * 
	 * @param event The name of the event.
	 * @param params Any params with the name specific in SDK code. 
	 */
    public void onEvent(String event, HashMap params);
}
