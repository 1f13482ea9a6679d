package com.tendcloud.tenddata.game;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event, on the posting thread, to every subscriber registered.
 */
public final class EventBus {

    public interface Subscriber {
        void onEvent(Object event);
    }

    private static final EventBus instance = new EventBus();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<Subscriber>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    public void post(Object event) {
        for (Subscriber subscriber : subscribers) {
            subscriber.onEvent(event);
        }
    }
}
