// Stand-in for the host's timed-visit log kind: what a session logs as its name and parameters.
package com.fr.general;

import java.util.Map;

public interface LogDuaration {

    String getDuarationPrefix();

    Map duarationParameters();
}
