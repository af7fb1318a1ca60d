/*
 * Keeps a log of the events it gets, one string per call: getListener returns the instance itself,
 * so notifyEvent("tap", 3) adds "notify tap 3" to calls, and cacheEvent adds "cache ..." in the
 * same way, in call order.
 */
package app.event;

import app.event.module.EventModule;

import java.util.ArrayList;
import java.util.List;

// A module that writes down the events it gets.
class RecordingModule implements EventModule, EventModule.Listener {
    final List<String> calls = new ArrayList<>();
    private final String name;

    RecordingModule(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Listener getListener() {
        return this;
    }

    @Override
    public void notifyEvent(String event, long extras) {
        calls.add("notify " + event + " " + extras);
    }

    @Override
    public void cacheEvent(String event, long extras) {
        calls.add("cache " + event + " " + extras);
    }
}
