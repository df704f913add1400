/*
 * Supplies icons and cursors either from the class path or from a zip archive read into memory.
 * The constructor picks the mode once. When the system property webstart is 1, it loads nothing
 * and later lookups go through getResource2. Otherwise load reads every file entry of the archive
 * into entries, keyed by entry name, and getBytes serves from that table. getIcon and getCursor
 * choose their source by the same flag.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.ImageIcon;

public class ResourceLoader
{
        protected Hashtable cachedSizes = new Hashtable();
        protected Hashtable entries = new Hashtable();
        protected String path;
        /**
         * Fixed at construction; it decides whether getIcon and getCursor use class-path URLs or
         * the bytes held in entries.
         */
        private boolean webStart = false;

        public ResourceLoader(String path)
        {
                this.path = path;
		if (System.getProperty("webstart", "0").equals("1")) {
			webStart = true;
		} else {
                	this.load();
                	webStart = false;
		}
        }

    protected void load()
        {
                ZipInputStream zipstream = null;
                try
                {
			String dir = System.getProperty("user.dir");
			// The given path is taken relative to the working directory, and the field is
			// overwritten with the combined path.
			path = dir + 
        	System.getProperty("file.separator")
				+ path;

                        InputStream resourcestream = new FileInputStream(path);
                        BufferedInputStream bufstream = new BufferedInputStream(resourcestream);
                        zipstream = new ZipInputStream(bufstream);
                        ZipEntry entry = null;

                        // first pass: remember the size of every entry
                        while ((entry = zipstream.getNextEntry()) != null)
                        {
                                if (entry.isDirectory()) continue;

                                // Closing the entry skips over its data, after which
                                // ZipInputStream knows a size that the entry header may have given
                                // as -1. That size is cached for the second pass.
                                zipstream.closeEntry();

                                int size = (int)entry.getSize();

                                cachedSizes.put(entry.getName(), new Integer(size));
                        }

                        resourcestream.close();

                        resourcestream = new FileInputStream(path);
                        bufstream = new BufferedInputStream(resourcestream);
                        zipstream = new ZipInputStream(bufstream);
                        entry = null;

                        // second pass: read the entry contents
                        while ((entry = zipstream.getNextEntry()) != null)
                        {
                                if (entry.isDirectory()) continue;

                                int size = (int)entry.getSize();

                                // Entries whose header states no size report -1, so the buffer is
                                // sized from the first-pass cache.
                                if (size == -1) size = ((Integer)this.cachedSizes.get(
                                                entry.getName())).intValue();

                                byte[] data = new byte[size];
                                int pos = 0;
                                int rb = 0;

                                // read may return fewer bytes than requested, so it repeats until
                                // the buffer is full or the stream ends.
                                while ((size - pos) > 0)
                                {
                                        rb = zipstream.read(data, pos, size-pos);
                                        if (rb == -1) break;
                                        pos += rb;
                                }
                                entries.put(entry.getName(), data);
                        }

                        resourcestream.close();
                }
                catch (FileNotFoundException fileNotFoundException)
                {
                        // Failures are only printed. entries then holds whatever was read before
                        // the error, and getBytes returns null for any name not loaded.
                        fileNotFoundException.printStackTrace();
                }
                catch (IOException ioException)
                {
                        ioException.printStackTrace();
                }
        }

        public byte[] getBytes(String name)
        {
                return (byte[])this.entries.get(name);
        }

        public URL getResource2(String name) 
	{
	    	// The leading slash makes the name absolute from the class path root instead of
	    	// relative to this class's package.
	    	return this.getClass().getResource("/"+name);
	}

        public ImageIcon getIcon(String name)
        {
		// Icons are looked up by the name plus .gif, while cursors use the name unchanged.
		String name2 = name+".gif";
		ImageIcon ico;
		if (webStart) {
	    		ico = new ImageIcon(getResource2(name2));
		} else {
	    		ico = new ImageIcon(getBytes(name2));
		}	
                return ico;
        }

	public Cursor getCursor(String name)
	{
	    	Toolkit tk = Toolkit.getDefaultToolkit();
           	Image im = null;
		if (webStart) {
		    	im = tk.createImage(getResource2(name));
		} else {
		    	im = tk.createImage(getBytes(name));
		}	
	    	// The cursor hotspot is the image's top-left corner.
	    	return tk.createCustomCursor(im, new Point(0,0), name);
	}
}
