// Stand-in for the host's general context: the listeners told when the env changes.
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.ArrayList;
import java.util.List;

public class GeneralContext {

    private static final List<EnvChangedListener> listeners = new ArrayList<EnvChangedListener>();

    public static synchronized void addEnvChangedListener(EnvChangedListener listener) {
        listeners.add(listener);
    }

    /**
     * Tells every listener, in the order they were added, that the env has changed.
     */
    public static void fireEnvChanged() {
        EnvChangedListener[] all;
        synchronized (GeneralContext.class) {
            all = listeners.toArray(new EnvChangedListener[listeners.size()]);
        }
        for (EnvChangedListener listener : all) {
            listener.envChanged();
        }
    }
}
