// Stand-in for the host's failure to make a report for a request.
package com.fr.web;

public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }
}
