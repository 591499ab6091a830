// Stand-in for the host's weblet failure: the template a weblet names cannot be had.
package com.fr.web;

public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }
}
