package nl.galsara.estec.isoc.pgt.utils;

import esa.isoc.util.PatternFilter;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Filename pattern filter to be used by a File object
 */
public class FileListFilter implements FilenameFilter, FileFilter {

	private PatternFilter filter;

	/**
	 * Filename pattern filter
	 * 
	 * @param name
	 *            the part of the filename to be matched with the name parameter provided. If no name string is
	 *            provided all strings are accepted
	 * @param extension
	 *            the part of the filename to be matched with the extension parameter provided. If no extension string
	 *            is provided, any ending is accepted
	 */
	public FileListFilter(String name, String extension) {

		// The name and extension go into a regular expression unescaped. For example, "log" and
		// "txt" give log.*\.txt, and a "." inside either part matches any character.
		StringBuilder pattern = new StringBuilder();
		if (name != null) {
			pattern.append(name);
		}
		pattern.append(".*");
		if (extension != null) {
			// The escaped dot makes the extension follow a literal ".".
			pattern.append("\\.");
			pattern.append(extension);
		}
		filter = new PatternFilter(pattern.toString());
	}

	/**
	 * This method will return <CODE>true</CODE> if and only if the provided filename / regular expression match the
	 * filter that is held internally by this class
	 * 
	 * @return true if the specified file (location mask) is a file that should be matched by this filter
	 * @param dir
	 *            the directory where the file resides
	 * @param filename
	 *            the filename that is to be tested by this filter
	 */
	@Override
	public boolean accept(File dir, String filename) {
		// Delegates to the pattern built in the constructor.
		return filter.accept(dir, filename);
	}

	/**
	 * This method will return <CODE>true</CODE> if and only if the provided filename / regular expression match the
	 * filter that is held internally by this class
	 * 
	 * @return true if the specified pathname is a file that should be matched by this filter
	 * @param pathname
	 *            the pathname of the file to test against the filter defined in this class
	 */
	@Override
	public boolean accept(File pathname) {
		return filter.accept(pathname);
	}
}
