package com.briveren.fxtrader.chart;

import com.briveren.fxtrader.indicator.Bar;
import com.briveren.fxtrader.indicator.ChartContext;
import com.briveren.fxtrader.indicator.ChartUtil;
import com.briveren.fxtrader.indicator.DataPoint;
import com.briveren.fxtrader.model.RequestBuilder;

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

public class QuoteLoader {

	private Socket socket = null;
	
	private BufferedReader reader = null;
	
	private BufferedWriter writer = null;
	
	private ChartBase owner = null;
		
	private boolean connected = false;
			
	private char startChar = '\u0002';

	private char fieldSep = '\u001c';

	private char groupSep = '\u001d';

	private char[] codes = { '1', '2', '3', '4' };

	private String fieldSepText = String.valueOf(fieldSep);

	private String groupSepText = String.valueOf(groupSep);

	private String text = "";
	
	private int depth = 2;
	
	private long startTime = -1;
	
	private long firstTime = -1;
	
	BufferedReader input;

	char[] nullChars = { (char) 0 };

	private char[] requestTemplate = { this.startChar, '1', this.fieldSep, '3', this.fieldSep };

	private char[] responseTemplate = { this.startChar, '7', this.fieldSep, '3', this.fieldSep };

	public QuoteLoader(ChartBase owner) {
		this.owner = owner;
		
		if (this.owner != null)
			this.owner.setFont(new Font("Helvetica", Font.PLAIN, 24));
	}	
	
