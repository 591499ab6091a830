// Stand-in for the host's weblet factory: an embedded page is a weblet that writes that class path resource.
package com.fr.web.factory;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;

public class WebletFactory {

    private WebletFactory() {
    }

    public static Weblet createEmbeddedWeblet(final String path) {
        return new Weblet() {
            public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
                InputStream in = WebletFactory.class.getResourceAsStream(path);
                if (in == null) {
                    res.sendError(HttpServletResponse.SC_NOT_FOUND, path);
                    return;
                }
                OutputStream out = res.getOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.flush();
            }

            public void setTplPath(String tplPath) {
            }

            public void setParameterMap(Map parameterMap) {
            }

            public boolean isSessionOccupy() {
                return false;
            }

            public SessionProvider createSessionIDInfor(HttpServletRequest req, String sessionID, Map parameterMap) {
                return null;
            }
        };
    }
}
