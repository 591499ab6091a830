// Stand-in for the host's summary function of chart data: folds the values of one category.
package com.fr.data.util.function;

public interface DataFunction {

    void reset();

    void addData(Object value);

    Object getResult();
}
