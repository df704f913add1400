/*
 * Keeps the latest price record for each symbol from batched quote messages and hands the whole
 * map to registered listeners after each batch. updateContracts reads fields from a FieldCodec
 * message, named by field plus an index from 1 to noitem. Under the contracts lock it deletes,
 * updates or creates PriceRecord entries, and in modes 2 and 3 it shifts bid and ask by per-symbol
 * spreads and global offsets before storing them. The setters for mode, spreads, offsets and the
 * symbol filter only affect later messages. The lookup methods read stored records back for order
 * entry.
 */
package com.briveren.fxtrader.model;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import com.briveren.fxtrader.cache.FieldCodec;

public class QuoteCache
{
  /**
   * Maps symbol to PriceRecord in insertion order. It is also the monitor that updateContracts,
   * getOrderPrices and getContractSize lock on.
   */
  protected LinkedHashMap contracts = new LinkedHashMap();

  /**
   * Maps symbol to a two-element array {bid, ask} of extra shift, counted in units of the symbol's
   * last decimal place and applied only in modes 2 and 3.
   */
  protected LinkedHashMap spreads = new LinkedHashMap();

  protected LinkedHashMap pending = new LinkedHashMap();

  /**
   * Guarded by its own monitor; notifyListeners copies it before calling out.
   */
  private Vector listeners = new Vector(20);
  private boolean modeTwo = false;
  /**
   * Values 2 and 3 turn on price adjustment in updateContracts; any other value stores prices as
   * received.
   */
  private int mode = 0;
  /**
   * Set when a symbol's trade value falls from positive to zero or below, or when a new symbol
   * arrives with it at zero or below; nothing in this class clears it.
   */
  private boolean tradeLost = false;

  /**
   * Set when a symbol's sup value goes from 0 to positive, or when a new symbol arrives with a
   * positive sup; nothing in this class clears it.
   */
  private boolean supChanged = false;

  /**
   * Global shift in units of 10^-pipFactor, or 10^-decimals when pipFactor is negative. It is
   * added to every symbol in modes 2 and 3 after that symbol's spread.
   */
  private double bidOffset = 0.0D;

  private double askOffset = 0.0D;

  /**
   * When on, a positive view value for a symbol outside filterSymbols is handled as 0.
   */
  private boolean filterOn = false;
  private LinkedHashSet filterSymbols = new LinkedHashSet();

