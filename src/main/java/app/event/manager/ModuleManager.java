package app.event.manager;

import app.event.module.EventModule;

import java.util.ArrayList;
import java.util.List;

// The event modules of the app; tasks tell those they name.
public final class ModuleManager {
    private static ModuleManager instance;

    private final List<EventModule> modules = new ArrayList<>();

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    public List<EventModule> getModules() {
        return modules;
    }
}
