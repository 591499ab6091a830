// Stand-in for the host's web call context handed to the page writers: the request and its session.
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;

public interface Repository {

    HttpServletRequest getHttpServletRequest();

    SessionProvider getSessionIDInfor();
}
