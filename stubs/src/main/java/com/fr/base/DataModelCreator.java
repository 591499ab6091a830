// Stand-in for the host's creator of data models for database table data.
package com.fr.base;

import com.fr.data.impl.DBTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;

public interface DataModelCreator {

    DataModel createDBDataModel(DBTableData data, String sql);

    Calculator getCurrentCalculator();
}