  /**
   * Handles a message only when its sequence is 1; any other sequence returns before any change or
   * notification. A message without noitem processes no quotes but still notifies listeners.
   */
  public void updateContracts(FieldCodec sIn)
  {
    int i = 0;

    int iQuotes = Formatter.parseInt(sIn.getField("noitem"), 0);

    if (sIn.getSequence() != 1)
      return;

    // Shared across all quotes of this message
    int iPF = -1;
    int iBidTickValue = -1;
    int iAskTickValue = -1;

    // Each field of quote n carries n as a suffix, e.g. bid2 and ask2 for the second quote.
    for (int iQuote = 1; iQuote <= iQuotes; iQuote++) {
      PriceRecord contract = null;

      String sKey = sIn.getField("mkt" + iQuote);
      String sIState = sIn.getField("_is" + iQuote);
      // An _is value of 3 deletes the symbol, and no other field of that quote is used.
      if ((sIState != null) && (sIState.equals("3"))) {
        synchronized (this.contracts) {
          this.contracts.remove(sKey);
        }
      }
      else
      {
        String sDP = sIn.getField("dp" + iQuote);
        String sBid = sIn.getField("bid" + iQuote);
        String sAsk = sIn.getField("ask" + iQuote);
        String sHigh = sIn.getField("hi" + iQuote);
        String sLow = sIn.getField("low" + iQuote);
        String sTime = sIn.getField("ti" + iQuote);
        String sDq = sIn.getField("dq" + iQuote);
        String sBSD = sIn.getField("bsd" + iQuote);
        String sRateVariance = sIn.getField("ratevari" + iQuote);
        String sStatus = sIn.getField("sta" + iQuote);
        String sProdRef = sIn.getField("cat" + iQuote);
        String sProdName = sIn.getField("name" + iQuote);
        String sContractSize = sIn.getField("cs" + iQuote);
        String sOrderPips = sIn.getField("op" + iQuote);
        String sBidCode = sIn.getField("bc" + iQuote);
        String sAskCode = sIn.getField("cc" + iQuote);
        String sBidInterest = sIn.getField("bint" + iQuote);
        String sAskInterest = sIn.getField("aint" + iQuote);
        int iBidView = Formatter.parseInt(sIn.getField("view" + iQuote), -1);
        int iAskView = Formatter.parseInt(sIn.getField("trade" + iQuote), -1);

        // Absent tsmax and tsmin parse to -2, so that -1 can still be stored as a real value; the
        // checks below accept anything from -1 up.
        int iBidRev = Formatter.parseInt(sIn.getField("tsmax" + iQuote), -2);

        int iAskRev = Formatter.parseInt(sIn.getField("tsmin" + iQuote), -2);

        String sEnglishName = sIn.getField("ename" + iQuote);
        String sTChineseName = sIn.getField("tcname" + iQuote);
        String sSChineseName = sIn.getField("scname" + iQuote);
        String sJapaneseName = sIn.getField("japname" + iQuote);

        String sIPL = sIn.getField("ipl" + iQuote);

        String sLSI = sIn.getField("lsi" + iQuote);

        // Keeps the prices as received, before any mode 2 or 3 shift; these become the record's
        // previous bid and ask.
        String sOldBid = sBid;
        String sOldAsk = sAsk;
        double lBid = Formatter.parseDouble(sBid, -1.0D);
        double lAsk = Formatter.parseDouble(sAsk, -1.0D);

        String sBidLabel = sIn.getField("eb" + iQuote);
        String sAskLabel = sIn.getField("ea" + iQuote);

        int iBidTick = Formatter.parseInt(sIn.getField("sup" + iQuote), -1);
        // Example: with filter A|B, a quote for C with view 1 is handled as view 0, while a view
        // of 0 or an absent view is left as it is.
        if (this.filterOn) {
          if ((iBidView > 0) && (!this.filterSymbols.contains(sKey))) {
            iBidView = 0;
          }

        }

        int iStrongLevel = Formatter.parseInt(sIn.getField("ma" + iQuote), -1);

        // "ma" packs two levels: units digit and the remaining tens
        int iStrongLevel2 = -1;
        int iStrongLevel1;
        // Example: ma 47 gives 7, stored as bidLevel, and 4, stored as askStep. An absent or
        // negative ma leaves both unchanged.
        if (iStrongLevel >= 0) {
          iStrongLevel2 = iStrongLevel % 10;
          iStrongLevel1 = iStrongLevel / 10;
        } else {
          iStrongLevel1 = -1;
          iStrongLevel2 = -1;
        }

        int iBidHigh = Formatter.parseInt(sIn.getField("hs" + iQuote), -1);

        int iAskLow = Formatter.parseInt(sIn.getField("ls" + iQuote), -1);
        boolean bHit;
        if (Formatter.parseInt(sIn.getField("tu" + iQuote), 0) == 1)
          bHit = true;
        else {
          bHit = false;
        }
        String sPip = sIn.getField("adp" + iQuote);

        // Quotes without a symbol are skipped after parsing and change nothing.
        if ((sKey == null) || (sKey.length() <= 0))
          continue;
        boolean bClosingDetected = (sStatus != null) || (sBSD != null);

        synchronized (this.contracts) {
          contract = (PriceRecord)this.contracts.get(sKey);
          if (contract != null)
          {

            // Only a record whose own symbol matches the key is updated; on a mismatch the quote
            // is reported and dropped.
            if (!contract.symbol.equals(sKey)) {
              System.out.println("Contract not consistent!");
            } else {
              // Decimals and pip factor are refreshed before the shift, so a precision change in
              // this quote already applies to its own prices.
              if (sDP != null) {
                contract.decimals = Formatter.parseInt(sDP, 0);
              }
              int iDecimals = contract.decimals;
              if (sPip != null) {
                contract.pipFactor = Formatter.parseInt(sPip, -1);
              }
              iPF = contract.pipFactor;

              // Worked example with decimals 5, spread {2, 3}, pipFactor 4 and both offsets 1. Bid
              // 1.23450 becomes 1.23450 + 0.00002 + 0.0001 = 1.23472, and ask 1.23470 becomes
              // 1.23483, each reformatted to 5 places. Prices that are zero, negative or missing
              // are not shifted.
              if ((this.mode == 2) || (this.mode == 3)) {
                double lOldBid = lBid;
                double lOldAsk = lAsk;

                if (this.spreads.size() > 0) {
                  double[] dOffsets = (double[])(double[])this.spreads
                    .get(sKey);

                  if (dOffsets != null) {
                    if (lBid > 0.0D) {
                      lOldBid += dOffsets[0] * Math.pow(10.0D, -iDecimals);
                    }

                    if (lAsk > 0.0D) {
                      lOldAsk += dOffsets[1] * Math.pow(10.0D, -iDecimals);
                    }
                  }

                }

                // A negative pip factor means none was given, so the offsets fall back to the last
                // decimal place.
                int iActualPF = iPF;
                if (iActualPF < 0) {
                  iActualPF = iDecimals;
                }

                if (lBid > 0.0D) {
                  lOldBid += this.bidOffset * Math.pow(10.0D, -iActualPF);
                }

                if (lAsk > 0.0D) {
                  lOldAsk += this.askOffset * Math.pow(10.0D, -iActualPF);
                }

                if (lBid > 0.0D) {
                  sBid = Formatter.formatFixed(lOldBid, iDecimals, iDecimals);
                }

                if (lAsk > 0.0D) {
                  sAsk = Formatter.formatFixed(lOldAsk, iDecimals, iDecimals);
                }

              }

              // Unlike the fields below, bid, ask, hi and low are passed to the record on every
              // quote, whether or not the message carries them.
              contract.setBid(sBid);
              contract.setAsk(sAsk);

              contract.setBidSeries(sHigh);
              contract.setAskSeries(sLow);

              if (sTime != null) {
                contract.description = sTime;
              }

              if (sDP != null) {
                contract.decimals = Formatter.parseInt(sDP, 0);
              }

              if (sDq != null) {
                contract.exchange = sDq;
              }

              if (sBSD != null) {
                contract.name = sBSD;
              }

              if (sRateVariance != null) {
                contract.group = sRateVariance;
              }

              if (sStatus != null) {
                contract.market = sStatus;
              }

              if (sProdRef != null) {
                contract.period = sProdRef;
              }

              if (sProdName != null) {
                contract.source = sProdName;
              }

              if (sContractSize != null) {
                contract.region = sContractSize;
              }

              if (sOrderPips != null) {
                contract.volume = Formatter.parseInt(sOrderPips, 0);
              }

              if (sBidCode != null) {
                contract.high = sBidCode;
              }

              if (sAskCode != null) {
                contract.low = sAskCode;
              }

              if ((sBidInterest != null) || (sAskInterest != null))
              {
                double l1 = 0.0D;
                double l2 = 0.0D;

                if (sBidInterest != null) {
                  contract.open = sBidInterest;
                }
                if (sAskInterest != null) {
                  contract.close = sAskInterest;
                }

              }

              // A view of -1 means absent. A view of 0 is stored, which lets the filter's forced 0
              // reach the record.
              if (iBidView >= 0) {
                contract.bidTrend = iBidView;
              }

              if (iAskView >= 0) {
                // A trade value dropping from positive to zero or below raises tradeLost.
                if ((contract.askTrend > 0) && (iAskView <= 0)) {
                  this.tradeLost = true;
                }

                contract.askTrend = iAskView;
              }

              if (iBidRev >= -1) {
                contract.bidLimit = iBidRev;
              }
              if (iAskRev >= -1) {
                contract.askLimit = iAskRev;
              }

              // Previous prices take the values as received, so in modes 2 and 3 they differ from
              // the stored bid and ask by the spread and offset.
              if (sOldBid != null) {
                contract.setPrevBid(sOldBid);
              }
              if (sOldAsk != null) {
                contract.setPrevAsk(sOldAsk);
              }

              if (sEnglishName != null) {
                contract.note = sEnglishName;
              }
              if (sTChineseName != null) {
                contract.tag = sTChineseName;
              }
              if (sSChineseName != null) {
                contract.memo = sSChineseName;
              }
              if (sJapaneseName != null) {
                contract.remark = sJapaneseName;
              }

              if (iBidTick >= 0) {
                // Only a change from 0 to a positive sup raises supChanged; a change between two
                // positive values does not.
                if ((contract.bidStep == 0) && (iBidTick > 0)) {
                  this.supChanged = true;
                }
                contract.bidStep = iBidTick;
              }

              if (iStrongLevel2 >= 0) {
                contract.bidLevel = iStrongLevel2;
              }

              if (iStrongLevel1 >= 0) {
                contract.askStep = iStrongLevel1;
              }

              if (iBidHigh >= 0) {
                contract.bidRank = iBidHigh;
              }

              if (iAskLow >= 0) {
                contract.askRank = iAskLow;
              }

              if (sIPL != null) {
                contract.bidStatus = sIPL;
              }

              if (sLSI != null) {
                contract.askStatus = sLSI;
              }

              // Highlight follows tu on every quote, so a quote without tu=1 clears it.
              if (bHit != contract.highlighted) {
                contract.setHighlighted(bHit);
              }

              if (iBidTickValue >= 0) {
                contract.bidTick = iBidTickValue;
              }

              if (iAskTickValue >= 0) {
                contract.askTick = iAskTickValue;
              }

              if (sBidLabel != null) {
                contract.bidLabel = sBidLabel;
              }

              if (sAskLabel != null) {
                contract.askLabel = sAskLabel;
              }

            }

          }
          else if ((lBid <= 0.0D) || (lAsk <= 0.0D) || (sAsk == null) || (sBid == null) || (sHigh == null) || (sLow == null) || (sTime == null) || (sBSD == null) || (sDP == null) || (sStatus == null) || (sDq == null) || (sRateVariance == null) || (sProdName == null) || (sContractSize == null) || (sOrderPips == null))
          {
            // A new symbol needs a positive bid and ask and every field tested above. Otherwise it
            // is not stored, and the names of the missing fields are printed on one tab-separated
            // line. The cat, label, interest and name-variant fields are optional.
            System.out.println("one of the fields of contract " + sKey + 
              " is null!");
            if (sAsk == null) {
              System.out.print("sAsk\t");
            }
            if (sBid == null) {
              System.out.print("sBid\t");
            }
            if (sHigh == null) {
              System.out.print("sHigh\t");
            }
            if (sLow == null) {
              System.out.print("sLow\t");
            }
            if (sTime == null) {
              System.out.print("sTime\t");
            }
            if (sBSD == null) {
              System.out.print("sBSD\t");
            }
            if (sDP == null) {
              System.out.print("sDP\t");
            }
            if (sStatus == null) {
              System.out.print("sStatus\t");
            }
            if (sDq == null) {
              System.out.print("sDq\t");
            }
            if (sRateVariance == null) {
              System.out.print("sRateVariance\t");
            }
            if (sProdName == null) {
              System.out.print("sProductName\t");
            }
            if (sContractSize == null) {
              System.out.print("sContractSize\t");
            }
            if (sOrderPips == null) {
              System.out.print("sOrderPips\t");
            }

            System.out.println("");
          }
          else {
            // Applies the same mode 2 and 3 shift as for updates, but decimals and pip factor come
            // straight from this quote's dp and adp fields.
            int iDecimals = Formatter.parseInt(sDP, 0);
            iPF = (sPip != null) ? Formatter.parseInt(sPip, -1) : -1;

            if ((this.mode == 2) || (this.mode == 3)) {
              double lOldBid = lBid;
              double lOldAsk = lAsk;

              if (this.spreads.size() > 0) {
                double[] dOffsets = (double[])(double[])this.spreads.get(sKey);

                if (dOffsets != null) {
                  if (lBid > 0.0D) {
                    lOldBid += dOffsets[0] * 
                      Math.pow(10.0D, -iDecimals);
                  }

                  if (lAsk > 0.0D) {
                    lOldAsk += dOffsets[1] * 
                      Math.pow(10.0D, -iDecimals);
                  }
                }

              }

              int iActualPF = iPF;
              if (iActualPF < 0) {
                iActualPF = iDecimals;
              }

              if (lBid > 0.0D) {
                lOldBid += this.bidOffset * Math.pow(10.0D, -iActualPF);
              }

              if (lAsk > 0.0D) {
                lOldAsk += this.askOffset * Math.pow(10.0D, -iActualPF);
              }

              if (lBid > 0.0D) {
                sBid = Formatter.formatFixed(lOldBid, iDecimals, iDecimals);
              }

              if (lAsk > 0.0D) {
                sAsk = Formatter.formatFixed(lOldAsk, iDecimals, iDecimals);
              }

            }

            // On creation, missing interest defaults to "0.0" and a missing view or trade value to
            // 0.
            if (sBidInterest == null) {
              sBidInterest = "0.0";
            }

            if (sAskInterest == null) {
              sAskInterest = "0.0";
            }

            if (iBidView == -1) iBidView = 0;
            if (iAskView == -1) iAskView = 0;

            int iDP = Formatter.parseInt(sDP, 0);
            int iOrderPips = Formatter.parseInt(sOrderPips, 0);

            double lClosePriceDiff = 0.0D;
            double lClosePriceMargin = 0.0D;

            contract = new PriceRecord(sKey, sBid, sAsk, sHigh, sLow, 
              sTime, iDP, sDq, sBSD, sRateVariance, sStatus, 
              sProdRef, sProdName, sContractSize, iOrderPips, 
              sBidCode, sAskCode, sBidInterest, sAskInterest, 
              iBidView, iAskView);
            contract.setPrevBid(sOldBid);
            contract.setPrevAsk(sOldAsk);

            contract.bidLimit = iBidRev;
            contract.askLimit = iAskRev;

            contract.note = sEnglishName;
            contract.tag = sTChineseName;
            contract.memo = sSChineseName;
            contract.remark = sJapaneseName;

            contract.bidStatus = sIPL;
            contract.askStatus = sLSI;

            if (iBidTick >= 0) {
              if (iBidTick > 0) {
                this.supChanged = true;
              }
              contract.bidStep = iBidTick;
            }

            if (iStrongLevel2 >= 0) {
              contract.bidLevel = iStrongLevel2;
            }

            if (iStrongLevel1 >= 0) {
              contract.askStep = iStrongLevel1;
            }

            // A new symbol whose trade value is zero or below also raises tradeLost.
            if (contract.askTrend <= 0) {
              this.tradeLost = true;
            }

            if (iBidHigh >= 0) {
              contract.bidRank = iBidHigh;
            }

            if (iAskLow >= 0) {
              contract.askRank = iAskLow;
            }

            contract.pipFactor = iPF;

            if (iBidTickValue >= 0) {
              contract.bidTick = iBidTickValue;
            }

            if (iAskTickValue >= 0) {
              contract.askTick = iAskTickValue;
            }

            if (sBidLabel != null) {
              contract.bidLabel = sBidLabel;
            }

            if (sAskLabel != null) {
              contract.askLabel = sAskLabel;
            }

            // The record is inserted only after all its fields are set, while the lock is still
            // held.
            this.contracts.put(sKey, contract);
          }
        }
      }
    }

    // Listeners receive the live contracts map, not a copy, and are called after the contracts
    // lock has been released.
    notifyListeners(this.contracts);
  }

