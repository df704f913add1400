package com.briveren.fxtrader.common.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that uses the (last) extension of file name to determine if it is accepted.
 */
public class ExtensionFileFilter extends FileFilter {

	/** Unknown extension. */
	private static String unknownTypeDescription = "Type Unknown";
	/** Description for a hidden file. */
	private static String hiddenFileDescription = "Hidden File";

	/** File extensions contained. */
	private Hashtable extensions = null;
	/** Description of the filter. */
	private String description = null;
	/** Full description of the filter is the original one plus the list of extensions. */
	private String fullDescription = null;
	/** Whether the full description includes the list of extensions. */
	private boolean showExtensions = true;

	/**
	 * Constructor.  It creates an empty filter.
	 */
	public ExtensionFileFilter() {
		extensions = new Hashtable();
	}

	/**
	 * Tests if a file should be accepted by testing its last extension.
	 * @return true for acceptance
	 * @param f  file to be tested
	 */
	public boolean accept(File f) {
		if(f != null) {
			// always check directories
			if(f.isDirectory()) {
				return true;
			}
			
			if(getExtension(f) != null && (extensions.get(getExtension(f)) != null)) {
				return true;
			}
		};
		return false;
	}

	/**
	 * Extracts the last extension of a given file name.  E.g., for photo.x.jpg, returns jpg.
	 * @param file  file to be extracted
	 * @return the last extension of a file name, or null if none.
	 */
	public String getExtension(File file) {
		if(file != null) {
			String filename = file.getName();
			int i = filename.lastIndexOf('.');

			if(i>0 && i<filename.length()-1) {
				return filename.substring(i+1).toLowerCase();
			};
		}
		return null;
	}

	/**
	 * Adds a filetype "dot" extension to filter against.  For example: the following code will create a filter that filters out all files except those that end in ".jpg" and ".tif":
	 * <pre>
     *   ExtensionFileFilter filter = new ExtensionFileFilter();
     *   filter.addExtension("jpg");
     *   filter.addExtension("tif");
     * </pre>
	 * @param extension  extension of a file type
	 */
	public void addExtension(String extension) {
		if(extensions == null) {
			extensions = new Hashtable(5);
		}
		extensions.put(extension.toLowerCase(), this);
		fullDescription = null;
	}

	/**
	 * Returns the human readable description of this filter. 
	 * @return human readable description of this filter.
	 */
	public String getDescription() {
		if(fullDescription == null) {
			if(description == null || isShowExtensions()) {
				fullDescription = description == null ? "(" : description + " (";
				// build the description from the extension list
				Enumeration extensionNames = extensions.keys();
				if(extensionNames.hasMoreElements()) {
					fullDescription += ("." + (String) extensionNames.nextElement());
					while (extensionNames.hasMoreElements()) {
						fullDescription += (", " + "." + (String) extensionNames.nextElement());
					}
				} 
				fullDescription += ")";
			} else {
				fullDescription = description;
			}
		}
		return fullDescription;
	}

	/**
	 * Sets the human readable description of this filter. 
	 * @param description  human readable description of this filter 
	 */
	public void setDescription(String description) {
		this.description = description;
		fullDescription = null;
	}


	/**
	 * Determines whether the extension list (.png, .jpg) should show up in the human readable description. 
	 * @return true if the extension list should show up in the human readable description, or false otherwise
	 * Only relevant if a description was set using setDescription(); 
	 */
	public boolean isShowExtensions() {
		return showExtensions;
	}

}
