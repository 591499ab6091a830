/*
 * Declares the single step that builds a widget's [column][row] result grid, which can fail with
 * NoneAccessablePrivilegeException.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;

/**
 * 算出组件的格子,按[列][行]
 */
public interface BIEngineExecutor {

    public CBCell[][] createCellElement() throws NoneAccessablePrivilegeException;
}
