// Stand-in for the host's weblet factory: an embedded page is the embedded template reportlet of that class path resource.
package com.fr.web.factory;

import java.util.HashMap;

import com.fr.stable.ActorFactory;
import com.fr.stable.web.Weblet;
import com.fr.web.reportlet.EmbeddedTplReportlet;

public class WebletFactory {

    private WebletFactory() {
    }

    public static Weblet createEmbeddedWeblet(String path) {
        return new EmbeddedTplReportlet(path, ActorFactory.getActor("page"), new HashMap());
    }
}
