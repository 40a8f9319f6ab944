/*
 * Event callback that ignores every message; errors still go to the inherited logging.
 */
package com.talrelia.driver.callback;

import com.talrelia.driver.event.Event;

public class NoOpHandler extends TypedCallback<Event> {

    @Override
    public void onMessage(Event object) {

    }
}
