/*
 * Converts between byte arrays and hex strings, two characters per byte, written in lowercase.
 */
package com.taltalia.eye.publico.util;

public class HexUtils {
	 private static final char[] HEX_DIGITS = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	  };
	public static String bytesToHex(byte[] data) {
		    char[] out = new char[data.length * 2];
		    for (int i = 0, j = 0; i < data.length; i++) {
		      // Masking with 0xF0 before the unsigned shift keeps negative bytes in range: 0xAB
		      // (-85) gives index 10 ('a'), and 0x0F then gives 11 ('b').
		      out[j++] = HEX_DIGITS[(0xF0 & data[i]) >>> 4];
		      out[j++] = HEX_DIGITS[0x0F & data[i]];
		    }
		    return new String(out);
	  }
	public static byte[] hexToBytes(String str){
		        // A null or blank string yields an empty array instead of an exception.
		        if(null==str||str.trim().equals("")){
		            return new byte[0];
		        }
		       
		        byte[] bytes = new byte[str.length()/2];
		        for(int i = 0; i < str.length()/2; i++){
		            String subStr = str.substring(i*2,i*2+2);
		            // Either case parses. A non-hex pair throws NumberFormatException, and the
		            // cast turns "ff" (255) into -1.
		            bytes[i] = (byte)Integer.parseInt(subStr,16);
		        }
		       
		        return bytes;
		    }

}
