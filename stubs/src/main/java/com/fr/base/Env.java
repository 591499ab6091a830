// Stand-in for the host's working environment: the env folder that holds settings, templates and data.
package com.fr.base;

public class Env {

    private String path;

    public Env(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
