/*
 * Holds a message as a type, a subtype and a table of string fields, and converts it to and from a
 * text frame. serialize joins every field as key, 0x11, value, 0x12, optionally encrypts that body
 * with the shared cipher, and puts a header built from the type, subtype and body length in front.
 * parse takes body text only, optionally decrypts it, and refills the table by splitting on a
 * record delimiter and a field delimiter; its default delimiters match the ones serialize writes.
 * The add and set methods store "" in place of a null value.
 */
package com.briveren.fxtrader.common.message;

import com.briveren.fxtrader.common.util.NumberUtil;
import com.briveren.fxtrader.common.util.Rc4Codec;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class KeyValueMessage 
{
	private int msgType;
	private int msgSubtype;
	/**
	 * A Hashtable, so keys and values can never be null, and iteration follows the table's order
	 * rather than insertion order, so the field order in a serialized body is not fixed.
	 */
	private Hashtable fields;
	/**
	 * Shared by serialize and parse, which both set its key just before use, so the key chosen by
	 * isSecond applies per call.
	 */
	private Rc4Codec cipher = new Rc4Codec(true); 

	public KeyValueMessage()
	{
		this.fields     = new Hashtable();
		this.msgType    = 0;
		this.msgSubtype = 0;
	}

	public KeyValueMessage(final int type, final int subType)
	{
		this.fields     = new Hashtable();
		this.msgType    = type;
		this.msgSubtype = subType;
	}

	public String serialize()
	{
		return this.serialize(false, false);
	}
	
	public String serialize(final boolean isEncrypted)
	{
		return this.serialize(isEncrypted, false);
	}

	public String serialize(final boolean isEncrypted, final boolean isSecond)
	{
		String msgBody   = null;
		String msgHeader = null;
		StringBuffer buffer = new StringBuffer();
		byte [] header = new byte[3];

		for (Iterator it = this.fields.keySet().iterator(); it.hasNext();)
		{
			String key   = (String) it.next();
			String value = (String) this.fields.get(key);
			buffer.append(key).append((char)0x11).append(value).append((char)0x12);
		}		

		try
		{
			if(isEncrypted)
			{
				this.cipher.setKey(NumberUtil.getCipherKey(isSecond));
				msgBody = cipher.encrypt(buffer.toString());
			}
			else
			{
				msgBody = buffer.toString();
			}
		}
		catch(Throwable t)
		{
			NumberUtil.logError(t);
			// Any failure while encrypting yields an empty string with no header at all.
			return "";
		}

		// The length in the header counts the characters of the body as sent, so for an encrypted
		// message it is the encrypted text's length.
		msgHeader = this.buildHeader(this.msgType, this.msgSubtype, msgBody.length());
		buffer = new StringBuffer();
		buffer.append(msgHeader).append(msgBody);
		return buffer.toString();
	}

	public boolean parse(final String msgText)
	{
		return this.parse(msgText, false, false, false);
	}
	
	public boolean parse(final String msgText, final boolean useAlterDelimiter, final boolean isEncrypted)
	{
		return this.parse(msgText, useAlterDelimiter, isEncrypted, false);
	}
	
	/**
	 * Returns true only when at least one field was read; the table is emptied first, so a failed
	 * or empty parse leaves none of the old fields behind.
	 */
	public boolean parse(final String msgText, final boolean useAlterDelimiter, final boolean isEncrypted, final boolean isSecond)
	{
		String msgBody = null;
		int recordDelimiter = 20;
		int fieldDelimiter  = 19;

		if (isEncrypted)
		{
			this.cipher.setKey(NumberUtil.getCipherKey(isSecond));
 			msgBody = this.cipher.decrypt(msgText);
		}
		else
		{
			msgBody = msgText;
		}

		// The alternate set splits records on 20 and fields on 19; the default splits records on
		// 18 and fields on 17, the 0x12 and 0x11 that serialize writes.
		if (useAlterDelimiter)
		{
			recordDelimiter = 20;
			fieldDelimiter  = 19;
		}
		else
		{
			recordDelimiter = 18;
			fieldDelimiter  = 17;
		}
		
		if (!this.fields.isEmpty())
		{
			this.fields.clear();
		}
		
		try
		{
			// StringTokenizer skips empty tokens, so consecutive record delimiters add nothing; a
			// record with no field delimiter becomes a key with value "", and a repeated key keeps
			// its last value.
			StringTokenizer tokens = new StringTokenizer(msgBody, String.valueOf((char)recordDelimiter));
			while(tokens.hasMoreElements())
			{
				StringTokenizer subToken = new StringTokenizer(tokens.nextToken(), String.valueOf((char)fieldDelimiter));
				String        key        = subToken.nextToken();
				String        value      = subToken.hasMoreElements() ? subToken.nextToken() : "";
				this.fields.put(key, value);
			}			
		}
		catch (NoSuchElementException noFields)
		{
			// A record made only of field delimiters has no key token, so nextToken throws and the
			// whole parse fails with an empty table.
			this.fields.clear();
			return false;
		}
		
		return ((this.fields != null) && (this.fields.size() > 0));
	}

	/**
	 * Unlike setField, this refuses to overwrite: it returns false and keeps the existing value
	 * when the key is already present.
	 */
	public boolean addField(final String key, String value)
	{

		if (this.fields.containsKey(key))
		{
			return false;
		}

		if(value == null)
		{
			value = "";
		}
		this.fields.put(key, value);
		return true;
	}

	public boolean removeField(final String name)
	{
		if (this.fields.containsKey(name))
		{
			this.fields.remove(name);
			return true;
		}

		return false;
	}
	
	public boolean setField(final String key, final String value)
	{
		this.fields.remove(key);
		this.fields.put(key, value == null ? "" : value);
		return true;
	}

	public String getField(final String key)
	{
		return (String) fields.get(key);
	}

	public int getMsgType()
	{
		return this.msgType;
	}

	public int getMsgSubtype()
	{
		return this.msgSubtype;
	}

	public void setHeader(final int type, final int subType)
	{
		this.msgType    = type;
		this.msgSubtype = subType;
	}

	public void clear()
	{
		fields.clear();
	}

	// Header: 0x13, type byte, subtype byte, then the body length padded with spaces to 7 chars
	private static String buildHeader(final int type, final int subType, final int bodyLen)
	{
		byte [] headerBytes = new byte[3];
		headerBytes[0]    = (byte) 0x13;
		// The byte casts keep only the low 8 bits of type and subtype, and ISO-8859-1 maps each
		// byte to exactly one char, so the header starts with 3 characters.
		headerBytes[1]    = (byte) type;
		headerBytes[2]    = (byte) subType;
		String ret = "";
		
		try
		{
			ret = new String(headerBytes, "ISO-8859-1");
		}
		catch (Throwable t)
		{
			NumberUtil.logError(t);
		}

		// A body length of 42 gives "42" plus five spaces, making a 10-character header; a length
		// of 7 or more digits gets no padding.
		String strLen = String.valueOf(bodyLen);
		while (strLen.length() < 7)
		{
			strLen += " ";	
		}
		ret += strLen;
		return ret;
	}

	public Object cloneFields()
	{
		// Hashtable.clone is shallow: the copy shares the key and value strings, but adding or
		// removing entries in it does not affect this message.
		return this.fields.clone();
	}
    
    public void putAll(Map map)
    {
        // Entries are copied straight in, bypassing the null-to-"" rule; Hashtable throws
        // NullPointerException on any null key or value.
        this.fields.putAll(map);
    }
}
