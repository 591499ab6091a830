// Stand-in for the host's table data: a named source of rows that gives a data model.
package com.fr.base;

import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public interface TableData extends Cloneable, java.io.Serializable {

    DataModel createDataModel(Calculator calculator);
}
