/*
 * Fetches one chart series over HTTP and turns it into bars. loadSeries builds the request URL,
 * reads only the first response line, and splits it into tag=value pairs that fill six pending
 * fields; once all of D, C, O, H, L and V have been seen, it emits a Bar. The URL is used as given
 * for periodicities 4, 5, 6 and 8; otherwise an Rc4Codec-encrypted query is appended. Finished
 * bars go to a ChartPanel popup or into the ChartPanel2 series, depending on periodicity and
 * ChartPanel.historyMode. The reader field links the connect and parse phases and is closed in the
 * finally block.
 */
package com.briveren.fxtrader.common.chart;

import com.briveren.fxtrader.common.ITA.Bar;
import com.briveren.fxtrader.common.ITA.IndicatorMath;
import com.briveren.fxtrader.common.ITA.PackedRecord;
import com.briveren.fxtrader.common.ITA.ChartPanel2;
import com.briveren.fxtrader.common.util.Rc4Codec;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ChartDataLoader {
  private Socket socket = null; //The link to the server
  private BufferedReader socketReader = null;
  private BufferedWriter socketWriter = null;
  private ChartPanel owner = null; //the owner to communicate with
  private boolean connected = false;

  /**
   * ASCII control characters 2, 28 and 29; the two five-character headers below are built from
   * them, with '1' or '7' as the type digit.
   */
  private char startOfText = 2;
  private char recordSeparator = 28;
  private char groupSeparator = 29;
  private char digits[] = {'1','2','3','4'};
  private String recordSeparatorText = String.valueOf(recordSeparator);
  private String groupSeparatorText = String.valueOf(groupSeparator);
  private String pending = "";
  private int precision = 2;
  private long startTime = -1;
  private long lastTime = -1;

  /**
  * Constructor for the chart data loader
  */
  public ChartDataLoader(ChartPanel chartPanel){
    // owner may be null; the font is set only when a panel is given.
    owner = chartPanel;
	if(owner != null)
	    owner.setFont(new Font("Helvetica", Font.PLAIN, 24));
  }
  
  char emptyChars[] = {'\0'};
  private char requestHeader[] =	{startOfText, '1', recordSeparator, '3', recordSeparator};
  private char responseHeader[] =	{startOfText, '7', recordSeparator, '3', recordSeparator};
  BufferedReader reader;

  public boolean loadSeries(String url, String symbol, String redsplash, ChartPanel chartPanel, ChartPanel2 itaChart, int periodicity){
	String D = "";
	// One flag per required tag (D, C, O, H, L, V); a bar is built only when all six are true, and
	// then all six are cleared.
	boolean  bln1=false, bln2=false, bln3=false, bln4=false, bln5=false, bln6=false;
		long lD = new Long("0").longValue();
	long lt = new Long("0").longValue();
	long lC = new Long("0").longValue();
	long lO = new Long("0").longValue();
	long lH = new Long("0").longValue();
	long lL = new Long("0").longValue();
	long lV = new Long("0").longValue();
	long lO2 = new Long("0").longValue();
	int p=0;
	int p1=0;
	int p2=0;
	String seriesURI = "";
	String instrument = "";
	String interval = "";
	String period ="";
    Vector hist = new Vector();
	
    Vector hist1 = new Vector();
	Calendar c= Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	long fs	= -1;
	// Decimal places used to scale values: 4 until a C, O, H or L tag reads the panel's setting,
	// and V reuses whatever it holds at that point.
	int i	= 4;
	if(url == null || url.length()<=0)
		return false;
    StringBuffer sbuf = new StringBuffer();
	try{
		Calendar dt1	=	Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		// Start of the requested range: 1, 5 or 10 years back for periodicities 1, 2 and 3; any
		// other value keeps the current time.
		if(periodicity == 1 )
	     	dt1.add(Calendar.YEAR, -1);
		else if(periodicity == 2 )
		    dt1.add(Calendar.YEAR, -5);
		else if(periodicity == 3 )
		    dt1.add(Calendar.YEAR, -10);
		Calendar dt2	=	Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		URL seriesURL;
		if(periodicity == 6  || periodicity ==5 || periodicity ==8 || periodicity == 4){
          	seriesURL = new URL(url);
		}
		else{
	  	    Rc4Codec encoder = new Rc4Codec();
        sbuf.append("KEY_PLACEHOLDER");
        encoder.setKey(sbuf.toString());
        
		if(periodicity == 1) 
			 period= "daily";
			else if(periodicity == 2)
			 period = "weekly";
			else if(periodicity ==3)
			 period = "monthly";
		 
		// Calendar.MONTH is zero-based, so it indexes MONTH_NAMES directly; the day is
		// zero-padded, e.g. 5 becomes "05".
		String m = ChartPanel.MONTH_NAMES[dt1.get(Calendar.MONTH)];
		String d = String.valueOf(dt1.get(Calendar.DATE));
		if(d.length() == 1) 
		     d = "0"+d;
		  StringBuffer sbuf2 = new StringBuffer("");
        sbuf2.append("name=");
        sbuf2.append(symbol);
        sbuf2.append("&from=");
        sbuf2.append(String.valueOf(dt1.get(Calendar.YEAR)));
        sbuf2.append("-");
        sbuf2.append(m);
        sbuf2.append("-");
        sbuf2.append(d);
        sbuf2.append("&periodicity=");
		sbuf2.append(period);
        
	     // The query name=...&from=year-month-dd&periodicity=... is encrypted and appended to url
	     // as is; for periodicities other than 1, 2 and 3 on this path, period stays empty.
	     String tmpStr = encoder.encrypt(sbuf2.toString());
		 String connectString = url+tmpStr;
		 
		 seriesURL = new URL(connectString);
		}
		 
		URLConnection con = seriesURL.openConnection();
        // Connect and read each give up after 10 seconds; a timeout surfaces as
        // SocketTimeoutException.
        con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		con.connect();
	
		reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
		
		}
		catch(SocketTimeoutException ste)
		{
			// A timeout is only logged to the console; the other failures below report the url
			// through the panel's status line.
			System.out.println("Connection time out ");
			if(reader != null)
		        try{reader.close();}catch(IOException ex){}
		
		    return false;
		
		}
		catch(IOException ex){
		    if(reader != null)
		        try{reader.close();}catch(IOException e){}
		
		    chartPanel.showStatus("Failed to connect to - " + url);
	        return false;
		}
		catch(Exception e){
		    if(reader != null)
		        try{reader.close();}catch(IOException ex){}
		
		    chartPanel.showStatus("Failed to connect to - " + url);
			return false;
		}
		String line = "";
		try{
		// only the first line of the response is read
		line = reader.readLine();
		// An empty response, or a line starting with "error", yields false without building any
		// bars.
		if(line == null || line.length() == 0)
	        return false;
		if(line.startsWith("error")){
		      
			try{reader.close();}catch(IOException ex){}
			
		    return false;
		}
		else if(line.startsWith("series name=")){
		   // The line is '|'-separated: a leading series name= token, then tag=value tokens in
		   // order.
		   StringTokenizer st	= new StringTokenizer(line,"|",false);
              String token = st.nextToken();
			if(!token.startsWith("series name="))
			{
			   
				try{reader.close();}catch(IOException ex){}
	
				return false;
			}
		while(st.hasMoreTokens()){
		   token = st.nextToken();
		   StringTokenizer st1 = new StringTokenizer(token,"=",false);
		   String tag = st1.nextToken();
		   // A tag with no value becomes "-1" for C, so that the close is derived later, and "0"
		   // for every other tag.
		   String value = "";
		   if(st1.hasMoreTokens())
		      value = st1.nextToken();
		   else if(tag.compareTo("C") == 0)
		    value = "-1";
		   else 
			value = "0";
			
		
		
		if(tag.compareTo("D") == 0)
		{
		 	// The date is packed from dash-separated parts with weights 65536, 256 and 1: 7-3-15
		 	// gives 7*65536 + 3*256 + 15 = 459535. A non-numeric part counts as 0.
		 	long p4 = 65536L;
			lD=0;
     	    StringTokenizer st2 = new StringTokenizer(value,"-",false);
			long d;
			while(st2.hasMoreTokens()){
		     	value = st2.nextToken();
				d = IndicatorMath.parseLongOr(value,0L);
				lD += p4*d;
				p4 = p4/256; 
			}
			
			
			bln1 = true;
		}
		//Time stamp
		else if(tag.compareTo("I") == 0)
		{
		    double qq = IndicatorMath.parseDoubleOr(value,0);
			long kk = (long)qq;
			long time = kk/60;
			long time1 = kk%60;
			if(fs == -1)
				fs = kk;
			lt = IndicatorMath.packPair(time,time1);
			
		}
		else if(tag.compareTo("C") == 0){
		   i = chartPanel.getDecimalPlaces();	  
		   // Prices become fixed-point longs: 1.2345 with 4 decimal places gives 12345.
		   lC = Math.round(IndicatorMath.parseDoubleOr(value, 0.0)*Math.pow(10,i));
		   bln2 = true;
		}
		
		else if(tag.compareTo("O") == 0){
		   i = chartPanel.getDecimalPlaces();
		   lO = Math.round(IndicatorMath.parseDoubleOr(value, 0.0)*Math.pow(10,i));
		   bln3 = true;
		}
		else if(tag.compareTo("H") == 0) {
		   i = chartPanel.getDecimalPlaces();
		   lH = Math.round(IndicatorMath.parseDoubleOr(value, 0.0)*Math.pow(10,i));
	       bln4 = true;
		}
		
		else if(tag.compareTo("L") == 0){
		   i = chartPanel.getDecimalPlaces();
		   lL = Math.round(IndicatorMath.parseDoubleOr(value, 0.0)*Math.pow(10,i));
		   bln5 = true;
		   
		}
		
		else if(tag.compareTo("V") == 0){
		lV = Math.round(IndicatorMath.parseDoubleOr(value, 0.0)*Math.pow(10,i));
		bln6 = true;
		}
		if(bln1 && bln2 && bln3 && bln4 && bln5 && bln6){
		Bar pb = new Bar();
	    pb.date = lD;
		if(periodicity == 6  || periodicity ==5 || periodicity ==8 ||periodicity == 4)
		    pb.time = lt;
		pb.high = lH;
		pb.low = lL;
		pb.open = lO;
		// Without a close (lC negative), the close is the average of high, low and open: 110, 90
		// and 100 give 100.
		if(lC <0)
		   pb.close = (lH+lL+lO)/3;
		else
	       pb.close = lC;
		pb.volume = lV;
		
		hist.addElement(pb);		
		bln1 = false;bln2 = false;bln3 = false;bln4 = false;bln5 = false;bln6 = false;
		long l = 0;
		if(lC <0)
		   l = (lH+lL+lO)/3;
		else
	       l = lC;
		   
		// A separate copy built from the same values for the ITA series; unlike pb, it always
		// carries lt.
		Bar B = new Bar(lD, lt, lO, lH, lL, l, lV, 0, 0);
		pb = null;
        lastTime = fs;
		// For periodicity 6, each completed bar goes straight to the ITA series unless in history
		// mode. An empty series takes it with addRecord, a non-empty one with mergeBar.
		if(periodicity == 6 && !(periodicity == 5 || periodicity ==8 ||periodicity == 4)){
			if(!ChartPanel.historyMode){
				if(itaChart.getSeries().getBars().size()>0) {
					itaChart.getSeries().mergeBar(B);
				} else {
					itaChart.getSeries().addRecord((PackedRecord)B);
				}
			}
		}
		B = null;		
		}
		}
		line = null;
		// In history mode the collected bars are shown in a popup. Otherwise periodicities 4, 5
		// and 8 copy them into the ITA series in order, while 6 was already pushed during the
		// loop. All other periodicities go to the popup.
		if(periodicity == 6 || periodicity ==5 || periodicity ==8 || periodicity == 4) {
		  if(ChartPanel.historyMode){
			chartPanel.showPopupAt(2, -1, symbol.toUpperCase(), symbol, hist);	
		        }				
			else if(periodicity == 5 || periodicity == 8 || periodicity == 4){
			     for(i=0;i<hist.size();i++){
			     Bar B = new Bar(((Bar)hist.elementAt(i)).date, ((Bar)hist.elementAt(i)).time, ((Bar)hist.elementAt(i)).open, ((Bar)hist.elementAt(i)).high, ((Bar)hist.elementAt(i)).low, ((Bar)hist.elementAt(i)).close, ((Bar)hist.elementAt(i)).volume, 0, 0);
		
							if(itaChart.getSeries().getBars().size()>0) {
								itaChart.getSeries().mergeBar(B);
							} else {
								itaChart.getSeries().addRecord((PackedRecord)B);
							}
				
			     }
				}
		}
		else
		        chartPanel.showPopupAt(2, -1, symbol.toUpperCase(), symbol, hist);
				
    chartPanel.setFont(new Font("Helvetica", Font.PLAIN, 24));
	
	}
	else
	    return false;
	}
catch(IOException e){
  System.out.println("Failed to get data from input url");
  return false;
  }
  finally{
  // Runs on every path after a successful connect, including the early returns above.
  try{reader.close();}catch(IOException ex){}
  }
  return true;
	}
	public long getLastTime() {
	        return lastTime;
	}
}
