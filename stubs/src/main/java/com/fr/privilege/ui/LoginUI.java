// Stand-in for the host's login UI: the page a user logs in through, saved with the privilege settings.
package com.fr.privilege.ui;

import com.fr.stable.xml.XMLable;

public interface LoginUI extends XMLable {
}
