package com.briveren.fxtrader.cache;

import com.briveren.fxtrader.model.Formatter;
import com.briveren.fxtrader.model.RequestBuilder;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class encapsulates the serialization, encryption and deserialization of
 * string valued name=value pairs. It translates between an internal Hashtable for better
 * lookup performance and the serialized and possibly encrypted map. Users may add, retrieve
 * and remove individual fields without having to serialize, encrypt or decrypt the entire
 * map for each access.<p>
 * Use FieldCodec objects as follows:<p>
 * 1) For serialization:<p>
 * 
 *   use addField and possibly setHeader <p>
 *   when ready for serialization use serialize() or serializeEncrypted() <p>
 * 2) For deserialization: use parse() or parseEncrypted() <p>
 * 
 *   use getField() to retrieve the data <p>
*/
public class FieldCodec {
   
    /**
     * Returns a new FieldCodec ready for serialization
     */
    public FieldCodec() {
        fields = new Hashtable();
        sessionId = 0;
        sequence = 0;
    }
    
    /**
     * Returns a new FieldCodec with a serialization header
     */
    public FieldCodec(int sId, int seq) {
        fields = new Hashtable();
        sessionId = sId;
        sequence = seq;
    }
    
    /**
     * Returns the serialized string of the name=value
     * pairs in this FieldCodec
     */
    public String serialize() {
        return serializeWithKey(false,false);
    }
    
    /**
     * Returns the serialized and possibly encrypted string of the name=value
     * pairs in this FieldCodec
     */
    public String serializeEncrypted(boolean isEncrypted) {
        return serializeWithKey(isEncrypted, false);
    }
    
    /**
     * Returns the serialized and possibly encrypted string of the name=value
     * pairs in this FieldCodec
     */
    public String serializeWithKey(boolean isEncrypted, boolean useNewKey) {
        String value;
        String field;
        StringBuffer sb = new StringBuffer();
        byte[] header = new byte[3];
        
        // iterate through the keys in the hashtable
        for (Iterator i = fields.keySet().iterator(); i.hasNext(); ) {
            field = (String)i.next();
            // get the value of the hashtable key
            value = (String)fields.get(field);    
            
            // append to string buffer in name=value format
            sb.append(field).append('\u0011').append(value).append('\u0012');
        }
        
        if (isEncrypted) {
            try {
                cipher.setKey(Formatter.getKey(useNewKey));
                value = cipher.encrypt(sb.toString());
            } catch (Throwable t) {
                // encryption failed, return an empty stream
                Formatter.logException(t);
                return "";
            }
        }
        else
            value = sb.toString();
        
        // now build the serialized header
        String frame = buildHeader(sessionId, sequence, value.length());
        field = null;
        header = null;
        sb.setLength(0);
        
        sb.append(frame).append(value);
        return sb.toString();
    }
    
    /**
     * Parses the specified string and loads the name=value pairs
     * for this FieldCodec.
     */
    public boolean parse(String data) {
        return parseEncryptedWithKey(data,false,false,false);    
    }
    
    /**
     * Parses and possibly decrypts the specified string and loads
     * the name=value pairs for this FieldCodec.
     */
    public boolean parseEncrypted(String data, boolean newProtocol, boolean isEncrypted) {
        return parseEncryptedWithKey(data, newProtocol, isEncrypted, false);
    }
    
    /**
     * Parses and possibly decrypts the specified string and loads
     * the name=value pairs for this FieldCodec.
     */
    public boolean parseEncryptedWithKey(String data, boolean newProtocol, boolean isEncrypted, boolean useNewKey) {
        if (data == null || data.length()==0)
            return false;
        
        String value = data;
        if (isEncrypted) {
            cipher.setKey(Formatter.getKey(useNewKey));
            value = cipher.decrypt(data);
        }
        
        Iterator iter;
        int tagSep;
        int fieldSep;
        
        if (newProtocol) {
            tagSep = 20;    // (char)20;
            fieldSep = 19;  // (char)19;
        }
        else {
            // serialization format is <name>(char)17<value>(char)18
            tagSep = 18;      // (char)18;
            fieldSep = 17;    // (char)17;
        }
        
        if (!fields.isEmpty()) {
            // prevent field accumulation
            fields.clear(); 
        }
        
        try {
            for (StringTokenizer tags = new StringTokenizer(value, String.valueOf((char)tagSep)); tags.hasMoreElements(); ) {
                StringTokenizer data2 = new StringTokenizer(tags.nextToken(), String.valueOf((char)fieldSep));
                String fieldName = data2.nextToken();
                String fieldValue;
                if (data2.hasMoreElements())
                    fieldValue = data2.nextToken();
                else
                    fieldValue = "";

                fields.put(fieldName, fieldValue);
            }
        } catch(NoSuchElementException e) {
            fields.clear();
            return false;
        }
        
        value = null;
        iter = null;
        
        if (!fields.isEmpty() && fields.size() > 0)
            return true;
        else
            return false;
        
    }
    
    /**
     * Adds the name=value pair to the serialized form
     */
    public boolean addField(String name, String value) {
        // an existing key is not replaced
        if (fields.containsKey(name)) {
            return false;
        }
        else            
            fields.put(name, (value==null) ? "" : value);
        return true;
    }
    
    /**
     * Removes the name=value pair from the serialized form
     */
    public boolean removeField(String name) {
        if (fields.containsKey(name)) {
            fields.remove(name);
            return true;
        }
        else            
            return false;
        }
    
    /**
     * Replaces the specified name with a new name value pair.
     */
    public boolean replaceField(String name, String value) {
        fields.remove(name);
        fields.put(name, (value==null) ? "" : value);
        return true;
    }
    
    /**
     * Returns the value for the given name as a string or null if not found
     */
    public String getField(String name) {
        return (String)fields.get(name);
    }
    
    /**
     * Returns the session id value for the serialized stream
     */
    public int getSessionId() {
        return sessionId;
    }
    
    /**
     * Returns the sequence value for the serialized stream
     */
    public int getSequence() {
        return sequence;
    }
    
    /**
     * Sets the session id and sequence
     */
    public void setHeader(int sId, int seq) {
        this.sessionId = sId;
        this.sequence  = seq;
    }
    
    /**
     * Clears the internal hashtable of fields for this FieldCodec
     */
    public void clear() {
        fields.clear();
    }
    
    /**
     * Builds the serialization header for the string stream from the data
     * @param sessionId the session id for the stream
     * @param seq the numeric sequence id for the stream
     * @param len the serialized length of the stream, excluding the header
     * @return the serialized header for the specified triplet
     */
    private static String buildHeader(int sessionId, int seq, int len) {
        byte[] header = new byte[3];
        header[0] = 19;
        header[1] = (byte)sessionId;
        header[2] = (byte)seq;
        
        String result = "";
        try {
            result = new String(header, "ISO-8859-1");
        } catch (Throwable t) {
            Formatter.logException(t);
        }
        
        // length is padded with spaces to 7 characters
        String length = String.valueOf(len);
        for ( ; length.length() < 7; )
            length += " ";
        
        return (result + length);

    }
    
    /**
     * Returns a copy of the hashtable entries for this field codec
     */
    public Object copyFields() {
        return fields.clone();
    }
    
    /**
     * Adds all the data from the specified map to this Field Codec
     */
    public void addAll(Map map) {
        fields.putAll(map);
    }
    
    private Hashtable fields;              // for internal name value pairs
    private int       sessionId;
    private int       sequence;
    
    private RequestBuilder cipher = new RequestBuilder(true);
}
