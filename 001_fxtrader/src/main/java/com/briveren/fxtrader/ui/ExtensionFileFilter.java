/*
 * Filters files for a Swing file chooser: directories always pass, and other files pass when their
 * lowercase extension was registered through addExtension. getDescription builds a label such as
 * "Data (.csv, .txt)" and caches it. Adding an extension or changing the description clears that
 * cache, so the label is rebuilt on the next call.
 */
package com.briveren.fxtrader.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
	private static String unknownTypeDescription = "Type Unknown";
	private static String hiddenFileDescription = "Hidden File";

	/**
	 * Only key presence matters; each value is the filter itself.
	 */
	private Hashtable extensions = null;
	private String description = null;
	private String cachedDescription = null;
	private boolean descriptionIncluded = true;


 	public ExtensionFileFilter()
 	{
	 	extensions = new Hashtable();
 	}

 	@Override
 	public boolean accept(File file)
 	{
		// A null file is rejected. Directories are accepted so that the chooser can still
		// navigate.
		if (file != null)
		{
			if ( file.isDirectory())
				return true;

			String name = getExtension( file);
			if ( name != null && extensions.get( getExtension( file)) != null)
				return true;
		}

 		return false;
 	}

 	public String getExtension( File file)
 	{
		if ( file != null)
		{
			String name = file.getName();
			int pos = name.lastIndexOf('.');

			// pos > 0 rules out leading-dot names such as ".profile", and the upper bound rules
			// out a trailing dot. "Report.CSV" yields "csv".
			if ( pos > 0 && pos < name.length()-1)
				return name.substring(pos+1).toLowerCase();
		}

		return null;
 	}

 	public void addExtension( String extension)
 	{
		if ( extensions == null)
		{
			extensions = new Hashtable(5);
		}

		// Lowercasing makes matching case-insensitive. A null argument throws
		// NullPointerException.
		extensions.put( extension.toLowerCase(), this);

		cachedDescription = null;
	}

 	@Override
 	public String getDescription()
 	{
		if ( cachedDescription == null)
		{
			if ( description == null || isDescriptionIncluded())
			{
				// With no description set, the label is only the list, such as "(.csv)". The order
				// of extensions follows Hashtable enumeration, not the order they were added.
				cachedDescription = ( description == null) ? "(" : description + " (";

				Enumeration e = extensions.keys();
				if ( e != null && e.hasMoreElements())
				{
					cachedDescription += "." + (String) e.nextElement();
					while ( e.hasMoreElements())
					{
						cachedDescription += ", ." + (String) e.nextElement();
					}
				}
				cachedDescription += ")";
			}
			else
			{
				cachedDescription = description;
			}
		}
		return cachedDescription;
 	}

 	public void setDescription(String description)
 	{
		this.description = description;
		cachedDescription = null;
 	}

 	public boolean isDescriptionIncluded()
 	{
		 return descriptionIncluded;
 	}
}
