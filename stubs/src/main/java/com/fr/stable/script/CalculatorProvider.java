// Stand-in for the host's calculator as name spaces see it: attributes and variable lookup.
package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

public interface CalculatorProvider {

    Object getAttribute(Object key);

    /**
     * 依次问各个名字空间, 都不认识时返回null
     */
    Object resolveVariable(Object var) throws UtilEvalError;
}
