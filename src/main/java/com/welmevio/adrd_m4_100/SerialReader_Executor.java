/*
 * Runs the reader logic that a subclass supplies in run() against a ThingMagic SerialReader, and
 * escalates recovery when it fails. start() first tries run() through startWithoutReset(), which
 * turns most failures into false. On false it repeats run() after resending two fixed command
 * frames to the serial transport, then after closing and reopening the transport, and finally once
 * more through startWithReset(), whose exceptions reach the caller. Network-level failures are
 * raised as java.net exceptions instead of triggering retries.
 */
package com.welmevio.adrd_m4_100;

import com.thingmagic.Reader;
import com.thingmagic.ReaderCommException;
import com.thingmagic.SerialReader;

import java.net.NoRouteToHostException;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.log.ClassLog;

public abstract class SerialReader_Executor {

    private final static               ClassLog log                   = ClassLog.getClassLog("[SERIAL_READER_EXEC]");

    /**
     * Read from the global configuration with a default of 2; it bounds each of the two retry
     * rounds in start(), and a value of 0 or less skips both rounds.
     */
    private final static int           CONNECT_RETRIES = ConfigurationHelper.getGlobal().getIntX("com.welmevio.adrd.ConnectRetries", "com.welmevio.adrd.ConnectRetries", 2);
    
    /**
     * Fixed frames that resetAutonomousMode() writes exactly as stored; nothing here builds or
     * checks them.
     */
    private static final byte[] STOP_CONTINUOUS_READING = new byte[] { (byte)0xFF, 0x03, 0x2F, 0x00, 0x00, 0x02, 0x5E, (byte)0x86};
    private static final byte[] ENABLE_FILTERING = new byte[] { (byte)0xFF, 0x03,(byte) 0x9A, 0x01, 0x0C, 0x01, (byte)0xA3, 0x5C};
    

    private
    SerialReader               reader;

    public SerialReader_Executor(SerialReader reader) {
        this.reader = reader;
    }

    public Reader getReader(){
        return reader;
    }


    public abstract void run() throws Exception;

    /**
     * With the default of 2 retries, run() can execute up to six times: once at first, twice after
     * a command reset, twice after a transport reset and once in the final attempt. A failed first
     * attempt never yields false, because the final attempt either returns true or throws.
     */
    public boolean start() throws Exception {
        boolean result = false;
        try {
            result = startWithoutReset();
        } catch (NoRouteToHostException nrhe) {
            throw nrhe;
        } catch (java.net.ConnectException ce) {
            throw ce;
        }

        if (!result) {
            try {
                log.info("Reader is not responding.  Trying to reset autonomous mode...");
                int iterations = CONNECT_RETRIES;
                while (iterations-- > 0) {
                    resetAutonomousMode();
                    result = startWithoutReset();
                    if (result) {
                        break;
                    }
                }
                if (!result) {
                    log.info("Reader keeps not responding.  Trying to close and reopen serial transport...");
                    iterations = CONNECT_RETRIES;
                    while (iterations-- > 0) {
                        resetTransport();
                        result = startWithoutReset();
                        if (result) {
                            break;
                        }
                    }

                }
                // When no retry succeeded, run() gets a last attempt whose exceptions propagate.
                return result || startWithReset(true);
            } catch (ReaderCommException rce) {
                throw rce;
            } catch (Exception ee) {
                ee.printStackTrace();
                throw ee;
            }
        }
        return true;

    }
    
    private void resetTransport() throws Exception  {
        // Buffered input is discarded before shutdown, and the 50 ms pause separates shutdown from
        // reopening.
        reader.getSerialTransport().clean();   
        reader.getSerialTransport().shutdown();
        Thread.sleep(50);
        reader.getSerialTransport().open();        
        
        
    }
    
    private void resetAutonomousMode() throws Exception {
        // Pending input is discarded before the frames go out; each frame is sent with the same
        // 5000 timeout, and 20 ms pass before the caller retries run().
        reader.getSerialTransport().clean();
        reader.getSerialTransport().sendBytes(STOP_CONTINUOUS_READING.length, STOP_CONTINUOUS_READING, 0, 5000);
        reader.getSerialTransport().sendBytes(ENABLE_FILTERING.length, ENABLE_FILTERING, 0, 5000);
        
        Thread.sleep(20);
    }

    /**
     * Executes the reader logic of run(); any failure is rethrown.
     * 
     * @throws Exception
     */
    public boolean startWithReset(boolean retry) throws Exception {
        try {
            run();
            return true;
        } catch (Exception ie) {
            throw ie;

        }
    }

    /**
     * Executes the reader logic of run(). Network failures are rethrown,
     * any other failure is logged and reported by returning false.
     * 
     * @throws java.net.NoRouteToHostException
     * @throws java.net.ConnectException
     */
    public boolean startWithoutReset() throws java.net.NoRouteToHostException, java.net.ConnectException {
        try {
            run();
            return true;
        } catch (Exception ie) {
            ie.printStackTrace();
            // Only these exact, case-sensitive messages are mapped. The replacement exceptions
            // carry no cause, so the original trace is available only from the printStackTrace
            // above.
            if ("No route to host".equals(ie.getMessage())) {
                throw new java.net.NoRouteToHostException();
            } else if ("Network is unreachable".equals(ie.getMessage())) {
                throw new java.net.ConnectException("Network is unreachable");
            } else {

                log.error("IOException(" + ie.getMessage() + ") during init process.");
                if (log.isDebugEnabled()) {
                    log.debug("", ie);
                }
                return false;
            }
        }
    }

}
