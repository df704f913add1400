/*
 * Opens a LogWriter in the given directory, creating the directory first. Its date pattern has the
 * form prefix-yyyy-MM-dd.log and is evaluated at GMT+08:00, and both are set before openLog runs.
 */
package com.briveren.fxtrader.model;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DailyLogger extends LogWriter
{
  protected String prefix = "dummy";
  protected String directory = "";

  public DailyLogger(String logDir, String logFilePrefix)
    throws IOException
  {
    super(logDir, true, false);

    new File(logDir).mkdirs();

    this.prefix = logFilePrefix;
    this.directory = logDir;

    
    dateFormat = new SimpleDateFormat(
      ("'" + logFilePrefix + "-'yyyy-MM-dd'.log'"), 
      Locale.ENGLISH); 

    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

    openLog();
  }
}
