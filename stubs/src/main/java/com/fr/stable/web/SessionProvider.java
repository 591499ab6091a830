// Stand-in for the host's session kind that a weblet creates for a page.
package com.fr.stable.web;

public interface SessionProvider {

    String getWebTitle();
}
