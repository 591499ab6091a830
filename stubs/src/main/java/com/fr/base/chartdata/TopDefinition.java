// Stand-in for the host's chart data definition: where a chart's categories and series come from.
package com.fr.base.chartdata;

public abstract class TopDefinition implements Cloneable {
}
