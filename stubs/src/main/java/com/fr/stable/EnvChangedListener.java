// Stand-in for the host's listener told when the working env changes.
package com.fr.stable;

public abstract class EnvChangedListener {

    public abstract void envChanged();
}
