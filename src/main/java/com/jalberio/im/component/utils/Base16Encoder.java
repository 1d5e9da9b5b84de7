/*
 * Converts bytes to uppercase hex text, two characters per byte with the high nibble first, and
 * parses that text back into bytes.
 */
package com.jalberio.im.component.utils;

public class Base16Encoder{
    private static final char[] HEX={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    public static String encode(byte[] b){
        StringBuilder sb=new StringBuilder(b.length*2);
        for(int i=0;i<b.length;i++){
            for(int j=1;j>=0;j--){
                // The shift and the 0x0f mask handle negative bytes: for byte -1, shifting right
                // by 4 still gives -1, and masking gives 15, so 0xFF encodes as "FF".
                sb.append(HEX[(b[i] >> (j * 4)) & 0x0f]);
            }
        }
        return sb.toString();
    }
    public static byte[] decode(String hexstr){
        // The length is halved with truncation, so an odd trailing character is dropped; "ABC"
        // yields one byte.
        byte[] bv=new byte[hexstr.length() / 2];
        for(int i=0;i<bv.length;i++){
            int x=hexstr.charAt(i * 2);
            int y=hexstr.charAt(i * 2 + 1);
            if(x >= '0' && x <= '9'){
                x=x - '0';
            }else if(x >= 'A' && x <= 'F'){
                // Subtracting 55 maps 'A' (65) to 10 and 'F' (70) to 15.
                x=x - 55;
            }
            if(y >= '0' && y <= '9'){
                y=y - '0';
            }else if(y >= 'A' && y <= 'F'){
                y=y - 55;
            }
            // For "3C", 3 shifted left by four is 48, and adding 12 gives 60.
            bv[i]=(byte) ((x << 4) + y);
        }
        return bv;
    }
}
