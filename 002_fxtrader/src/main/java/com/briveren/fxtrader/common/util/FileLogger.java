package com.briveren.fxtrader.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serializes written logs, rotating them if needed.
 */
public class FileLogger
{
    /** Base file name of the log. */
    protected String baseName = null;

    /** Captive RandomAccessFile (for rotating). */
    protected RandomAccessFile writer = null;

    /** Determines if log files will have the current date suffixed. */
    protected boolean datedFile = true;

    /** Determines if log files will go under their date in sub-directory. */
    protected boolean dateFolder = true;

    /** Log will be rotated as soon at it is larger than this value (Kbytes). */
    protected long maxSizeKb = 0;

    /** Number of backups we keep for every rotate (0 = no rotation). */
    protected int maxBackups = 0;

    /** Simple date formatters used to determine current date. */
    protected SimpleDateFormat fullFormat = null, dayFormat = null, folderFormat = null;

    /** Cached line separator. */
    protected String lineSeparator = null;

    /** Our privated lock. */
    public Object lock = new Object();

    /** Log levels that we will use/ */
    protected int levelMask = 0;

    /** Cached to determine the current day. */
    protected String currentDay = null;

    /** Static sequence number. */
    protected static int sequenceNumber = 0;

    /** Closed or opened status. */
    protected boolean closed = false;
    
    /** Used to determine the character encoding to use. */
    protected String encoding = null;

