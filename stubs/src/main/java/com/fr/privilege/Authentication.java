// Stand-in for the host's authentication: who the caller is and whether it is the root manager.
package com.fr.privilege;

public interface Authentication {

    boolean isRoot();

    String getUsername();
}
