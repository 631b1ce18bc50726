/*
 * Converts bytes to standard Base64 text and back. encode packs each 3 input bytes into four 6-bit
 * indices into ENCODE_TABLE and pads a short final group with '='. decode builds its reverse
 * lookup table on the first call, unpacks the full 4-character groups, then handles a padded tail.
 * main logs round trips of sample arrays.
 */
package com.pridaria.util;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Another base64 java implementation.
 */
public class Base64t {
	private static final byte[] ENCODE_TABLE =
            {
					'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P',
					'Q','R','S','T','U','V','W','X','Y','Z',
					'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p',
					'q','r','s','t','u','v','w','x','y','z',
					'0','1','2','3','4','5','6','7','8','9',
					'+','/'
            };
	/**
	 * Maps a character code to its 6-bit value, or -1 outside the alphabet; decode builds it once
	 * and every later call shares it.
	 */
	private static volatile int[] DECODE_TABLE = null;

    public static byte[] encode( byte[] bb )
	{
		return encode(bb, bb.length);
	}
    
    public static byte[] encode( byte[] bb, int orglen )
	{
    	int orgLength = bb.length;
    	if( orglen < orgLength ) orgLength = orglen; //If given orglen is less than orgLength then use orglen instead orgLength
        int  length = orgLength/3;   if( orgLength%3 != 0 ) length++;  // amount of 3-bytes groups
        length *= 3;
        // Rounds up to whole groups, so 5 input bytes give length 6 and an 8-byte output.
        byte[] dst = new byte[(length/3)*4];
        
        int j=0;
        for(int i=0; i < length; ){
           // Bytes past orgLength are read as zero so the last group can still be encoded; a
           // group's first byte is always in range because each group starts below orgLength.
           int b0 = bb[i++]&0xff, b1 = (i<orgLength)?bb[i]&0xff:0, b2 = (++i<orgLength)?bb[i]&0xff:0;i++;
           int c0 = b0>>2, c1 = ((b0&0x03)<<4) | (b1>>4), c2 = ((b1&0x0f)<<2) | (b2>>6), c3 = (b2&0x3f);
           dst[j++] = ENCODE_TABLE[c0]; dst[j++] = ENCODE_TABLE[c1]; dst[j++] = ENCODE_TABLE[c2]; dst[j++] = ENCODE_TABLE[c3];
        }
    
        // A remainder of 1 replaces two trailing symbols with '=', and a remainder of 2 replaces
        // one; for 5 bytes only the last symbol changes.
        if( orgLength%3 == 1 ) dst[j-2] = '='; if( orgLength%3>=1 ) dst[j-1] = '=';
        return dst;
	}
    
    public static byte[] decode( byte[] chch ) throws Exception{
    	if( chch.length%4 != 0 ) throw new Exception();
    	if (DECODE_TABLE == null) {
    		// The table is filled before it is published to the volatile field, so a concurrent
    		// call either builds an equal copy or sees the finished table.
    		int[] table = new int[256];
    		Arrays.fill(table, -1);
    	    for( int i=0;i<ENCODE_TABLE.length; i++ ) table[ ENCODE_TABLE[i] ] = i;
    	    DECODE_TABLE = table;
    	}
        int length = chch.length/4; // amount of encoded 4-char groups
        int groups = length; //amount of full decoded 3-bytes groups
        int len = 3; //amount of decoded bytes in the last decoded group 
        if( chch.length != 0 ) {
        	if( chch[chch.length-1] == '=') {len--; groups--;}
        	if( chch[chch.length-2] == '=' ) len--;
        }
        // For "AQI=", length 1 and len 2 give 2 bytes, and groups 0 leaves all decoding to the
        // tail branch.
        byte[] dst =  new byte[3*(length-1) + len]; //3*(length-1) equals to length of all but the last decoded 3-bytes groups
        int i=0, j=0;
        for( int g=0; i < chch.length && g < groups; g++ ){
            int c0 = chch[i++]; int c1 = chch[i++]; int c2 = chch[i++]; int c3 = chch[i++];
            c0 = DECODE_TABLE[c0]; c1 = DECODE_TABLE[c1]; c2 = DECODE_TABLE[c2]; c3 = DECODE_TABLE[c3];
            int b0 = (c0<<2)|(c1>>4), b1 = ((c1&0x0f)<<4)|(c2>>2), b2 =	((c2&0x03)<<6)|c3;
            dst[j++] = (byte)b0; dst[j++] = (byte)b1; dst[j++] = (byte)b2;
        }
        // Reads only the non-padding characters: two for one byte, three for two bytes.
        if( len < 3 ) { //last group padded with '='
        	int c0 = chch[i++]; int c1 = chch[i++];
        	c0 = DECODE_TABLE[c0]; c1 = DECODE_TABLE[c1]; 
        	int b0 = (c0<<2)|(c1>>4); 
        	dst[j++] = (byte)b0;
        	if( len == 2 ) {
        		int c2 = chch[i++];
        		c2 = DECODE_TABLE[c2];
        		int b1 = ((c1&0x0f)<<4)|(c2>>2);
        		dst[j++] = (byte)b1;
        	}
        }
    
        return dst;
	}	

    static void printByteArray( byte chch[] ) {
    	String s = "";
    	for( int i=0; i<chch.length; i++ ) s+=chch[i]+",";
    	LogFactory.getLog(Base64t.class).info(s);
    }
    
    static void printCharCodes( byte chch[] ) {
    	String s="";
    	for( int i=0; i<chch.length; i++ ) s+=(char)(chch[i]);
    	LogFactory.getLog(Base64t.class).info(s);
    }
    
    static void unittest( byte dd[] ){
    	Log log = LogFactory.getLog(Base64t.class);
		log.info("--------------------------------------------------------");
		printByteArray(dd);
		byte[] dat = encode(dd);
		printCharCodes(dat);
		try {
			byte[] d1 = decode(dat);
			printByteArray(d1);
		} catch (Exception e) {
			log.error("Decoding exception");
		}
    }
    
    public static void main ( String args[] ){
    	// Lengths 5, 6 and 7 cover remainders 2, 0 and 1, and the 256-byte array covers every byte
    	// value.
    	byte t[] = { 1,2,3,4,5 };
    	unittest(t);
    	t = new byte[] { 1,2,3,4,5,6 };
    	unittest(t);    	
    	t = new byte[] { 1,2,3,4,5,6,7 };
    	unittest(t);
    	t = new byte[256];
    	for( int i=0; i<256; i++ ) t[i]=(byte)i;
    	unittest(t);

    }
}
