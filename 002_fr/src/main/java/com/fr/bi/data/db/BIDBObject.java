/*
 * Abstract root for database objects that produce JSON; it adds no members.
 */
package com.fr.bi.data.db;

import com.fr.json.JSONCreator;

public abstract class BIDBObject implements JSONCreator {


}
