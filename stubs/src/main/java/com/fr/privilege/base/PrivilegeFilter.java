// Stand-in for the host's privilege filter: what guards access to templates, saved with the privilege settings.
package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

public interface PrivilegeFilter extends XMLable {
}
