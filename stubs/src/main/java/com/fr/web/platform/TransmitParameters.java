// Stand-in for the host's parameters handed on to a task (type only).
package com.fr.web.platform;

public class TransmitParameters {
}