  /**
   * Does not check for duplicates: a listener added twice is called twice per batch.
   */
  public void addListener(QuoteListener l)
  {
    synchronized (this.listeners) {
      this.listeners.addElement(l);
    }
  }

  public void notifyListeners(LinkedHashMap contracts) {
    Vector vListeners;
    synchronized (this.listeners) {
      // The copy is taken under the lock, so listeners run without holding it, and a listener
      // added during a pass is only called from the next batch.
      vListeners = (Vector)this.listeners.clone();
    }

    Enumeration eList = vListeners.elements();
    while (eList.hasMoreElements()) {
      QuoteListener l = (QuoteListener)eList.nextElement();
      l.onQuotes(contracts);
    }
  }

  /**
   * Fills s[0] with a price formatted to iDP places and s[1] with its label. It does nothing when
   * any argument is null or s does not have length 2, and leaves both entries null for an unknown
   * symbol. Buying with bsd "1" or selling with bsd "0" takes the bid side. Every other
   * combination, including any sBS other than B or S, takes the ask side; e.g. "B" with bsd "0"
   * returns the ask.
   */
  public void getOrderPrices(String sSymbol, int iDP, String sBS, String[] s)
  {
    if ((sSymbol == null) || (s == null) || (s.length != 2) || (sBS == null))
      return;
    s[0] = null;
    s[1] = null;

    synchronized (this.contracts) {
    if ((sSymbol != null) && (this.contracts.size() > 0)) {
      PriceRecord contract = null;
      contract = (PriceRecord)this.contracts.get(sSymbol);
      if (contract != null) {
        if (((sBS.equals("B")) && (contract.name.equals("1"))) || (
          (sBS.equals("S")) && (contract.name.equals("0")))) {
          s[0] = contract.formatBid(iDP);
          s[1] = contract.bidLabel;
        } else {
          s[0] = contract.formatAsk(iDP);
          s[1] = contract.askLabel;
        }
      }
    }
    }
  }

