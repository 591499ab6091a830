// Stand-in for the host's report session made for a request (type only).
package com.fr.stable.web;

public interface SessionProvider {
}
