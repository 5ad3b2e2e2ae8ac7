/*
 * Declares a report's file name, description, switchables with per-switch defaults, per-key
 * parameter maps and file names, and three numbered destination constants.
 */
package nl.galsara.estec.isoc.pgt.utils;

import java.util.List;
import java.util.Map;

public interface ReportDescriptor {
	static int destinationPrinter = 1;
	static int destinationPDF = 2;
	static int destinationPS = 3;

	public String getReportFileName();

	public String getDescription();

	public List getSwitchables();

	public Map parameterMapForKey(Object key);

	public String fileName(Object key);

	public boolean getDefaultValueForSwitch(String switchName);
}