  /**
   * Returns the cs value stored for the symbol, or null when the symbol is unknown.
   */
  public String getContractSize(String sSymbol)
  {
    synchronized (this.contracts) {
      if ((sSymbol != null) && (this.contracts.size() > 0)) {
        PriceRecord contract = null;

        contract = (PriceRecord)this.contracts.get(sSymbol);
        if (contract != null) {
          return contract.region;
        }
      }
    }return null;
  }

  /**
   * Returns the bsd value stored for the symbol, or null; it reads the map without taking the
   * contracts lock.
   */
  public String getBsd(String sSymbol)
  {
    String sBsd = null;

    if ((sSymbol != null) && (this.contracts.size() > 0)) {
      PriceRecord contract = null;

      contract = (PriceRecord)this.contracts.get(sSymbol);
      if (contract != null) {
        sBsd = contract.name;
      }
    }

    return sBsd;
  }

  /**
   * Mode 2 or 3 enables the spread and offset shift in later updateContracts calls; records
   * already stored are not recomputed.
   */
  public void setMode(int iMode)
  {
    this.mode = iMode;
    if (iMode == 2)
      this.modeTwo = true;
    else
      this.modeTwo = false;
  }

  /**
   * After this, each symbol must arrive again with the full field set before it is stored.
   */
  public void clearContracts()
  {
    if (this.contracts != null)
      this.contracts.clear();
  }

