/*
 * Builds chart indicators whose series come from an XML definition file chosen by the numeric id
 * in element 0 of the settings. The constructor collects preset parameters and loads the file, and
 * parseFormula splits the formula into named clauses. computeColumns runs buildSeries, which
 * evaluates each clause in order through computeSeries. A variable in a clause resolves to an
 * earlier clause's result, a preset parameter, or an input or price series, so clauses must appear
 * after the clauses they use. bindOutputSeries keeps the results named as output variables, scales
 * them for some ids and turns them into Long vectors in plotSeries. drawData then draws each of
 * those as a solid line, dashed line or histogram, using settings colors or XML attributes.
 */
package com.briveren.fxtrader.common.ITA;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;
import com.briveren.fxtrader.indicator.WildersFunction;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

/**
 * All working data sits in raw Vectors: series values are Double while clauses are evaluated and
 * are turned into Long once bound for plotting.
 */
public class XmlIndicator extends PriceIndicator {
	
	// the xml is required to have some id number
	protected int indicatorId = -1;
	
	// hold the short name of the indicator
	protected String shortName;
	
	// use the parser to parse the xml file
	protected Vector formulaParts;
	protected Vector xmlNodes;
	
	// hold the input variables
	protected Vector inputVariables;
	
	// hold some of the preset values of input variables such as period
	protected Vector presetValues;
	
	// hold the output variables
	protected Vector outputVariables;
	
	// use the lexer to parse out the equations
	// results are stored as named series using the output variables
	protected Vector equations;
	/**
	 * Output series chosen for drawing, in output_variables order; entry i takes its color from
	 * settings index i + 2 when settings colors are used.
	 */
	protected Vector plotSeries;
	/**
	 * Every clause result evaluated by computeSeries, appended in formula order; later clauses
	 * look results up here by case-insensitive name, and the first match wins.
	 */
	protected Vector computedSeries;
	
	// names of the series that have already been computed
	protected Vector constantNames;
	
	// for convenience hang onto price data
	public static Vector sharedPrices;
	
	public static StringBuffer outputBuffer = new StringBuffer("");
	protected static final Color defaultColor = Color.red;
	
	/**
	 * Both are refreshed at the start of every drawData call and feed scaledValueToY, so they
	 * describe the range visible at the last paint.
	 */
	protected long highestValue = (long)0;
	protected long lowestValue = (long)0;
	
	/**
	 * The list fields stay null after this constructor until clearLists is called, so the lookup
	 * and compute methods cannot run before that.
	 */
	public XmlIndicator(){
		super();
	}
	
	/**
	 * Expected settings layout: element 0 is the indicator id, element 1 the period and element 2
	 * a Color. Optionally the last element is an Integer count of IndicatorParam entries placed
	 * just before it.
	 */
	public XmlIndicator(ChartContext chartContext, DataSeries dataSeries,
			Vector settings, Vector bands) { 
		super(chartContext, dataSeries, settings, bands);
		// With a fixed scale, getScaleMax and getScaleMin return the manual bounds rather than the
		// visible extremes.
		setFixedScale(true);
		setSharedPrices(dataSeries.getBars());
		int test = 0;
		Vector settings2 = getSettings();
		int settingsSize = 0;
		// Must come before the preset loop, because on a fresh instance presetValues does not
		// exist until clearLists allocates it.
		clearLists();
		
		// add the custom values to presetValues
		if (settings2.elementAt( settings2.size() -1 ) instanceof Integer){
			// The params are taken walking backwards from the count. For example, settings [id,
			// period, color, p1, p2, 2] has size 6, so index 4 (p2) is added first and then index
			// 3 (p1), leaving presetValues as [p2, p1].
			int count = ((Integer)settings2.elementAt( settings2.size() -1 )).intValue();
			
		  for (int i = 1; i <= count; i++)
			presetValues.addElement( (IndicatorParam)settings2.elementAt( settings2.size() -1 - i ));
			
		}
		
		if (settings2 != null) {
		  // The id picks which definition file to load. An id with no case loads nothing, so the
		  // formula, variables and short name stay empty or null.
		  indicatorId = ((Integer)settings2.elementAt(0)).intValue();
		  
		  
		  switch (indicatorId) {
		    // Aroon Indicator
		    case 40:
		      loadXmlFile("Aroon Indicator.xml");
		      break;
		      
		    // Aroon Oscillator
		    case 41:
		      loadXmlFile("Aroon Oscillator.xml");
		      break;
		      
		    // Bollinger Bands-Fibo
		    case 42:
		      loadXmlFile("Bollinger Bands - Fibo.xml");;
		      break;
		      
		    // Chaos Accelerator Oscillator
		    case 43:
		      loadXmlFile("Chaos Accelerator Oscillator.xml");
		      break;
		      
		    // Chaos Alligator Indicator
		    case 44:
		      loadXmlFile("Chaos Alligator Indicator.xml");
		      break;
		      
		    // Chaos Awsome Oscillator
		    case 45:
		      loadXmlFile("Chaos Awsome Oscillator.xml");
		      break;
		      
		    // Chaos Gator Oscillator
		    case 46:
		      loadXmlFile("Chaos Gator Oscillator.xml");
		      break;
		      
		    // Directional Movement System
		    case 47:
		      loadXmlFile("Directional Movement System.xml");
		      break;
		      
		    // Elliot Oscillator
		    case 48:
		      loadXmlFile("Elliot Oscillator.xml");
		      break;
		      
		    // Ichimoku Kinko Huo
		    case 49:
		      loadXmlFile("Ichimoku Kinko Huo.xml");;
		      break;
		 
		    // Keltner Bands ATR
		    case 50:
		      loadXmlFile("Keltner Bands - ATR.xml");;
		      break;
		      
		    // Keltner Channels
		    case 51:
		      loadXmlFile("Keltner Channels.xml");;
		      break;
		      
      // MACD-Histogram
		    case 52:
		      loadXmlFile("MACD-Histogramm.xml");;
		      break;
		      
		    // MACD-Line
		    case 53:
		      loadXmlFile("MACD-Line.xml");;
		      break;
		      
		    // McClellan Histogram
		    case 54:
		      loadXmlFile("McClellan  Histogram.xml");;
		      break;
    
		    // McClellan Oscillator
		    case 55:
		      loadXmlFile("McClellan  Oscillator.xml");;
		      break;
    
		    // Rainbow Charts
		    case 56:
		      loadXmlFile("Rainbow Charts.xml");;
		      break;
		    
		    // Rainbow Oscillator
		    case 57:
		      loadXmlFile("Rainbow Oscillator.xml");;
		      break;
		      
		    // Schaff Trend Cycle
		    case 58:
		      loadXmlFile("Schaff Trend Cycle.xml");;
		      break;
		      
		    // Stochastic Oscillator
		    case 59:
		      loadXmlFile("Stochastic Oscillator.xml");;
		      break;
		      
      // SToller Average Range Channels
		    case 60:
		      loadXmlFile("SToller Average Range Channels.xml");;
		      break;
		      
		    // Volatility (Chaikin's)
		    case 61:
		      loadXmlFile("Volatility (Chaikin's).xml");;
		      break;
		      
		    // Slow Stochastic %D
		    case 62:
		      loadXmlFile("Slow Stochastic %D.xml");
		      break;
		      
		    // Directional Movement ADX(R)
		    case 63: 
		      loadXmlFile("Directional Movement ADX(R).xml");;
		      break;
		      
		    // Loads the same definition as id 61, but bindOutputSeries multiplies its output by
		    // 10000 as it does for id 40.
		    case 999:
		      loadXmlFile("Volatility (Chaikin's).xml");;
		      break;

		    default:
		      break;
		  }
		}
		
		
		
		
    // set the long title as the short name
    setTitle(this.getShortName());
	}
	
