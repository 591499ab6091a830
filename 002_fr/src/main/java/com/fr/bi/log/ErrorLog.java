/*
 * Adds nothing to JSONCreator; implementers just produce JSON.
 */
package com.fr.bi.log;

import com.fr.json.JSONCreator;

public interface ErrorLog extends JSONCreator{
	
}