  /**
   * Removes both kinds of shift, so prices in modes 2 and 3 are then stored as received.
   */
  public void clearOffsets()
  {
    this.spreads.clear();
    this.bidOffset = 0.0D;
    this.askOffset = 0.0D;
  }

  /**
   * Both values zero removes the entry, since it would add nothing; otherwise an existing array is
   * updated in place. Example: bid 2 at 5 decimals adds 0.00002.
   */
  public void setSpread(String symbol, double bid, double ask) {
    if ((bid == 0.0D) && (ask == 0.0D)) {
      this.spreads.remove(symbol);
    } else {
      double[] spread = null;
      spread = (double[])(double[])this.spreads.get(symbol);
      if (spread != null) {
        spread[0] = bid;
        spread[1] = ask;
      } else {
        spread = new double[] { bid, ask };
        this.spreads.put(symbol, spread);
      }
    }
  }

  public void clearPending()
  {
    this.pending.clear();
  }

  /**
   * Uses pip units as described on bidOffset and only applies to later updates.
   */
  public void setOffsets(double bidOffset, double askOffset)
  {
    this.bidOffset = bidOffset;
    this.askOffset = askOffset;
  }

  /**
   * A null, empty or ALL value turns the filter off. Otherwise symbols are separated by |, e.g.
   * "A|B||C" gives {A, B, C}, and the new set replaces the previous one.
   */
  public void setFilter(String symbols)
  {
    if ((symbols == null) || (symbols.length() <= 0)) {
      this.filterOn = false;
      this.filterSymbols.clear();
    } else if (symbols.equals("ALL")) {
      this.filterOn = false;
      this.filterSymbols.clear();
    } else {
      this.filterOn = true;
      this.filterSymbols.clear();
      StringTokenizer st = new StringTokenizer(symbols, "|");
      while (st.hasMoreElements()) {
        String s = st.nextToken();
        if ((s != null) && (s.length() > 0))
          this.filterSymbols.add(s);
      }
    }
  }
}
