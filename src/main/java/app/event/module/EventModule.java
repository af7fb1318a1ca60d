package app.event.module;

// A module that receives the events sent under its name.
public interface EventModule {
    String getName();

    Listener getListener();

    interface Listener {
        // An event to handle now.
        void notifyEvent(String event, long extras);

        // An event to keep for later.
        void cacheEvent(String event, long extras);
    }
}
