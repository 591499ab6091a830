// Stand-in for the host's grid of computed cells.
package com.fr.report.elementcase;

public interface ResultElementCase extends ElementCase {
}
