// Stand-in for the host's JSON-writable type: an object that gives its own JSON text, handing on to org.json.
package com.fr.json;

public interface JSONString extends org.json.JSONString {
}
