package com.briveren.fxtrader.common.util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Logger writing one log file per day.
 */
public class DailyLogger extends FileLogger
{
    /** Prefix of the log file names. */
    protected String prefix = "dummy";

    /** Folder holding the log files. */
    protected String folder = "";

    /**
     * Constructor automatically opens the log file.
     */
    public DailyLogger( String folder, String prefix ) throws IOException
    {
        /** We want date stamp to log file. */
        super( withSeparator( folder ), true, false );

        /** Directory structure may be deep, so ensure. */
        (new File( folder )).mkdirs();

        /** Initialise prefix. */
        this.prefix = prefix;
        this.folder = withSeparator( folder ); 

        /** Create formatter, using prefix and daily. */
        this.dayFormat = new SimpleDateFormat( "'"+prefix+"-'yyyy-MM-dd'.log'", Locale.ENGLISH );
        this.dayFormat.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" ));

        /* descriptor is opened in read-write mode and not buffered. */
        this.open();
    }

    /** Ensures the folder name ends with a path separator. */
    private static String withSeparator( String folder )
    {
        if ( folder.length() == 0 || folder.endsWith( "/" ) || folder.endsWith( File.separator ) )
            return folder;
        return folder + File.separator;
    }
}
