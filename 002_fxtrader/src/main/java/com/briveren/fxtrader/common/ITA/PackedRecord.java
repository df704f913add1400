/*
 * Keeps two long keys and splits them into fields. From the first key it takes bits 16 to 31 and
 * the two low bytes; from the second it takes the three low bytes.
 */
package com.briveren.fxtrader.common.ITA;

public class PackedRecord
{
  // Unpacked using mask 0xff ( 8 bits )
  public long firstUpperWord=0, firstByte1=0, firstByte0=0, secondByte2=0, secondByte1=0, secondByte0=0;
  public long firstKey, secondKey;

  public PackedRecord(long f, long s)
  {
    firstKey = f;
    secondKey = s;

    short byte0;
    byte0 = (short) (f & 0x000000ff);

    short byte1 = (short) ((f >> 8) & 0x000000ff);

    short byte2 = (short) ((f >> 16) & 0x000000ff);

    short byte3 = (short) ((f >> 24) & 0x000000ff);

    firstUpperWord = (long) ((byte3 << 8) + byte2);

     firstByte1 = byte1;
     firstByte0 = byte0;

    // These byte casts are signed, so a second-key byte of 0x80 or more is stored as a negative
    // number.
    byte byte00 = (byte) (s & 0x000000ff);
    byte byte11 = (byte) ((s >> 8) & 0x000000ff);
    byte byte22 = (byte) ((s >> 16) & 0x000000ff);
    secondByte2 = byte22;
    secondByte1 = byte11;
    secondByte0 = byte00;
  }
}
