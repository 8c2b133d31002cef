/*
 * Shared base for SerialTransport implementations that writes hex dumps of transferred bytes to
 * the log. The debug and verbose flags are set once at class load from the DEBUG_ADRD_M4 and
 * VERBOSE_ADRD_M4 system properties, and only the value "1" turns either one on.
 */
package com.welmevio.adrd_m4_100;

import com.thingmagic.SerialTransport;

import net.ihg.util.log.ClassLog;
import net.ihg.util.log.ClassLogFactory;

public abstract class SerialTransportSupport implements SerialTransport {
    
    private static final ClassLog log = ClassLogFactory.getLog("SerialTransport");
    
    
    protected static boolean debug = false;
    protected static boolean verbose = false;
    
    static{
        String s = System.getProperty("DEBUG_ADRD_M4");
        if(s!=null)
            debug = s.equals("1");
        s = System.getProperty("VERBOSE_ADRD_M4");
        if(s!=null)
            verbose = s.equals("1");
    }
    
    protected void printMessage(String label, byte[] data, int offset, int length) {
        log.info(label+" " + printHex(data, offset, length));
    }
    
    /**
     * Each byte becomes two lowercase hex digits plus a space, so {0x0F, 0xA3} yields "0f a3 "
     * with a trailing space.
     */
    private String printHex(byte[] buf, int start, int length) {
        StringBuilder sb = new StringBuilder(3 * length);
        for (int i = 0; i < length; i++) {
            int h = (buf[start + i] & 0xf0)>>4;
            int l = (buf[start + i] & 0x0f);
            sb.append((char)(h > 9 ? 'a' + h - 10 : '0' + h));
            sb.append((char)(l > 9 ? 'a' + l - 10 : '0' + l) + " ");            
        }
        
        return sb.toString();
 
    }
}
