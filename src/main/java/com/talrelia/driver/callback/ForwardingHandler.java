/*
 * Adapts a MessageHandler to the ObjectCallback shape by passing each Event straight to it. Errors
 * use the inherited logging onError.
 */
package com.talrelia.driver.callback;

import com.talrelia.driver.dispatch.MessageHandler;
import com.talrelia.driver.event.Event;

public class ForwardingHandler extends ObjectCallback<Event> {

    private MessageHandler<Event> handler;

    public ForwardingHandler(MessageHandler<Event> handler) {
        this.handler = handler;
    }

    @Override
    public void onMessage(Event object) {
        handler.onMessage(object);
    }
}
