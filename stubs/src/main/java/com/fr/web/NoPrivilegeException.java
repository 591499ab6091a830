// Stand-in for the host's privilege failure: the caller may not do what it asked.
package com.fr.web;

public class NoPrivilegeException extends Exception {

    public NoPrivilegeException() {
        super("No Privilege");
    }
}
