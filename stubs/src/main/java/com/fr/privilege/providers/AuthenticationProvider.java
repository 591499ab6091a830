// Stand-in for the host's authentication provider: where users and their roles come from, saved with the privilege settings.
package com.fr.privilege.providers;

import com.fr.privilege.Authority;
import com.fr.stable.xml.XMLable;

public interface AuthenticationProvider extends XMLable {

    /**
     * 所有的角色
     */
    Authority[] listAuthorities() throws Exception;
}
