/*
 * Runs a daemon thread that, once enabled, pulls news items from a web endpoint and passes them to
 * its owning frame as one key-value message. The run loop ticks about once a second and counts
 * down intervalSeconds between fetches. fetchNews reads one response line, splits it into items
 * and keeps the highest news id, so later requests ask only for newer items. setEnabled shares
 * lastNewsId, countdown and resetCount with the polling thread, and disabling resets them so the
 * next enable starts a fresh, full fetch.
 */
package com.briveren.fxtrader.common.util;

import com.briveren.fxtrader.common.message.KeyValueMessage;
import com.briveren.fxtrader.common.ui.TraderFrame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class NewsPoller extends Thread {
    
    /**
     * Polls the web news of the owner's news URL every intervalSeconds once enabled
     * (the first poll right after setEnabled(true)), and hands what it finds to owner.handleMessage.
     */
    public NewsPoller( TraderFrame owner, int intervalSeconds ) {
        
        super( "NewsPoller" );
        this.owner = owner;
        this.intervalSeconds = intervalSeconds;
        // An id of -1 means none seen yet, so the first request carries no LastNewsId and its
        // message gets status 4; a countdown of 0 makes the first enabled tick fetch at once.
        this.lastNewsId = -1;
        this.countdown = 0;
        setDaemon( true );
    }
    
    @Override
    public void run() {
        
        // Each pass is one tick; any exception from a cycle is printed to standard output and the
        // loop goes on.
        while( !this.stopped ) {
            
            try {
                
                if( this.enabled && !this.stopped ) {
                
                    //  decrement countdown and if it hits zero then do an update
                    this.countdown--;
                    
                    // With intervalSeconds of 60 the countdown is reset to 60 and reaches 0 on the
                    // 60th tick, so fetches come every 60 ticks plus the time the fetch itself
                    // takes.
                    if( this.countdown <= 0 ) {
                        
                        String newsUrl = this.owner.getNewsUrl();
                        
                        //  check for valid URL
                        if( newsUrl != null && newsUrl.length() > 0 && !newsUrl.equals( "http://" ) )
                            this.fetchNews( newsUrl );
                        
                        //  reset countdown to initialised interval
                        this.countdown = this.intervalSeconds; 
                    }
                }
                
            } catch( Exception e ) {
                System.out.println( e );
            }
            
            //	wait until next second before checking again
            if( !this.stopped ) {

                // An interrupt only ends this sleep early; it does not stop the loop.
                try {
                    //	wait a second
                    sleep( 1000 ); 

                } catch( InterruptedException ie ) {}
            }
        }
    }
    
    /**
     * Any error is printed and swallowed, so a failed fetch leaves lastNewsId unchanged and the
     * next cycle retries.
     */
    private void fetchNews( String baseUrl ) {
        
        StringBuffer url = new StringBuffer();
        BufferedReader r = null;
        boolean success = false;
        // Snapshot of resetCount. If setEnabled(false) runs during this fetch, the count differs
        // and ids from this stale response are not saved.
        int resetAtStart = this.resetCount;
        
        try {
            url.append( baseUrl );
            url.append( "/getNewsUpdate.asp" ); 
        
            //  get last news ID if we have one
            if( this.lastNewsId > 0 )
                url.append( "?LastNewsId=" ).append( this.lastNewsId );
            
            // For a saved id of 42 the request is the base URL plus
            // /getNewsUpdate.asp?LastNewsId=42, asking only for newer items.
            URLConnection c = new URL( url.toString() ).openConnection();
            // Connecting and each read give up after 10 seconds, throwing an exception that the
            // catch below prints.
            c.setConnectTimeout( 10000 );
            c.setReadTimeout( 10000 );
            c.connect();
            r  = new BufferedReader( new InputStreamReader( c.getInputStream(), "UTF-8" ) );
            
            // The whole response is expected on this first line; later lines are never read.
            String firstLine = r.readLine();
            
            if( firstLine != null && firstLine.length() != 0 ) {
                
                // Success needs a first line starting with status=0; a null or empty line leaves
                // it false, and nothing is sent.
                success = firstLine.startsWith( "status=0" );
            }
            
            if( success ) {
                
                String line;
                KeyValueMessage message = null;
                // Items share the status line, separated by ~. StringTokenizer drops empty pieces,
                // so count covers the status token and each non-empty item.
                StringTokenizer nemitems = new StringTokenizer( firstLine, "~", false);
                StringTokenizer newsItem = null;
                String newsId, newsTime, newsText;
                int nemidx = 0, itemCount = 0, count = nemitems.countTokens();
                
                if( this.owner.isLevelOne() )
                    message = new KeyValueMessage( 11, 2 );
                else
                    message = new KeyValueMessage( 11, 1 );
                
                // Status 4 goes with a request made without LastNewsId, and status 2 with an
                // incremental one.
                if( this.lastNewsId <= 0 )
                    message.addField( "status",  "4" );
                else
                    message.addField( "status",  "2" );
                
                message.addField( "src", "web" );
                
                while( nemitems.hasMoreTokens() ) {
                   
                    //  get next line of items
                    line = nemitems.nextToken();
                    
                    if( line.startsWith( "status=" ) )
                        continue;
                    
                    // An item needs exactly three |-separated parts: id, time and text. Empty
                    // parts are dropped and a | inside the text adds a part, so such items are
                    // skipped.
                    newsItem = new StringTokenizer( line, "|", false );
                    
                    if( newsItem.countTokens() == 3 ) {
                        
                        newsId = newsItem.nextToken();
                        newsTime = newsItem.nextToken();
                        newsText = newsItem.nextToken();
                        
                        //  validate the news ID
                        long lNewsId = NumberUtil.parseLong( newsId, 0L );
                        
                        // Ids that fail to parse become 0 and are skipped, as are negative ids.
                        if( lNewsId > 0 ) {
                            
                            // Suffixes count down from count. For status=0~5|t|A~6|t|B, count is
                            // 3, so item 5 gets suffix 2 and item 6 gets suffix 1; skipped tokens
                            // still add to count, so suffixes can have gaps.
                            nemidx = ++itemCount; nemidx = count - nemidx; 
                            
                            message.addField( "nid" + nemidx, newsId );
                            message.addField( "_is" + nemidx, "1" );
                            message.addField( "ntime" + nemidx, newsTime );
                            message.addField( "news" + nemidx, newsText );
                            
                            //  and save it as the highest news ID
                            synchronized( this ) {
                                // Holding the same lock as setEnabled makes the reset check and
                                // the update one step. The comparison keeps the highest id
                                // whatever order the items come in.
                                if( this.resetCount == resetAtStart && lNewsId > this.lastNewsId )
                                    this.lastNewsId = lNewsId;
                            }
                        }
                    }
                    
                    newsItem = null;
                }
                
                newsItem = null;
                // noitem is the number of accepted items, not the highest suffix.
                message.addField( "noitem", String.valueOf( itemCount ) );
                
                // A response with no valid items sends nothing to the owner.
                if( itemCount > 0 )
                    this.owner.handleMessage( message );
                
                message.clear();
                message = null;
            }
            
        } catch( IOException ioe ) {
            
            System.out.println( ioe );
            
        } catch( Exception e ) {
            
            System.out.println( e );
            
        } finally {
            
            // Closing the reader also closes the connection's input stream, whether the fetch
            // succeeded or failed.
            if( r != null ) {
                
                try {
                    r.close();
                    
                } catch( IOException ioe ) {}
            }
            
            //  set objects to null
            r = null; url = null;
        }
    }
    
    /**
     * Disabling bumps resetCount, forgets the last id and zeroes the countdown, so a later enable
     * fetches at once with a full request.
     */
    public synchronized void setEnabled( boolean flag ) {

        this.enabled = flag;

        if( !this.enabled ) {
            
            this.resetCount++;
            
            //  clear news Id
            this.lastNewsId = -1;
            
            //  clear countdown
            this.countdown = 0;
        }
    }
    
    private int intervalSeconds;
    /**
     * Highest accepted news id, or -1 when none; the poll thread raises it and setEnabled resets
     * it.
     */
    private volatile long lastNewsId;
    private volatile boolean stopped, enabled;
    private volatile int countdown;
    /**
     * Raised on each disable so that a fetchNews already running can tell its results are stale.
     */
    private volatile int resetCount;
    protected TraderFrame owner;
}
