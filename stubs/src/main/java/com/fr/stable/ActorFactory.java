// Stand-in for the host's execution kinds by name: view, page, nopage, write, bi and form; another name gives null.
package com.fr.stable;

public class ActorFactory {

    private ActorFactory() {
    }

    public static Actor getActor(String type) {
        if ("form".equals(type)) {
            return new FormActor();
        }
        if ("view".equals(type) || "page".equals(type) || "nopage".equals(type) || "write".equals(type) || "bi".equals(type)) {
            return new ReportActor(type);
        }
        return null;
    }
}