	public boolean loadSeries(String quoteURL, String ticker, String marketCode, ChartBase owner, ChartContext context, int mode) {
		long startD = 0;
		long endD = 0;
		long startT = 0;
		long endT = 0;
		long openValue = 0;
		long highValue = 0;
		long lowValue = 0;
		long closeValue = 0;
		long volValue = 0;
		long intValue = 0;
		int dA = 1; // 1 until a date field has been read
		int tA = 1; 
		int vA = 0;
		int cA = 0;
		int oA = 0;
		int hA = 0;
		int lA = 0;
		int vvA = 0;
		int tvA = 0;
		String T = null;
		String O = null;
		String H = null;
		String L = null;
		String closeField = "";
		String timeVal = "";
		String type = "";
		String lastC = "";
		Vector temp1 = new Vector();
		Vector temp3 = new Vector();
		Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
		long firstT = -1;
		int decPlaces = 4;
		
        if (quoteURL != null && quoteURL.length() > 0) {									
			StringBuffer messageBuf = new StringBuffer();	        
	        try { 
	            /**            
	             * To set start date asfter couting the period length
	             */
				Calendar compareDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
				if (mode == 1) 
					compareDate.add(Calendar.YEAR, -1);
				else if (mode == 2) 
					compareDate.add(Calendar.YEAR, -5);
				else if (mode == 3) 
					compareDate.add(Calendar.YEAR, -10);
				
				Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
	            URL url = null;
				URLConnection uc = null;
						
				if (mode == 6 || mode == 5 || mode == 8 || mode == 4)
				{					
					url = new URL(quoteURL);
					uc = url.openConnection();
				}
				else								
				{			
			    	RequestBuilder b = new RequestBuilder();
			    	messageBuf.append('s');
			    	messageBuf.append('e');
			    	messageBuf.append('c');
			    	messageBuf.append('r');
			    	messageBuf.append('e');
			    	messageBuf.append('t');
			        b.setKey(messageBuf.toString());
			    	
					String periodicity = "";
					
					/**
					 * Mode = 1: DAY, 2: WEEK, 3: MONTH
					 */
					if (mode == 1) 
						periodicity = "daily";
					else if (mode == 2) 
						periodicity = "weekly";					
					else if (mode == 3) 
						periodicity = "monthly";
					
		        	String month = ChartBase.monthCodes[compareDate.get(Calendar.MONTH)];
		        	String date = String.valueOf(compareDate.get(Calendar.DAY_OF_MONTH));
		        	if (date.length() == 1)
		        		date = "0" + date;
		
		        	StringBuffer uri = new StringBuffer("");
		            uri.append("name=");
		            uri.append(ticker);
		            uri.append("&from=");
		            uri.append(String.valueOf(compareDate.get(Calendar.YEAR)));
		            uri.append("-");
		            uri.append(month);
		            uri.append("-");
		            uri.append(date);
		            
		            uri.append("&periodicity=");
		            uri.append(periodicity);

		            String encoded = b.encode(uri.toString());
					String fullURL = quoteURL + encoded;
					url = new URL(fullURL);
					uc = url.openConnection();						
				}
				
				uc.setConnectTimeout(10000);
				uc.setReadTimeout(10000);				
		    	uc.connect();				
				input = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			}
			catch (SocketTimeoutException e) {
                System.out.println("Connection time out ");
                try {
                	if (input != null)
                		input.close();
				} catch (IOException i) {
				}
				return false;
			}
			catch (IOException e) {
				try {
					if (input != null)
						input.close();
				} catch (IOException i) {
				}
				owner.showMessage("Failed to connect to - " + quoteURL);
				return false;
			} catch (Exception e) {
				try {
					if (input != null)
						input.close();
				} catch (IOException i) {
				}

				owner.showMessage("Failed to connect to - " + quoteURL);
				return false;
			}

			try {
		        String line = input.readLine();

				if (line == null || line.length() == 0)
					return false;
										
				if (line.startsWith("error")) {						
					return false;										
				}

				if (!line.startsWith("series name="))
					return false;

				StringTokenizer st = new StringTokenizer(line, "|", false);

				if (st.hasMoreTokens()) {
					String temp = st.nextToken();

					if (!temp.startsWith("series name="))
						return false;
				}

				while (st.hasMoreTokens()) {
					String s = st.nextToken();

					StringTokenizer st_field = new StringTokenizer(s, "=", false);
					String key = st_field.nextToken();
					String value = "";

					if (st_field.hasMoreTokens())
						value = st_field.nextToken();
					else {
						if (key.compareTo("C") == 0)
							value = "-1";
						else
							value = "0";
					}

					if (key.compareTo("D") == 0) 
					{
						StringTokenizer st_date;
						String dateVal;

						st_date = new StringTokenizer(value, "-", false);

						long multiply = 65536;
						startD = 0;
						while (st_date.hasMoreTokens()) {
							dateVal = st_date.nextToken();

							startD += multiply * ChartUtil.toLong(dateVal, 0L);
							multiply /= 256;
						}
						
						dA = 0;
					} 
					else if (key.compareTo("I") == 0) {
						// time in minutes, split into hours and minutes
						long time = (long) ChartUtil.toDouble(value, 0.00);
						long hour = time / 60;
						long mins = time % 60;
            			                          
						if (firstT == -1)
							firstT = time;							
						startT = ChartUtil.toTime(hour, mins);
            			
					} 
					else if (key.compareTo("C") == 0) 
					{
						decPlaces = owner.getDecimalPlaces(); 
						closeValue = Math.round(ChartUtil.toDouble(value, 0.00) * Math.pow(10, decPlaces));
						cA = 1;
					} 
					else if (key.compareTo("O") == 0) 
					{
						decPlaces = owner.getDecimalPlaces(); 
						openValue = Math.round(ChartUtil.toDouble(value, 0.00) * Math.pow(10, decPlaces));
						oA = 1;
					} 
					else if (key.compareTo("H") == 0) 
					{
						decPlaces = owner.getDecimalPlaces(); 
						highValue = Math.round(ChartUtil.toDouble(value, 0.00) * Math.pow(10, decPlaces));
						hA = 1;
					} 
					else if (key.compareTo("L") == 0) 
					{
						decPlaces = owner.getDecimalPlaces(); 
						lowValue = Math.round(ChartUtil.toDouble(value, 0.00) * Math.pow(10, decPlaces));
						lA = 1;
					} 
					else if (key.compareTo("V") == 0) 
					{
						volValue = Math.round(ChartUtil.toDouble(value, 0.00) * Math.pow(10, decPlaces));
						vA = 1;
					}

					if (dA==0 && cA ==1 && oA==1 && hA==1 && lA==1 && vA==1) 
					{
						SeriesRow sr = new SeriesRow();
						sr.date = startD;
						if (mode == 6 || mode == 5 || mode == 8 || mode == 4)
							sr.time = startT;
						sr.high = highValue;
						sr.low = lowValue;
						sr.open = openValue;
						/* If Close is missing (negative), take (H+L+O)/3 as Close */
						if (closeValue < 0)
						sr.close = (highValue+lowValue+openValue)/3;
						else
						sr.close = closeValue;
						sr.volume = volValue;
						
						temp1.addElement(sr);
											
						dA = 1;
						cA=oA= hA= lA= vA= 0;
						
					 	long closeMy = closeValue;
					 	if(closeMy < 0)
					 	{
							closeMy = (highValue+lowValue+openValue)/3;
					 	}
						Bar price = new Bar(startD,startT,openValue,highValue,lowValue,closeMy,volValue,0,0);							
						firstTime = firstT;
						
						if (mode == 6 && mode != 5 && mode != 8 && mode != 4 && !ChartBase.loadAsSeries)
						{								
							if (context.getSeries().getBars().size() > 0)
								context.getSeries().addBar(price);
							else
								context.getSeries().addPoint((DataPoint) price);
							
						}
					}
				}

				if (mode != 6 && mode != 5 && mode != 8 && mode != 4)
					owner.addSeries(2, -1, ticker.toUpperCase(), ticker, temp1);
				else if (ChartBase.loadAsSeries)
					owner.addSeries(2, -1, ticker.toUpperCase(), ticker, temp1);
				else if (mode == 5 || mode == 8 || mode == 4)
				{
					for (int days=0; days<temp1.size(); days++)
					{
                		Bar price = new Bar(((SeriesRow)temp1.elementAt(days)).date, ((SeriesRow)temp1.elementAt(days)).time, ((SeriesRow)temp1.elementAt(days)).open, 
                			((SeriesRow)temp1.elementAt(days)).high, ((SeriesRow)temp1.elementAt(days)).low, ((SeriesRow)temp1.elementAt(days)).close,
                			((SeriesRow)temp1.elementAt(days)).volume, 0, 0); 
                		
						if (context.getSeries().getBars().size() > 0)
							context.getSeries().addBar(price);
						else
							context.getSeries().addPoint((DataPoint) price);					
					}
				}
				
				owner.setFont(new Font("Helvetica", Font.PLAIN, 24));
				return true;
			} catch (IOException e) {
				System.out.println("Failed to get data from input url");
				return false;
			} finally {
				try {
					if (input != null)
						input.close();
				} catch (IOException i) {
				}				
			}
		}
		
		return false;
	}
	
	public long getFirstTime()
	{
		return firstTime;
	}	

}
