// Stand-in for the host's constants: the release version and the company website.
package com.fr.stable;

public class Consts {

    public static final String RELEASE_VERSION = "7.1.0";

    public static final String WEBSITE_URL = "http://www.example.com/";

    private Consts() {
    }
}
