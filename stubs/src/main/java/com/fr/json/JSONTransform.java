// Stand-in for the host's contract of an object read from and written as JSON.
package com.fr.json;

public interface JSONTransform extends JSONParser, JSONCreator {
}
