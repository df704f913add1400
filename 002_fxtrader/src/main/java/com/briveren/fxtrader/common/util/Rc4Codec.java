/*
 * Encrypts strings with an RC4-style keystream and hex-encodes the result, optionally
 * zlib-compressing the plaintext first, and reverses the process on decrypt. setKey must succeed
 * before encrypt or decrypt; until then both return null. setKey builds the permutation once and
 * snapshots it, and every transform restores that snapshot so each call starts the keystream
 * afresh. encrypt turns text into bytes (deflated or UTF-8), XORs them with the keystream and
 * hex-encodes them. decrypt parses the hex, XORs with the same keystream, then inflates or decodes
 * UTF-8, so both ends must share the key and the compressed setting.
 */
package com.briveren.fxtrader.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Rc4Codec {

        /**
         * Working permutation of 0..255; transform scrambles it while generating keystream, so it
         * holds the keyed state only right after setKey or a restore.
         */
        private int[] sBox;
        /**
         * Permutation as left by the key schedule; transform copies it back into sBox before each
         * call so the same key always yields the same keystream from its first byte.
         */
        private int[] initialSBox;
        /**
         * When true, plaintext is deflated before encryption and inflated after decryption; both
         * constructors overwrite this default.
         */
        private boolean compressed = true;
        
        /**
         * Only the first sixteen entries are reached by toHex, since each index is a nibble from 0
         * to 15, so output is lower-case hex.
         */
        private static final char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
                's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
            };

        /**
         * Defaults to no compression.
         */
        public Rc4Codec() {
                this(false);
        }
        
        public Rc4Codec(boolean compressed) {
                this.compressed = compressed;
        }

        /**
         * Runs the RC4-style key schedule over the key's UTF-8 bytes and returns true; a null,
         * empty or over-256-character key returns false and leaves any earlier key in place. The
         * limit counts characters, so multi-byte characters can give more than 256 key bytes,
         * which the rot index simply wraps over.
         */
        public boolean setKey(String key) {
                if((key != null) && (key.length() > 0) && (key.length() <= 256)) {
                        byte[] keyBytes = null;
                        try {
                                keyBytes = key.getBytes("UTF8");
                        } catch(UnsupportedEncodingException e) {
                                return false;
                        }
                        
                        sBox = new int[256];
                        initialSBox = new int[256];
                        for(int i = 0; i < 256; i++) {
                                sBox[i] = i;
                        }

                        int j = 0;
                        int rot = 0;
                        int n = keyBytes.length;
                        for(int i = 0; i < 256; i++) {
                                // Key bytes are masked to 0..255 so negative Java bytes add as
                                // unsigned; with key "ab" the first step is j = 0 + 0 + 0x61 = 97,
                                // swapping entries 0 and 97.
                                j = ((j + sBox[i] + (((int)keyBytes[rot]) & 0xFF)) & 0xFF);
                                int swap = sBox[i];
                                sBox[i] = sBox[j];
                                sBox[j] = swap;
                                
                                // Cycles through the key: a 3-byte key is used at positions 0, 1,
                                // 2, 0, 1, 2 and so on.
                                rot = (rot + 1) % n;
                        }

                        // Snapshot taken so transform can rewind to this state on every call.
                        for(int i = 0; i < 256; i++) {
                                initialSBox[i] = sBox[i];
                        }
                        
                        return true;
                }
                
                return false;
        }

        /**
         * Returns lower-case hex, two characters per encrypted byte, or null if no key is set, the
         * input is null or UTF-8 is unavailable; with compression on, the byte count is that of
         * the deflated data, not of the text.
         */
        public String encrypt(String data) {
                if((data == null) || (sBox == null)) {
                        return null;
                }
                
                byte[] dataBytes = null;
                if(compressed == true) {
                        dataBytes = deflate(data);
                } else {
                        try {
                                dataBytes = data.getBytes("UTF8");
                        } catch(UnsupportedEncodingException e) {
                                return null;
                        }
                }
                
                return(transform(dataBytes, true));
        }

        /**
         * Expects the lower-case hex that encrypt produces; upper-case digits or other characters
         * make fromHex fail and this returns null, as it does when no key is set.
         */
        public String decrypt(String data) {
                byte[] cipherBytes = null;
                if((data == null) || (sBox == null)) {
                        return null;
                }
                cipherBytes = fromHex(data);
                if(cipherBytes != null) {
                        return(transform(cipherBytes, false));
                }
                
                return null;
        }
        
        /**
         * Each byte becomes two digits, high nibble first: byte -1 (0xFF) gives "ff" and byte 10
         * gives "0a".
         */
        public String toHex(byte[] bytes) {
                StringBuffer buf = new StringBuffer(bytes.length * 2);

                for(int i = 0; i < bytes.length; i++) {
                        buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);
                        buf.append(hexDigits[bytes[i] & 0x0f]);
                }

                return buf.toString();
        }
        
        /**
         * Parses pairs of lower-case hex digits into bytes and returns null on any other
         * character; a trailing odd character is ignored because the length is halved, so "a5b"
         * yields one byte.
         */
        public byte[] fromHex(String hex) {
                if(hex == null) {
                        return null;
                }
                
                byte[] bytes = new byte[(hex.length() / 2)];
                
                for(int i = 0; i < bytes.length; i++) {
                        int msd = ((int)hex.charAt(i * 2));
                        int lsd = ((int)hex.charAt((i * 2) + 1));
                        
                        if((msd >= (int)('0')) && (msd <= (int)('9'))) {
                                msd = msd - (int)('0');
                        } else if((msd >= (int)('a')) && (msd <= (int)('f'))) {
                                msd = (msd - (int)('a')) + 0x0a;
                        } else {
                                return null;
                        }

                        if((lsd >= (int)('0')) && (lsd <= (int)('9'))) {
                                lsd = lsd - (int)('0');
                        } else if((lsd >= (int)('a')) && (lsd <= (int)('f'))) {
                                lsd = (lsd - (int)('a')) + 0x0a;
                        } else {
                                return null;
                        }
                        
                        // For "a5": msd 10 and lsd 5 give 165, which the cast stores as -91.
                        bytes[i] = (byte)((msd * 0x10) + lsd);
                }

                return bytes;
        }
        
        /**
         * XORs data with keystream and then formats the result: hex when encrypting, inflated or
         * UTF-8 text when decrypting. XOR with the same keystream undoes itself, so one routine
         * serves both directions. It rewrites the shared sBox, so calls on one instance must not
         * overlap.
         */
        private String transform(byte[] data, boolean encrypt) {
                int i = 0;
                int j = 0;
                int k = 0;
                int char1 = 0;
                int len = 0;
                String result = null;
                byte[] byteResult = null;
                
                // Rewinding to the keyed permutation makes every message start at keystream
                // position 0, which is how decrypt reproduces the keystream encrypt used.
                for(i = 0; i < 256; i++) {
                        sBox[i] = initialSBox[i];
                }
                
                len = data.length;
                byteResult = new byte[len];
                for(int nCount = 0; nCount < len; nCount++) {
                        // Stream step: advance i, move j by sBox[i], swap the two entries, then
                        // take the keystream byte at index (sBox[i] + sBox[j]) mod 256.
                        i = ((i + 1) & 0xFF);
                        j = ((j + sBox[i]) & 0xFF);
                        int swap = sBox[i];
                        sBox[i] = sBox[j];
                        sBox[j] = swap;
                        
                        k = ((sBox[i] + sBox[j]) & 0xFF);
                        char1 = sBox[k];
                        
                        byteResult[nCount] = (byte)(((int)data[nCount]) ^ char1);
                }

                if(encrypt == true) {
                        result = toHex(byteResult);
                } else {
                        if(compressed == true) {
                                result = inflate(byteResult);
                        } else {
                                try {
                                        result = new String(byteResult, "UTF8");
                                } catch(UnsupportedEncodingException e) {
                                }
                        }
                }

                return result;
        }

        /**
         * Compresses the UTF-8 bytes of data into zlib format at the highest level, collecting
         * output 256 bytes at a time.
         */
        public static byte[] deflate(String data) {
                Deflater comp = new Deflater(Deflater.BEST_COMPRESSION);
                try {
                        comp.setInput(data.getBytes("UTF8"));
                } catch(UnsupportedEncodingException e) {
                }
                comp.finish();
                
                boolean endFlag = false;
                int deflated = 0;
                byte[] buf = null;
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                
                while(endFlag == false) {
                        buf = new byte[256];
                        deflated = comp.deflate(buf);
                        
                        outs.write(buf, 0, deflated);
                        // The loop stops at the first chunk that does not fill the buffer.
                        if(deflated < buf.length) {
                                endFlag = true;
                        }
                }

                buf = null;
                // Releases the deflater's native resources; it cannot be used after this.
                comp.end();
                comp = null;
                
                try {
                        outs.flush();
                        outs.close();
                } catch(IOException e) {
                }

                return(outs.toByteArray());
        }
        
        /**
         * Reverses deflate: expects zlib-wrapped input, reads output in 256-byte chunks until one
         * comes back short, and decodes the whole as UTF-8; corrupt input returns null.
         */
        public static String inflate(byte[] data) {
                Inflater dcomp = new Inflater(false);
                dcomp.setInput(data);

                String result = null;
                boolean endFlag = false;
                int inflated = 0;
                byte[] buf = null;
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                
                while(endFlag == false) {
                        buf = new byte[256];
                        try {
                                inflated = dcomp.inflate(buf);

                                outs.write(buf, 0, inflated);
                                if(inflated < buf.length) {
                                        endFlag = true;
                                }
                        } catch(DataFormatException e) {
                                // Releases the inflater before returning, since the normal end
                                // call below is skipped on this path.
                                dcomp.end();
                                return null;
                        }
                }
                
                try {
                        result = new String(outs.toByteArray(), "UTF8");
                } catch(UnsupportedEncodingException e) {
                }
                outs = null;
                buf = null;
                dcomp.end();
                dcomp = null;
                
                return result;
        }
}