	/**
	 * Empties the lists in place when all the checked lists already exist; otherwise it allocates
	 * fresh ones. This is how the first call creates them.
	 */
	public void clearLists(){
		if (formulaParts != null && xmlNodes != null
				&& inputVariables != null && presetValues != null
				&& outputVariables != null && equations != null
				&& computedSeries != null && constantNames != null) {

			formulaParts.removeAllElements();
			xmlNodes.removeAllElements();
			inputVariables.removeAllElements();
			presetValues.removeAllElements();
			outputVariables.removeAllElements();
			equations.removeAllElements();
			plotSeries.removeAllElements();
			computedSeries.removeAllElements();
			constantNames.removeAllElements();
		} else {
			formulaParts = new Vector();
			xmlNodes = new Vector();
			inputVariables = new Vector();
			presetValues = new Vector();
			outputVariables = new Vector();
			equations = new Vector();
			plotSeries = new Vector();
			computedSeries = new Vector();
			constantNames = new Vector();
		}

	}
	
	/**
	 * Files are read from an "xml" folder under the working directory, joined with the platform
	 * separator, for example user.dir + sep + "xml" + sep + "Aroon Indicator.xml".
	 */
	public void loadXmlFile(String fileName) {
		String basePath = System.getProperty("user.dir");
    String fileSlash = System.getProperty("file.separator");
		String filePath = basePath + fileSlash + "xml" + fileSlash + fileName;
    
    File file = new File(filePath);
    DocumentBuilder builder = null;
    org.w3c.dom.Document doc;
    
		try {
			// The three features turn off external general entities, external parameter entities
			// and loading of external DTDs, so parsing reads only the named file.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or external DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = dbf.newDocumentBuilder();
			// Any failure here, such as a missing file, malformed XML or an unsupported parser
			// feature, lands in the catch below. Whatever was added to the lists before the
			// failure is kept.
			doc = builder.parse(file);
         
      // Get the document's root XML node
      Node root = doc.getDocumentElement();
      
      // Add the root to the node list
      xmlNodes.add(root);
      
      // Navigating list of node children
      for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
        
        // Every direct child of the root is recorded, including whitespace text nodes between
        // elements.
        xmlNodes.add(child);
        if(child.getNodeName().equals("short_name"))
          shortName = ((String)child.getTextContent());
        else if (child.getNodeName().equals("formula"))
          formulaParts = parseFormula((String)child.getTextContent());
        else if (child.getNodeName().equals("input_variables")
            && child.hasChildNodes()
            && !child.getTextContent().equals("")) {
          
          // A deep clone is taken so the stored variable elements are detached copies. All later
          // name, color, type and default lookups read from these copies.
          Node varNode = (child.cloneNode(true)).getFirstChild();
          
          while (varNode != null) {
            if (varNode.getNodeName().equals("variable")) {
              inputVariables.add(varNode);
              
            }
            varNode = varNode.getNextSibling();
          }
        }
        else if (child.getNodeName().equals("output_variables")
            && child.hasChildNodes()) {
          
          // Unlike input_variables, this branch does not skip an element whose text content is
          // empty.
          Node varNode = (child.cloneNode(true)).getFirstChild();
          
          while (varNode != null) {
            if (varNode.getNodeName().equals("variable")) {
              outputVariables.add(varNode);
              
            }
            varNode = varNode.getNextSibling();
          }
        }
        
      }
      
    } catch(Exception e){
      // A failed parse is only reported on standard output; the indicator carries on with whatever
      // it had loaded so far.
      System.out.println("Problem parsing the file.");
    }
	}
		
	/**
	 * Each ';'-separated token must be of the form "name = expression" and contain an '='. Without
	 * it, indexOf returns -1 and substring throws. StringTokenizer skips empty tokens between
	 * consecutive semicolons.
	 */
	protected Vector parseFormula(String formula) {
		Vector formulaVector = new Vector();

		StringTokenizer st = new StringTokenizer(formula, ";");
		while (st.hasMoreTokens()) {

			String tempToken = st.nextToken();
			formulaVector.add(tempToken);

			// parse the token into name and lefthand and righthand
			String name = stripWhitespace(tempToken.trim().substring(0,
					tempToken.trim().indexOf("=")));
			// Despite its name, this holds the right-hand side: everything after the first '='.
			String lefthand = tempToken.trim().substring(
					tempToken.trim().indexOf("=") + 1);

			if (tempToken.trim().indexOf(" and ") != -1
					|| tempToken.trim().indexOf(" AND ") != -1) {
				// The \b word boundaries leave words such as "band" intact. For example, "a and b"
				// becomes "a & b", and then "a&b" once whitespace is stripped. The rewrite only
				// runs when the token contains the word with spaces around it.
				lefthand = lefthand.replaceAll("\\band\\b", "&");
				lefthand = lefthand.replaceAll("\\bAND\\b", "&");
			}

			if (tempToken.trim().indexOf(" or ") != -1
					|| tempToken.trim().indexOf(" OR ") != -1) {
				lefthand = lefthand.replaceAll("\\bOR\\b", "|");
				lefthand = lefthand.replaceAll("\\bor\\b", "|");
			}

			// rewrite a negated group "-(" as "-1*("
			try {
				// Only the first "-(" is rewritten. For example, "x-(a)-(b)" becomes
				// "x-1*(a)-(b)", because the prefix "x" is joined with "-1*" and the text after
				// the minus sign.
				if (lefthand.indexOf("-(") != -1) {
					int i = lefthand.indexOf("-(");
					lefthand = lefthand.substring(0, i)
							+ "-1*" + lefthand.substring(i + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The label keeps the rewritten, whitespace-free expression. computeSeries later reads
			// it back by clause index, so the order of equations matters.
			NamedSeries ns = new NamedSeries(name, stripWhitespace(lefthand), new Vector());
			equations.add(ns);

		}
		return formulaVector;
	}
	
	protected String getShortName() {
		return this.shortName;
	}
		
	  @Override
	  public void drawData(Graphics graphics) {

      // A non-empty settings vector means colors come from settings (offset by 2). An empty one
      // means colors come from each output variable's line_color.
      Vector settingsColors = getSettings();
      // Computed before any series is drawn, because the scaled drawing paths map values against
      // these two fields.
      highestValue = getVisibleMax();
      lowestValue = getVisibleMin();
      
      int dashedIndex = 0;
      if (settingsColors.size() != 0) {

        for (int bandIndex = 0; bandIndex < plotSeries.size(); bandIndex++) {
          
          // Only line types 0 (solid), 1 (dashed) and 4 (histogram) are drawn; a series with any
          // other type is skipped.
          int lineType = getLineType(((NamedSeries)plotSeries.elementAt(bandIndex)).getName());
        
          if (lineType == 0) {
            drawLineSeries(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                (Color)settingsColors.elementAt(bandIndex+2));  // colors start at settings index 2
          } else if (lineType == 1) {
            drawDashedLine(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                (Color)settingsColors.elementAt(bandIndex+2));  // colors start at settings index 2
          } else if (lineType == 4) {
            drawHistogram(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                (Color)settingsColors.elementAt(bandIndex+2));  // colors start at settings index 2
          }
        }
        
      } else {
        // just use the natural settings
        String s;
        for (int bandIndex = 0; bandIndex < plotSeries.size(); bandIndex++) {
          
          s = ((NamedSeries)plotSeries.elementAt(bandIndex)).getName();
          int lineType = getLineType(s);
          if (lineType == 0) {
            drawLineSeries(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                getLineColor(s));
          } else if (lineType == 1) {
            drawDashedLine(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                getLineColor(s));
          } else if (lineType == 4) {
            drawHistogram(graphics, ((NamedSeries)plotSeries.elementAt(bandIndex)).getValues(),
                getLineColor(s));
          }
        }
      }
    }
	
		/**
		 * Draws a solid line of the entire data series using the specified color.
		 */
		public void drawLineSeries(Graphics graphics, Vector priceSeries, Color seriesColor) {

			// At least two points are needed, because the loop draws segments between consecutive
			// values.
			if (priceSeries == null)
				return;
			if (priceSeries.isEmpty())
				return;
			if (priceSeries.size() == 1)
				return;
			
			Color previousColor = graphics.getColor();

			graphics.setColor(seriesColor);
			Rectangle bounds = getInnerBounds(getPanel().getBounds(this));

			// draw the first price in the series
			int startIndex = getPanel().getFirstVisibleIndex();
			int height = getPanel().getHeight2();
			int endIndex = computeEndIndex();
			
			// Clamping keeps the loop inside the series when the visible range runs past its end.
			// A first visible index at or beyond the end means nothing is drawn.
			if (endIndex >= priceSeries.size())
				endIndex = priceSeries.size() - 1;
			if (startIndex >= priceSeries.size())
				return;
			if (startIndex < 0)
				startIndex = 0;
			
			long value = 0;
			
			// Plot values are Long after binding, but Double is also accepted. Any other type
			// leaves the previous value in place (0 for the first point).
			if(priceSeries.elementAt(startIndex) instanceof Long)
				value = ((Long) priceSeries.elementAt(startIndex));
			else if(priceSeries.elementAt(startIndex) instanceof Double)
				value = ((Double) priceSeries.elementAt(startIndex)).longValue();
			
			int prevX = indexToX(startIndex, bounds, startIndex, height);
			int prevY;
			// Id 42 maps values against the visible max and min; every other id uses the panel's
			// plain value mapping.
			if(indicatorId == 42) {
			  prevY = scaledValueToY(bounds, value, highestValue, lowestValue);
			} else {
			  prevY = valueToY(bounds, value);
			}


			for (int i=startIndex+1; i<=endIndex; i++) {
				if(priceSeries.elementAt(i) instanceof Long)
					value = ((Long) priceSeries.elementAt(i));
				else if(priceSeries.elementAt(i) instanceof Double)
					value = ((Double) priceSeries.elementAt(i)).longValue();

				int currentX = indexToX(i, bounds, startIndex, height);
				int currentY = (indicatorId == 42)
						? scaledValueToY(bounds, value, highestValue, lowestValue)
						: valueToY(bounds, value);
				graphics.drawLine(prevX,prevY,currentX,currentY);
				prevX = currentX;
				prevY = currentY;
			}
			// Only the color is put back, because this method changes nothing else on the
			// Graphics.
			graphics.setColor(previousColor); // restore previous graphics color
		}

		/**
		 * Draws a histogram of the data series using the specified color.
		 */
		public void drawHistogram(Graphics graphics, Vector priceSeries, Color seriesColor) {

			if (priceSeries == null)
				return;
			if (priceSeries.isEmpty())
				return;

			Color previousColor = graphics.getColor();

			graphics.setColor(seriesColor);
			Rectangle bounds = getInnerBounds(getPanel().getBounds(this));

			int barWidth = (int) getBarWidth(bounds);
			int startIndex = getPanel().getFirstVisibleIndex();
			int height = getPanel().getHeight2();
			int endIndex = computeEndIndex();
			
			if (endIndex >= priceSeries.size())
				endIndex = priceSeries.size() - 1;
			// A start equal to the size still draws nothing, because endIndex is clamped to size -
			// 1 and the loop is empty.
			if (startIndex > priceSeries.size())
				return;
			if (startIndex < 0)
				startIndex = 0;
			
			// Every bar is drawn one pixel wide.
			barWidth = 1;
			long value = 0;
			int barX, barY;
			// The y position of zero is the base every bar grows from, so positive and negative
			// values extend in opposite directions.
			int barBottom = scaledValueToY(bounds, 0, highestValue, lowestValue);
			
			for (int i=startIndex; i<=endIndex; i++) {
				if(priceSeries.elementAt(i) instanceof Long)
					value = ((Long) priceSeries.elementAt(i));
				else if(priceSeries.elementAt(i) instanceof Double)
					value = ((Double) priceSeries.elementAt(i)).longValue();

				barX = indexToX(i, bounds, startIndex, height);
				barY = scaledValueToY(bounds, value, highestValue, lowestValue);
				
				// fillRect needs a positive height, so the smaller y becomes the top. For example,
				// base 100 and barY 130 give a rectangle from y 100 with height 30.
				if (barY > barBottom) {
					graphics.fillRect(barX, barBottom, barWidth, barY - barBottom);
				} else {
					graphics.fillRect(barX, barY, barWidth, barBottom - barY);
				}
			}
			graphics.setColor(previousColor); // restore previous graphics color
		}
		
		/**
		 * Draws a dashed line of the entire data series using the specified color.
		 */
		public void drawDashedLine(Graphics graphics, Vector priceSeries, Color seriesColor) {

			if (priceSeries == null)
				return;
			if (priceSeries.isEmpty())
				return;
			if (priceSeries.size() == 1)
				return;
			
			Color previousColor = graphics.getColor();

			graphics.setColor(seriesColor);
			Rectangle bounds = getInnerBounds(getPanel().getBounds(this));

			// draw the first price in the series
			int startIndex = getPanel().getFirstVisibleIndex();
			int height = getPanel().getHeight2();
			int endIndex = computeEndIndex();
			
			if (endIndex >= priceSeries.size())
				endIndex = priceSeries.size() - 1;
			if (startIndex >= priceSeries.size())
				return;
			if (startIndex < 0)
				startIndex = 0;
			
			long value = 0;
			
			if(priceSeries.elementAt(startIndex) instanceof Long)
				value = ((Long) priceSeries.elementAt(startIndex));
			else if(priceSeries.elementAt(startIndex) instanceof Double)
				value = ((Double) priceSeries.elementAt(startIndex)).longValue();
			
			int prevX = indexToX(startIndex, bounds, startIndex, height);
			// The cast requires the supplied Graphics to be a Graphics2D, which is needed for
			// stroke control.
			Graphics2D  graphics2D = (Graphics2D)graphics;
		  
		  //dasharray
      float[] dasharrays = new float[2];
      // Dash pattern of 10 units drawn followed by 5 units skipped.
      dasharrays[0] = 10.0f;
      dasharrays[1] = 5.0f;
      int currentX, currentY;
			// Unlike drawLineSeries, the dashed path always uses the scaled mapping, whatever the
			// indicator id.
			int prevY = scaledValueToY(bounds, value, highestValue, lowestValue);


			for (int i=startIndex+1; i<=endIndex; i++) {
				if(priceSeries.elementAt(i) instanceof Long)
					value = ((Long) priceSeries.elementAt(i));
				else if(priceSeries.elementAt(i) instanceof Double)
					value = ((Double) priceSeries.elementAt(i)).longValue();

				currentX = indexToX(i, bounds, startIndex, height);
				currentY = scaledValueToY(bounds, value, highestValue, lowestValue);
				
        // The stroke is rebuilt with dash phase 0 for each segment, so the dash pattern restarts
        // at every point instead of running continuously along the line.
        BasicStroke solid = new BasicStroke((float)1.0,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND,
            10.0f, dasharrays, 0.0f);
        
        graphics2D.setStroke(solid);
        graphics2D.draw(new Line2D.Double(prevX, prevY, currentX, currentY));
        prevX = (int)currentX;
        prevY = (int)currentY;
				
			}
			
      // Resets to a plain 1-pixel solid stroke so that later drawing on the same Graphics is not
      // dashed.
      BasicStroke solid = new BasicStroke((float)1.0);
      
      graphics2D.setStroke(solid);

			graphics.setColor(previousColor); // restore previous graphics color
		}
	
		
		/**
		 * The constructor always sets a fixed scale, so the manual bound is returned unless that
		 * flag is changed later.
		 */
		@Override
		protected long getScaleMax() {
	    if (this.isFixedScale()) return getManualMax();
	    else return getVisibleMax();
	  }

	  /**
	   * returns the smallest value to show on the vertical scale.
	   */
	  @Override
	  protected long getScaleMin() {
	    if (this.isFixedScale()) return getManualMin();
	    else return getVisibleMin();
	  }

		/**
		 * The result starts at 0, so it is never negative even when every visible value is. Values
		 * are truncated to long before comparing.
		 */
		@Override
		protected long getVisibleMax() {
      Vector vals = new Vector();
      long maxval = 0;
      long val = 0;
      int startIndex = getPanel().getFirstVisibleIndex();
      int endIndex = getPanel().getHeight2();
      
      for (int d = 0; d < plotSeries.size(); d++) {
        
        vals = ((NamedSeries)plotSeries.elementAt(d)).getValues();
        
  			// The clamped end bound carries over to the next series because the variable is
  			// shared. The loop stops before endIndex: for [5, -3, 8] with the bound clamped to 2,
  			// only 5 and -3 are read, giving 5.
  			if (endIndex >= vals.size()) {
  			  endIndex = vals.size()-1;
  			}
  			if (startIndex < vals.size()) {
  			  for (int i = startIndex; i < endIndex; i++) {
  			    if(vals.elementAt(i) instanceof Long) {
  		        val = ((Long) vals.elementAt(i)).longValue();
  			    } else if(vals.elementAt(i) instanceof Double) {
  			      val = ((Double) vals.elementAt(i)).longValue();;
  		      }
  			    maxval = Math.max(maxval, val);
  			  }
  			}
        
      }
			return maxval;
		}

		/**
		 * Gets the displayed minimum value in the series.
		 * @return long - the minimum value in the series.
		 */
		@Override
		protected long getVisibleMin() {
			Vector vals = new Vector();
			long minval = 0;
			long val = 0;
			// Starting from the visible maximum means the result never exceeds it.
			minval = getVisibleMax();
			
			int startIndex = getPanel().getFirstVisibleIndex();
      int endIndex = getPanel().getHeight2();
			
			for (int d = 0; d < plotSeries.size(); d++) {
        
        vals = ((NamedSeries)plotSeries.elementAt(d)).getValues();
        
        if (endIndex >= vals.size()) {
          endIndex = vals.size()-1;
        }
        if (startIndex < vals.size()) {
          for (int i = startIndex; i < endIndex; i++) {
            if(vals.elementAt(i) instanceof Long) {
              val = ((Long) vals.elementAt(i)).longValue();
            } else if(vals.elementAt(i) instanceof Double) {
              val = ((Double) vals.elementAt(i)).longValue();;
            }
            minval = Math.min(minval, val);
          }
        }
        
      }
			// When the minimum equals the maximum stored at the last draw, it is returned as 0.
			// For example, if every visible value is 7 and highestValue is 7, the range becomes
			// 0..7 instead of empty.
			if (minval == highestValue){
			  minval = 0;
			}
			return minval;
		}

		@Override
		public String formatValueAt(int screenX) {
		  String str = "";
		  // screenX is used directly as an index into each plotted series.
		  if (screenX < 0) {
		    return str;
		  }
		  Vector vals = new Vector();
		  long val = 0;
		  
		  int d = getDataSet().getDecimals();

			for (int i = 0; i < plotSeries.size(); i++) {
			  
        vals = ((NamedSeries)plotSeries.elementAt(i)).getValues();
        
        // A series too short for the index ends the text early, so only the series before it are
        // included.
        if (screenX >= vals.size()) {
          return str;
        }
        if(vals.elementAt(screenX) instanceof Long) {
          val = ((Long) vals.elementAt(screenX)).longValue();
        } else if(vals.elementAt(screenX) instanceof Double) {
          val = ((Double) vals.elementAt(screenX)).longValue();
        }
        
        if (i == 0) {
          str = IndicatorMath.formatScaled(val, d);
        } else {
          // Multiple series are joined with ", ", giving "A, B" for two plotted outputs.
          str = str + ", " + IndicatorMath.formatScaled(val, d);
        }
        
      }
			return str;
		}
		
		/**
		 * Get the lineColor from the attribute in the xml file
		 */
		protected Color getLineColor(String s) {
		  
      // Red is the fallback when no matching output variable, or no line_color in it, is found.
      Color c = new Color(0xFF0000);
		  
		  Node varNode = null;

		  // boolean variable nameAtt is set to true
		  // if the correct output_variable is found
		  boolean nameAtt = false;

		  for (int i = 0; i < outputVariables.size(); ++i) {

		    nameAtt = false;

		    varNode = (Node)outputVariables.elementAt(i);

		    // check the child nodes
		    for(Node child = varNode.getFirstChild(); child != null; child = child.getNextSibling()) {

		      if (child.getNodeName().equals("name")) {
		        // The name match only enables line_color children that come after the name element
		        // within the same variable.
		        if (child.getTextContent().equalsIgnoreCase(s)) {
		          nameAtt = true;
		        }
		      }
		      if (nameAtt == true){
		        if (child.getNodeName().equals("line_color")){
		          // get the color attribute and set it
		          String colorLine = child.getTextContent();
		          // The text is parsed as a decimal RGB integer, so "255" gives pure blue
		          // (0x0000FF). Non-numeric text throws NumberFormatException to the caller.
		          c = new Color(Integer.parseInt(colorLine));
		          // This break only leaves the child loop; later output variables with the same
		          // name still get checked and can override the color.
		          break;
		        }
		      }
		    }
		  }
		  return c;
		}
		
		/**
		 * Get the lineType from the attribute in the xml file
		 */
		protected int getLineType(String s) {
		  
      // Defaults to 0, a solid line, when no line_type is found for the name.
      int linetype = 0;
      
      Node varNode = null;

      // boolean variable nameAtt is set to true
      // if the correct output_variable is found
      boolean nameAtt = false;

      for (int i = 0; i < outputVariables.size(); ++i) {

        nameAtt = false;

        varNode = (Node)outputVariables.elementAt(i);

        // check the child nodes
        for(Node child = varNode.getFirstChild(); child != null; child = child.getNextSibling()) {

          if (child.getNodeName().equals("name")) {
            if (child.getTextContent().equalsIgnoreCase(s)) {
              nameAtt = true;
            }
          }
          if (nameAtt == true){
            if (child.getNodeName().equals("line_type")){
              String type = child.getTextContent(); 
              // Parsed as decimal; drawData acts only on 0, 1 and 4.
              linetype = Integer.parseInt(type);
              break;
            }
          }
        }
      }
      return linetype;
		}


				
		/**
		 * Called by the framework when the indicator should compute all its data
		 * from the price data series.  A subclass should override this method
		 * and store the computed values in the values array.
		 */
    @Override
    public void computeColumns() {
      String name;
      
      // Clear previous values and series
      if (computedSeries.size() > 0) {
        computedSeries.removeAllElements();
      }
      if (plotSeries.size() > 0) {
        plotSeries.removeAllElements();
      }
      
      this.values = new Vector();

      DataSeries dataSeries = this.getDataSet();
      if (dataSeries == null)
        return;
      // The scroll offset follows the data set's decimal count.
      setScrollOffset(dataSeries.getDecimals());

      Vector sourceData = dataSeries.getBars();
      if (sourceData.isEmpty())
        return;
      int period = 0;
      Color color = new Color(0);

      Vector settings = getSettings();
      if (settings != null) {
        // Settings element 1 must be an Integer period and element 2 a Color. resolveSeries reads
        // the same period again.
        period = ((Integer)settings.elementAt(1)).intValue();
        this.setTextColor((Color)settings.elementAt(2));
      }

      // With fewer bars than the period, nothing is computed and plotSeries stays empty, so
      // drawData draws nothing.
      if (sourceData.size() < period)
        return;

      // Set the number format for indicator display
      if (period > 0) {
        // For example, a short name "Aroon" with period 14 gives "Aroon - 14".
        name = this.getShortName() + " - " + new Integer(period).toString();
      } else {
        name = this.getShortName();
      }
      
      this.setNumberFormat(name);
      
      // Uses formulaParts from loading; if no file was loaded the vector is empty and nothing is
      // plotted.
      buildSeries(formulaParts, sourceData);
      
    }
    
    protected void buildSeries(Vector formulaParts, Vector sourceData) {
      String name;
      String lefthand;
      Vector temp = new Vector();
      
      Vector outputSeries = new Vector();
      
      // Clauses are evaluated strictly in formula order, so a clause can only use names defined by
      // clauses before it.
      for (int i = 0; i < formulaParts.size(); i++) {
        
        name = stripWhitespace((((String)formulaParts.elementAt(i)).trim()
            .substring(0, ((String)formulaParts.elementAt(i)).trim()
            .indexOf("="))));
  
        // This label is taken from the raw clause without the and/or and "-(" rewrites;
        // computeSeries evaluates the rewritten form held in equations.
        lefthand = stripWhitespace((((String)formulaParts.elementAt(i)).trim()
            .substring(((String)formulaParts.elementAt(i)).trim()
            .indexOf("=") + 1)));
        
        // store the computed values in this vector
        temp = computeSeries((String)formulaParts.elementAt(i), sourceData, i);
        
        // store the computed series in vector outputSeries
        outputSeries.add(new NamedSeries(name, lefthand, temp));

      }
      
      temp = null;
      
      bindOutputSeries(outputSeries);
      
    }
    
    /**
     * Computes one clause of the formula and returns its computed values.
     */
    protected Vector computeSeries(String clause, Vector sourceData, int equationNum) {
      
      String name = "", lefthand = "";
      int period = 0, period2 = 0;
      int lowTimes = 0, highTimes = 0;
      double value = 0;
      
      name = stripWhitespace((clause.trim()
          .substring(0, clause.trim()
          .indexOf("="))));
      
      // equationNum must be the clause's index in formulaParts, because the rewritten expression
      // is fetched from equations at that same index.
      lefthand = ((NamedSeries)equations.elementAt(equationNum)).getLabel();
      Expression condition = null;
      Vector temp = new Vector();
      Vector tempValues = new Vector();
      condition = FormulaParserFactory.parse(lefthand);

      String[] vars = condition.getVariableNames();
      // now dynamically figure out which variable parses
      VariableStore varStore = new VariableStore(true);

      // Each variable is resolved by priority: an already-evaluated clause name, then a preset
      // parameter, then an input variable or price name through resolveSeries. For example, in "a
      // = h - l; b = a * 2", when b is evaluated a is found among the computed names.
      if (vars.length > 0) {
        for (int a = 0; a < vars.length; a++) {
          
          // first loop through the constantNames vector to see if its there
          boolean isSeries = isConstant(vars[a]);
          boolean isPresetValue = isPresetParam(vars[a]);
          
          if (isSeries) {
            
            Vector getSeries = getComputedSeries(vars[a]);
            
            // fill the series vector with appropriate computed values
            getSeries = toDoubleVector( getSeries );
            varStore.setVector(vars[a], getSeries);

          } else if (isPresetValue) {
            
            // check for an integer
            int value1 = getPresetInt(vars[a]);
            
            // check for a floating point number
            double value2 = getPresetDouble(vars[a]);
            
            Vector constantSeries = new Vector();
            
            // The int value is tried first and -1 means not found. A preset whose int is 0
            // therefore yields 0.0 even if its double is 2.5. Each preset becomes a one-element
            // vector rather than one value per bar.
            if (value1 != -1) {
              constantSeries.addElement(new Double(value1));
              varStore.setVector(vars[a], constantSeries);
            } else if (value2 != -1) {
              constantSeries.addElement(new Double(value2));
              varStore.setVector(vars[a], constantSeries);
            } else {
              constantSeries.addElement(new Double(0));
              varStore.setVector(vars[a], constantSeries);
            }
            
          } else {

            if (vars[a].equalsIgnoreCase(name)) { // this is another series
              boolean b = true;
              temp = resolveSeries(vars[a]);
              varStore.setVector(vars[a], temp);
            } else {
              temp = resolveSeries(vars[a]);
              varStore.setVector(vars[a], temp);
            }
          }
        }

      }
      
      // clear the temp vector
      temp = null;

      // setup functions environment
      String[] functions = condition.getFunctionNames();
      EvalContext context = new EvalContext(true);
      // Function names are matched case-insensitively; a name not listed here is not registered in
      // the context.
      if (functions.length > 0) {
        for (int a = 0; a < functions.length; a++) {
          
          if (functions[a].equalsIgnoreCase("HHVBars")) {
            context.addFunction(functions[a], new HighestHighBarsFunction());

          } else if (functions[a].equalsIgnoreCase("LLVBars")) {
            context.addFunction(functions[a], new LlvBarsFunction());

          } else if (functions[a].equalsIgnoreCase("Ref")) {
            context.addFunction(functions[a], new LagFunction());

          } else if (functions[a].equalsIgnoreCase("Mov")) {
            context.addFunction(functions[a], new MovFunction());

          } else if (functions[a].equalsIgnoreCase("If")) {
            context.addFunction(functions[a], new IfFunction());

          } else if (functions[a].equalsIgnoreCase("Wilders")) {
            context.addFunction(functions[a], new WildersFunction());
            
          } else if (functions[a].equalsIgnoreCase("Abs")) {
            context.addFunction(functions[a], new AbsFunction());
            
          } else if (functions[a].equalsIgnoreCase("MP")) {
            context.addFunction(functions[a], new MidPriceFunction());
            
          } else if (functions[a].equalsIgnoreCase("TP")) {
            context.addFunction(functions[a], new TrueRangeFunction());
            
          } else if (functions[a].equalsIgnoreCase("HHV")) {
            context.addFunction(functions[a], new HhvFunction());
            
          } else if (functions[a].equalsIgnoreCase("LLV")) {
            context.addFunction(functions[a], new LowestLowFunction());
            
          } else if (functions[a].equalsIgnoreCase("Min")) {
            context.addFunction(functions[a], new MinFunction());
            
          } else if (functions[a].equalsIgnoreCase("Max")) {
            context.addFunction(functions[a], new MaxFunction());
            
          }
          
        }
      }
      
      // The name is recorded before evaluation and is never removed, so later clauses, and later
      // computeColumns runs, resolve it from computedSeries.
      if (!isConstant(name)) {
        // Add this to constant list
        constantNames.add(name);
      }
      
      // evaluate the expression here
      tempValues = condition.evaluate(varStore, context);

      varStore.setVector(name, tempValues);
      
      // store the result as a computed series
      NamedSeries ns = new NamedSeries(name, lefthand, tempValues);
      // Appended even if a clause with the same name exists. Lookups return the earliest such
      // entry.
      computedSeries.add(ns);
      name = null;
      lefthand = null;
      temp = null;
      condition = null;
      functions = null;
      return tempValues;
    }
    
    /**
     * Case-insensitive linear search over the clause names recorded so far.
     */
    protected boolean isConstant(String s) {
      
      boolean constant = false;
      
      for (int i = 0; i < constantNames.size(); i++) {
        if (s.equalsIgnoreCase((String)constantNames.elementAt(i))) {
          constant = true;
          break;
        }
      }
      
      return constant;
    }
    
    protected boolean isPresetParam(String s) {
      
      boolean isPresetValue = false;
      
      for (int i = 0; i < presetValues.size(); i++) {
        if (s.equalsIgnoreCase(
            ((IndicatorParam)presetValues.elementAt(i)).getName()
        )) {
          isPresetValue = true;
          break;
        }
      }
      
      return isPresetValue;
    }

    /**
     * -1 is the not-found result, so it cannot be told apart from a param whose int value really
     * is -1.
     */
    protected int getPresetInt(String s) {

      int value1 = -1;
      
      for (int i = 0; i < presetValues.size(); i++) {
                
        if (s.equalsIgnoreCase(((IndicatorParam)presetValues.elementAt(i)).getName())) {
          value1 = ((IndicatorParam)presetValues.elementAt(i)).getIntValue();
          break;
        }
      }
      
      // will be -1 if doesn't exist
      return value1;
    }
    
    protected double getPresetDouble(String s) {
      
      double value = -1;

      for (int i = 0; i < presetValues.size(); i++) {
        
        if (s.equalsIgnoreCase(((IndicatorParam)presetValues.elementAt(i)).getName())) {
          value = ((IndicatorParam)presetValues.elementAt(i)).getDoubleValue();
          break;
        }
      }

      // will be -1 if doesn't exist
      return value;
    }
    
    /**
     * Returns a new empty vector when no computed series has the name.
     */
    protected Vector getComputedSeries(String s) {
      
      Vector tempSeries = new Vector();
      
      for (int i = 0; i < computedSeries.size(); i++) {
        if (s.equalsIgnoreCase(
            ((NamedSeries)computedSeries.elementAt(i)).getName())) {
          
          tempSeries = ((NamedSeries)computedSeries.elementAt(i)).getValues();
          break;
        }
      }
      
      return tempSeries;
    }
    
    /**
     * Converts in place and returns the same vector. Doubles are truncated toward zero (12.9
     * becomes 12, -12.9 becomes -12). An element of another type takes the previous element's
     * value, or 0 at the start.
     */
    protected Vector toLongVector(Vector v) {
      long value = 0;
      for (int i = 0; i < v.size(); i++) {
        if (v.elementAt(i) instanceof Long) {
          value = ((Long)v.elementAt(i)).longValue();
        } else if (v.elementAt(i) instanceof Double) {
          value = ((Double)v.elementAt(i)).longValue();
        }
        v.setElementAt(new Long(value), i);
      }
      return v;
    }
    
    /**
     * Converts in place and returns the same vector; an element that is neither Long nor Double
     * takes the previous element's value.
     */
    protected Vector toDoubleVector(Vector v) {
      double value = 0;
      for (int i = 0; i < v.size(); i++) {
        if (v.elementAt(i) instanceof Long) {
          value = ((Long)v.elementAt(i)).doubleValue();
        } else if (v.elementAt(i) instanceof Double) {
          value = ((Double)(v.elementAt(i))).doubleValue();
        }
        v.setElementAt(new Double(value), i);
      }
      return v;
    }
    
    
    /**
     * Copies outputSeries into the vector plotSeries
     * 
     * @param outputSeries
     */
    protected void bindOutputSeries(Vector outputSeries) {
      String name;
      Node varNode = null;
      Node child = null;
      new Vector();
      this.values = new Vector();
      boolean plotBound = false;
      int lineType = 0;

      // plotSeries follows output_variables order, not formula order. An output variable naming no
      // clause is skipped, which shifts the later entries' color indexes.
      for (int i = 0; i < outputVariables.size(); ++i) {

        plotBound = false;

        varNode = (Node)outputVariables.elementAt(i);

        for(child = varNode.getFirstChild(); child != null; child = child.getNextSibling()) {

          for (int j = 0; j < outputSeries.size(); ++j) {

            name = ((NamedSeries)outputSeries.elementAt(j)).getName();

            if (child.getNodeName().equals("name")
                && child.getTextContent().equalsIgnoreCase(name)) {
              
              Vector temp = ((NamedSeries)outputSeries.elementAt(j)).getValues();
              plotSeries.add(new NamedSeries(name, "", temp));
              plotBound = true;
              break;
            }
          }
          // Check after binding all series to each piece of data
          if (plotBound) {
            break;
          }
        }
      }

      Vector values2;
      double value;

      // scale the plotted values by 10000 for these indicator ids
      if (indicatorId == 40 || indicatorId == 999) {
        for (int i = 0; i < plotSeries.size(); ++i) {

          values2 = ((NamedSeries)plotSeries.elementAt(i)).getValues();

          for (int a = 0; a < values2.size(); ++a) {

            value = ((Double)values2.elementAt(a)).doubleValue();

            value *= 10000;
            values2.setElementAt(new Double(value), a);
          }
          ((NamedSeries)plotSeries.elementAt(i)).setValues(values2);
        }
      } else if (indicatorId == 41) {
        
        // Only the first plotted series is scaled, and the same vector is then assigned to the
        // second series too.
        int i = 0;
        if (i < plotSeries.size()) {

          values2 = ((NamedSeries)plotSeries.elementAt(i)).getValues();

          for (int a = 0; a < values2.size(); ++a) {

            value = ((Double)values2.elementAt(a)).doubleValue();

            value *= 10000;
            // Values whose scaled size passes 1000001 are divided back. For example, 0.5 becomes
            // 5000, while 150 becomes 1500000 and is returned to 150.
            if (value > 1000001 || value < -1000001) {
              value /= 10000;
            }
            values2.setElementAt(new Double(value), a);
          }
          ((NamedSeries)plotSeries.elementAt(i)).setValues(values2);
          ((NamedSeries)plotSeries.elementAt(i+1)).setValues(values2);
        }
      }
      
      // All plotted series become Long vectors here, which is the form the drawing and formatting
      // code reads first.
      for (int i = 0; i < plotSeries.size(); ++i) {
        values2 = ((NamedSeries)plotSeries.elementAt(i)).getValues();
        values2 = toLongVector(values2);
        ((NamedSeries)plotSeries.elementAt(i)).setValues(values2);
      }

      if (plotSeries.size() > 0) {
        // The inherited values vector points at the first plotted series.
        values = ((NamedSeries)plotSeries.elementAt(0)).getValues();
      }
    }
    
		/**
		 * Removes only spaces and tabs; newlines and other whitespace remain. A string with
		 * neither character is returned unchanged.
		 */
		protected String stripWhitespace(String str) {

			if (str.indexOf(' ') == -1 && str.indexOf('\t') == -1) {
				return str;
			}

			StringBuffer buff = new StringBuffer(str.length());
			char tempChar;

			for (int i = 0; i < str.length(); i++) {
				tempChar = str.charAt(i);
				if (!(tempChar == ' ' || tempChar == '\t')) {
					buff.append(tempChar);
				}
			}

			return buff.toString();

		}
		
		protected Vector resolveSeries(String s) {
			Vector tempSeries = new Vector();
			Node varNode = null;
			Node child = null;

			boolean isFound = false;
			
			Vector proceed = new Vector();
			double defaultVal = 0.0d;
			// The period comes from settings element 1 and is used only when the variable turns
			// out to be a period.
			int customPeriod = ((Integer)getSettings().elementAt(1)).intValue();
			int periodVal = 0;
			int maxVal = 0;
			int type = -1;

			// extract out the whole corresponding element for the series
			// then figure out what kind of series it is regular price
			// or period
			for (int i = 0; i < inputVariables.size(); ++i) {

				varNode = (Node)inputVariables.elementAt(i);

				// check the child nodes
				for(child = varNode.getFirstChild(); child != null; child = child.getNextSibling()) {
					
					if (child.getNodeName().equals("name") ) {

						if (child.getTextContent().equalsIgnoreCase(s)) {
							// The search stops at the first input variable whose name child
							// matches case-insensitively.
							proceed.add(varNode.cloneNode(true));
							
							isFound = true;
							break;
						}
					}
				}
				if (isFound == true) {
					break;
				}
			}

			// use proceed vector and figure out if its a period/constant value or
			// a price series
			if (proceed.size() > 0 && isFound == true) {

				for (child = ((Node)proceed.elementAt(0)).getFirstChild(); child != null; child = child.getNextSibling()) {

					String tempString = child.getTextContent().toLowerCase();

					// A display_name containing "period" marks a period; one starting with "price"
					// marks a price series. A later display_name or price element can change the
					// type.
					if (child.getNodeName().equals("display_name")
							&& tempString.matches(".*period.*")) {

						type = 0;

					} else if (child.getNodeName().equals("display_name")
							&& tempString.matches("price.*")) {

						type = 1;

					} else if (child.getNodeName().equals("default_value")) {

						// Non-numeric default text throws NumberFormatException to the caller.
						defaultVal = Double.parseDouble(child.getTextContent());

					} else if (type == 0
							&& child.getNodeName().equals("bounded_integer")) {

						// Bounds are read only when a period display_name came earlier in the
						// element, since type must already be 0.
						Node temp2 = child;

						for (temp2 = temp2.getFirstChild(); temp2 != null; temp2 = temp2
								.getNextSibling()) {

							if (temp2.getNodeName().equals("min_value")) {

								periodVal = Integer.parseInt(temp2.getTextContent());
								
							} else if (temp2.getNodeName().equals("max_value")) {

								maxVal = Integer.parseInt(temp2.getTextContent());
								
							}

						}

					} else if (child.getNodeName().equals("price")) {

						type = 1;
					}
				}
			}
			
			switch (type) {
			  // if its a period value
			  case 0:
			    // check to see if the period field in the chartEditPanel
			    // is empty, if it is then use the defaultValue
			    if (customPeriod == 0 && defaultVal != 0) {
			      // A period of 0 in settings falls back to the XML default. For example, bounds
			      // 2..100, setting 0 and default 14 give a series of 14.0 per bar, while a
			      // setting of 200 gives all zeros.
			      customPeriod = (int) defaultVal;
			    }
			    // if its within the bounds of the user input
			    if (customPeriod >= periodVal && customPeriod <= maxVal) {
			      tempSeries = constantSeries(customPeriod);
			      
			    } else {
			      tempSeries = constantSeries(0);
			      // else set the whole series to 0
			    }
			    
			    break;
			    
			  // else a price value
			  case 1:
			    
			    // Every price-type input is fed close prices.
			    tempSeries = getClosePrices();
			    break;

			  default:
			    
			    // if its just an 'h'
			    if (s.equalsIgnoreCase("h") || s.equalsIgnoreCase("high")) {
			      tempSeries = getHighPrices();
			    }
			    // if its just an 'l'
			    else if (s.equalsIgnoreCase("l") || s.equalsIgnoreCase("low")) {
			      tempSeries = getLowPrices();
			    }
			    // if one of these three is used
			    else if (s.equalsIgnoreCase("c")
			        || s.equalsIgnoreCase("pr")
			        || s.equalsIgnoreCase("close")) {
			      tempSeries = getClosePrices();
			    }
			    // if its just an 'open'
			    else if (s.equalsIgnoreCase("open")) {
			      tempSeries = getOpenPrices();
			    }
			    // if its just an 's'
			    else if (s.equalsIgnoreCase("s")) {
			      tempSeries = getZeroSeries();
			    }
			    else if (s.equalsIgnoreCase("e")) {
			      tempSeries = getOneSeries();
			    }
			    // the price scale of the series (10^decimals), at which the values are shown
			    else if (s.equalsIgnoreCase("scale")) {
			      // For example, 4 decimals give 10000.0 for every bar.
			      tempSeries = constantValues(Math.pow(10, getDataSet().getDecimals()));
			    }
			    else {
			      // if all else fails return either the default value, or a series of zeroes
			      if (periodVal != 0 && maxVal != 0) {
			        // it has min and max values but no other criteria
			        if (defaultVal > periodVal && defaultVal < maxVal) {
			          // The default is used only when it lies strictly between the bounds.
			          tempSeries = constantValues(defaultVal);
			        } else {
			          tempSeries = constantValues(0);
			        }
			      } else {
			        // if no other criteria found use the default value
			        tempSeries = constantValues(defaultVal);
			      }
			    }
			}

			return tempSeries;
		}


		/**
		 * Returns a vector of values all set to one constant value.
		 * Used when this indicator's computed values are all the same
		 * value regardless of the index into the data set.
		 * @param value - the value assigned to each member of the series.
		 * @return Vector - the array of values.
		 */
		protected Vector constantSeries(int value) {
			// The output has one Double per bar, so constant series line up by index with price
			// series.
			Vector tempSeries = this.getDataSet().getBars();
			Vector result = new Vector();
			for (int i=0; i<tempSeries.size(); ++i) {
				result.add(new Double(value));
			}
			tempSeries = null;
			return result;
		}
		
    protected Vector getOpenPrices() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value;
      for (int i=0; i<tempSeries.size(); ++i) {
        // The bar's open field is widened to double, one entry per bar in order; the high, low and
        // close readers below work the same way.
        value = ((Bar)tempSeries.elementAt(i)).open;
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }

    protected Vector getHighPrices() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value;
      for (int i=0; i<tempSeries.size(); ++i) {
        value = ((Bar)tempSeries.elementAt(i)).high;
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }
    
    protected Vector getLowPrices() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value;
      for (int i=0; i<tempSeries.size(); ++i) {
        value = ((Bar)tempSeries.elementAt(i)).low;
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }
    
    protected Vector getClosePrices() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value;
      for (int i=0; i<tempSeries.size(); ++i) {
        value = ((Bar)tempSeries.elementAt(i)).close;
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }
    
    protected Vector getZeroSeries() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value = 0;
      for (int i=0; i<tempSeries.size(); ++i) {
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }
    
    protected Vector getOneSeries() {
      Vector tempSeries = this.getDataSet().getBars();
      Vector result = new Vector();
      double value = 1;
      for (int i=0; i<tempSeries.size(); ++i) {
        result.add(new Double(value));
      }
      tempSeries = null;
      return result;
    }

		
		/**
		 * Returns a vector of values all set to one constant value.
		 * Used when this indicator's computed values are all the same
		 * value regardless of the index into the data set.
		 * @param value - the value assigned to each member of the series.
		 * @return Vector - the array of values.
		 */
		protected Vector constantValues(double value) {
			Vector tempSeries = this.getDataSet().getBars();
			Vector result = new Vector();
			for (int i=0; i<tempSeries.size(); ++i) {
				result.add(new Double(value));
			}
			tempSeries = null;
			return result;
		}
		
		/**
		 * These static readers use the bars captured by the most recent constructor call, and
		 * sharedPrices is null before any such call.
		 */
		protected static Vector sharedHighs() {
			Vector result = new Vector();
			double value;
			for (int i=0; i<sharedPrices.size(); ++i) {
				value = ((Bar)sharedPrices.elementAt(i)).high;
				result.add(new Double(value));
			}
			return result;
		}

		protected static Vector sharedLows() {
			Vector result = new Vector();
			double value;
			for (int i=0; i<sharedPrices.size(); ++i) {
				value = ((Bar)sharedPrices.elementAt(i)).low;
				result.add(new Double(value));
			}
			return result;
		}
		
		protected static Vector sharedCloses() {
			Vector result = new Vector();
			double value;
			for (int i=0; i<sharedPrices.size(); ++i) {
				value = ((Bar)sharedPrices.elementAt(i)).close;
				result.add(new Double(value));
			}
			return result;
		}
		
		protected static void setSharedPrices(Vector prices) {
			if (sharedPrices == null) {
				sharedPrices = new Vector();
			} else {
				sharedPrices.removeAllElements();
			}
			// The stored vector is a shallow clone of the data series' bar vector: the Bar objects
			// are shared, but bars added to the original vector later are not seen here.
			sharedPrices = (Vector) prices.clone();
		}

}