    /**
     * Constructor does not rotate log file or separate by date.
     */
    public FileLogger( String baseName )
    {
        this.baseName  = baseName;

        this.fullFormat   = new SimpleDateFormat( "yyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH );
        this.dayFormat    = new SimpleDateFormat( ".yyyy-MM-dd", Locale.ENGLISH );
        this.folderFormat = new SimpleDateFormat( "yyyyMMdd", Locale.ENGLISH );

        this.fullFormat.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" ));
        this.dayFormat.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" ));
        this.folderFormat.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" ));    

        /** Cache current line separator. */
        this.lineSeparator = System.getProperty("line.separator");

        /** Prepare initial level mask. */
        this.swapLevelMask( 7 );

        /** By default no rotate or log separation by date. */
        this.datedFile   = false; this.dateFolder = false;

        /** No rotate by default. */
        this.maxSizeKb = 0; this.maxBackups = 0;
    }

    /**
     * We'll let you set rotating and log separation flags.
     */
    public FileLogger( String baseName, boolean datedFile, boolean dateFolder ) throws IllegalArgumentException
    {
        /** Call main constructor first. */
        this( baseName );

        /** Set revised flags. */
        this.datedFile   = datedFile;
        this.dateFolder = dateFolder;
    }

    /**
     * Change level mask, return previous level mask used.
     */
    public int swapLevelMask( int newmask )
    {
        /** In case we're in the middle of a write(). */
        synchronized( this.lock )
        {
            /** Save the current value. */
            int old = this.levelMask;

            /** Swap in the new value. */
            this.levelMask = newmask;

            /** Return the old value. */
            return old;
        }
    }
    
    /**
     * Sets the encoding to use for writing logs.
     */
    public void setEncoding( String encoding )
    {
        this.encoding = encoding;
    }

    /**
     * Creates a full time-stamp (used each write()).
     */
    protected String timestamp() { return this.fullFormat.format( new Date() ); }

    /**
     * Creates a date-stamp (used to determine current day).
     */
    protected String dayStamp() { return this.dayFormat.format( new Date() ); }

    /**
     * Creates a folder-stamp (used to maintain directory structure).
     */
    protected String folderStamp() { return this.folderFormat.format( new Date() ); }

    /**
     * Creates a unique sequence id.
     */
    protected static synchronized String nextSequence()
    {
        /** Create some buffer to hold the id. */
        StringBuffer buffer = new StringBuffer();

        /** First part contains milliseconds. */
        buffer.append( new Date().getTime() );

        /** Add separator. */
        buffer.append( "-" );

        /** Now add four digit counter. */
        buffer.append( ++sequenceNumber ); if( sequenceNumber > 9999 ) sequenceNumber = 0;

        /** Continue here. */
        return buffer.toString();
    }

    /**
     * Writes the given parameters into the opened log file.
     * Returns a logging id for that logging call.
     */
    public String write( int level, String message )
    {
        String id;

        /** We need a mutex to write correctly. */
        synchronized( this.lock )
        {
            /** Create sequence id. */
            id = nextSequence();

            /** Create line separator and timestamp. */
            StringBuffer buffer = new StringBuffer();

            /** Check if we should log this message based on the log-level. */ 
            if(( level & this.levelMask ) == level )
            {
                /** Create line separator and timestamp. */
                buffer.setLength( 0 );
                buffer.append( this.lineSeparator );
                buffer.append( this.timestamp() );

                switch( level )
                {
                	case 1: buffer.append( " {I} " ); break;
                	case 2: buffer.append( " {T} " ); break;
                	case 4: buffer.append( " {E} " ); break;
                	default: buffer.append( " " ); break;
                }
            }
            else return id;

            /** Add the message string. */
            buffer.append( message );

            /** Handle IOException. */
            try
            {
                /** Ensure that the file is open. */
                this.ensureOpen();

                if( encoding != null )
                {
                    byte[] out = buffer.toString().getBytes( this.encoding );
                    
                    if( this.encoding.equals( "UTF-8" ))
                    {
                        writer.write( out );
                    }
                    else if( this.encoding.equals( "UTF-16" ) && (out != null) && (out.length > 2) )
                    {
                        writer.write( out, 2, (out.length-2) );
                    }
                    else if( !this.encoding.equals( "UTF-16" ))
                    {
                        writer.write( out );
                    }
                    
                    out = null;
                }
                else writer.writeBytes( buffer.toString() );

                /** Check if we should rotate the file. */
                this.rotateIfNeeded();

            } catch( IOException ioe ) { NumberUtil.logException( ioe ); }
        }

        /** Return the sequence id. */
        return id;
    }

    /**
     * Ensures that the log file is open AND happens to be the correct
     * one for the current day (if we are separating by day).
     */
    protected void ensureOpen() throws IOException
    {
        /** No point if we do not have a name-based and do not care about checking. */   
        if( !this.datedFile ) return;

        /** Have we opened for this day?. */
        if( !this.dayStamp().equals( this.currentDay ))
        {
            /** We need another lock, so we do not open multiple writers. */
            synchronized( this )
            {
                /** Open a new log for this day. */
                this.close(); this.open();
            }
        }
    }

    /**
     * Rotate the current log file if it has become too large. 
     * The rotating method used is very simple,i.e., number them,
     * as they are modified.
     */
    protected void rotateIfNeeded() throws IOException
    {
        /** No point if we do not have size rotating and no backups. */
        if(( this.maxSizeKb == 0 ) || ( this.maxBackups == 0 )) return;

        /** If the file is too large, start the rotation process. */
        if( this.writer.length() >= (this.maxSizeKb*1024) )
        {
            /** Need to lock. */
            synchronized( this )
            {
                /** First close the file. */
                this.close();

                /** Determine the filename to rotate. */
                for( int i=this.maxBackups; i>0; i-- )
                {
                    String fileIn = this.baseName; 

                    if( this.dateFolder ) fileIn = fileIn + this.folderStamp() + "/";

                    if(( i-1 ) > 0 )
                    {
                        /** Append number and create file it. */
                        fileIn = fileIn + "." + ( i-1 );
                    }

                    /** Create file. */
                    File file1 = new File( fileIn );

                    /** If it exists, rename to next in series. */
                    if( file1.exists() )
                    {
                        /* Create output filename. */
                        String fileOut = this.baseName; if( this.dateFolder ) fileOut = fileOut + this.folderStamp() + "/"; fileOut = fileOut + "." + i;

                        /** Create file. */
                        File file2 = new File( fileOut );

                        /** Remove if it exists. */
                        file2.delete();

                        /** Rename file. */
                        file1.renameTo( file2 ); file2 = null;
                    }

                    /** Remove reference. */
                    file1 = null;
                }

                /** Re-open original for takeover. */
                this.open();
            }
        }
    }

    /**
     * Called to open the logger for the current day.
     */
    public void open() throws IOException
    {
        /** Create suitable name for appropriate day. */
        String fileName = this.baseName;

        if( this.datedFile )
        { 
            /** Update the current day. */
            this.currentDay = this.dayStamp();

            /** Add folder specifc stamp first, if any. */
            if( this.dateFolder ) 
            {
                /** Create directory from current day. */
                fileName = fileName + this.folderStamp() + "/"; (new File( fileName )).mkdirs();
            }

            /** Add the current day-stamp to go specifc to this day. */
            fileName = fileName + this.currentDay;
        }

        /** Create file. */
        File file = new File( fileName );

        /* Log-file is opened in read-write mode and not buffered. */
        this.writer = new RandomAccessFile( fileName, "rw" ); 

        /** Always seek to end of file to avoid corruption. */
        this.writer.seek( this.writer.length() );
    }

    /**
     * Closes the current log file.
     */
    public void close() throws IOException { this.writer.close(); }
}
