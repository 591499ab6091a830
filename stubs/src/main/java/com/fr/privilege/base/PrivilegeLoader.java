// Stand-in for the host's privilege loader: gives the authentication that a login keeps in the session.
package com.fr.privilege.base;

import com.fr.privilege.Authentication;

public interface PrivilegeLoader {

    Authentication load() throws Exception;
}
