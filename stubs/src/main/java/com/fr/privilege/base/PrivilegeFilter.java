// Stand-in for the host's template privilege filter: a setting of the privilege manager, kept in its XML.
package com.fr.privilege.base;

import com.fr.stable.xml.XMLable;

public interface PrivilegeFilter extends XMLable {
}
