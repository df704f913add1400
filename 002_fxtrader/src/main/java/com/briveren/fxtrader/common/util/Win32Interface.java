package com.briveren.fxtrader.common.util;

import java.awt.Component;

public class Win32Interface {

    /** private data. */
    private static Win32Interface instance = null;
    /** loaded flag. */
    private static boolean loaded = true;

    /**
     * Initialise the native library.
     */
    static
    {
        /* initialise singleton variable. */
        instance = null;

        /* exception handler. */
        try {

            /* set the library path. */
            System.setProperty( "java.library.path", 
                    System.getProperty( "java.library.path" ) + ";" +
                    System.getProperty( "java.home" ) + "\\bin" + ";" +
                    System.getProperty( "java.home" ) + "\\jre\\bin\\" );

            /* load the jawt c-library. */
            loadNative( "jawt" );

            /* load our internet explorer win32 c-library. */
            loadNative( "Win32Interface" );

            /* load instance of interface. */
            instance = new Win32Interface();

        } catch( Throwable t ) {

            /* library not available, native calls are skipped. */
        }
    }

    /**
     * Load a native library from the library path, else from the runtime directories.
     */
    private static void loadNative( String name ) {

        try {
            System.loadLibrary( name );
            return;
        } catch( UnsatisfiedLinkError e ) {
            /* not on the library path, try the runtime directories. */
        }
        String file = System.mapLibraryName( name );
        java.io.File f = new java.io.File( System.getProperty( "java.home" ) + "\\bin\\" + file );
        if( !f.exists() ) {
            f = new java.io.File( System.getProperty( "java.home" ) + "\\jre\\bin\\" + file );
        }
        System.load( f.getAbsolutePath() );
    }

    /** 
     * initialise browser. 
     */
    public static void initializeIe( int windowHandle, String url ) {

        /* check interface is loaded. */
        if( instance != null ) {

            /* call native method. */
            instance.initializeIE( windowHandle, url );
        }
    }

    /** 
     * resize frame. 
     */
    public static void resizeIe( int windowHandle, int width, int height ) {

        /* check interface is loaded. */
        if( instance != null ) {

            /* call native method. */
            instance.resizeIE( windowHandle, width, height );
        }
    }

    /**
     * Native method.
     */
    public native void initializeIE( int windowHandle, String url );

    /**
     * Native method.
     */
    public native void resizeIE( int windowHandle, int width, int height );

    /** 
     * Get native window handle from java window. 
     */
    public static native int getNativeWindowHandle( Component wnd );

    /**
     * Package-private Constructor.
     */
    Win32Interface() { }
}
