package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;
import com.welmevio.util.MathUtil;
import com.thingmagic.ReaderCommException;
import com.thingmagic.ReaderException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import net.ihg.util.ConfigurationHelper;
import net.ihg.util.ExceptionUtil;
import net.ihg.util.log.ClassLog;
import net.ihg.util.log.ClassLogFactory;

/**
 * Serial transport over an ethernet connection to a Lantronix ethernet-to-serial device.
 * The ethernet connection is kept open over several command/response cycles.
 */
public class EthernetToSerialTransport extends SerialTransportSupport{

    protected static final ClassLog log = ClassLogFactory.getLog("adrd_m4_100.EthernetToSerialTransport");

    /**
     * This is the initial value reported by getBaudRate until setBaudRate succeeds; no traffic is
     * sent to establish it.
     */
    private static final int DEFAULT_BAUDRATE = 115200;

    // default port to connect
    public static int DEFAULT_PORT = ConfigurationHelper.getGlobal().getInt("com.welmevio.lantronix.tcp.Port", 10001);
    /** Default timeout for sockets in milliseconds */
    public static int DEFAULT_TIMEOUT = ConfigurationHelper.getGlobal().getInt("com.welmevio.lantronix.tcp.Timeout", 5000);
    /**
     * When set, each receive timeout also logs the current stack trace.
     */
    public static boolean DEBUG_TIMEOUTS = ConfigurationHelper.getGlobal().getBoolean("com.welmevio.adrd.tcp.DebugTimeout", false);

    /** Host IP to open the connection to */
    private String ip;
    /** Port in the host to open the connection to */
    private int port = defaultPort;
    /** Port of the transports made without one: the setting, or the M6E_TCPIP_PORT property */
    private static int defaultPort;
    /** Socket timeout */
    private static int timeout;
    /** Socket connection */
    private Socket socket;
    /** Socket output stream */
    private OutputStream os;
    /** Socket input stream */
    private BufferedInputStream is;
    /** State flag connected/not connected */
    private boolean isConnected;
    /** Current baudrate in use */
    private int currentBaudrate;
    /** Reference to ethernet reader for communication error notification */
    private WelmevioEthernetReader reader;
    /** Reference to the lantronix configuration of the lantronix device */
    private ADRD_LantronixConfig lantronix;
    /** Reference time for the debug timestamps */
    private static long ts;

    /**
     * Constructor
     * @param ip Address to open connection
     */
    public EthernetToSerialTransport(String ip) {
        //connection stuff initialization
        this.isConnected = false;
        // This constructor keeps the default port.
        this.ip = ip;
        this.currentBaudrate = DEFAULT_BAUDRATE;
    }

    /**
     * Constructor
     * @param ip Address to open connection
     * @param port the port to connect
     */
    public EthernetToSerialTransport(String ip, int port) {
        //connection stuff initialization
        this.isConnected = false;
        this.ip = ip;
        // Zero or negative values leave the default port.
        if(port > 0)
            this.port = port;
        this.currentBaudrate = DEFAULT_BAUDRATE;
    }

    static {
        //initialize default values
        defaultPort = DEFAULT_PORT;
        timeout = DEFAULT_TIMEOUT;
        // Debug timestamps are logged relative to class load; the 80 ms offset keeps the first
        // values positive.
        ts = System.currentTimeMillis() - 80L;

        //get values from properties or use default
        String s = System.getProperty("M6E_TCPIP_PORT");
        // The system property overrides the configured port. A value that cannot be parsed is
        // printed and the configured default is kept.
        if (s != null) {
            try {
                defaultPort = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        s = System.getProperty("M6E_TCPIP_TIMEOUT");
        if (s != null) {
            try {
                timeout = Integer.parseInt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Whatever the source, the socket timeout ends up clamped to 3000 to 20000 ms. For
        // example, a property value of 1000 becomes 3000.
        timeout = MathUtil.limit(timeout, 3000, 20000);    // enforce min and max
    }

    public String getIP() {
        return ip;
    }


    public int getPort() {
        return port;
    }

    /**
     * Opens serial connection through the created ethernet socket.
     * Noop if connection is already open
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public synchronized void open() throws ReaderException {
        // This checks the field flag, not the socket state. It is cleared only by shutdown, so
        // callers that see a dead socket reach here through isConnected().
        if (isConnected) {
            return;
        }

        // Any stale socket is closed before a new one replaces it, so only one connection to the
        // device exists at a time.
        if(socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        this.socket = new Socket();
        try {
            //setup socket timeout for connections
            socket.setSoTimeout(timeout);

            //blocking call, create TCP conection with specified values
            socket.connect(new InetSocketAddress(ip, port), timeout);

            //ok at this point the socket is connected

            //create the socket output stream
            os = socket.getOutputStream();
            is = new BufferedInputStream(socket.getInputStream());

            // Bytes the device buffered before this connection are dropped, so the first response
            // read matches the first command sent.
            os.flush();
            //clear any message in input stream
            discardSerialToEthernetBuffer(is);
            if (log.isDebugEnabled()) {
                log.debug("isConnected: " + socket.isConnected());
            }
            //connection established successfully
            //changing connected flag
            isConnected = true;

            //returning without launching other exception
            return;
        }catch (IOException ioe) {
            if (log.isDebugEnabled()) {
                log.error("open() error connecting to reader at ip: " + ip + " ("+port+")", ioe);
            }
            // Only IOException keeps its cause. Other failures are rethrown with the message
            // alone.
            throw new ReaderException(ioe.getMessage(), ioe);
        }catch (Exception other) {
            if (log.isDebugEnabled()) {
                log.error("open() error connecting to reader at ip: " + ip + " ("+port+")", other);
            }
            throw new ReaderException(other.getMessage());
        }
    }

    /**
     * Sends raw bytes to MSP
     * @param length
     * @param message
     * @param timeoutMs
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public void sendBytes(int length, byte[] message, int offset, int timeoutMs) throws ReaderException {
        // A single attempt: with maxTries of 1, the first I/O error is reported and thrown.
        sendBytesInternal(length, message, offset, timeoutMs, 1, 1);
    }

    /**
     * Receives raw bytes from MSP
     * @param length
     * @return
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public byte[] receiveBytes(int length, byte[] messageSpace, int offset, int timeoutMillis) throws ReaderException {
        return receiveBytesInternal(length, messageSpace, offset, timeoutMillis, 1, 1);
    }

    private boolean isConnected(){
        // This reflects the live socket state, unlike the isConnected field used by open().
        return socket != null?!socket.isClosed() && socket.isConnected():false;
    }

    /**
     * Gets ethernet2serial interface baudrate
     * @return
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public int getBaudRate() throws ReaderException {
        return currentBaudrate;
    }

    /**
     * Configures MSP baudrate
     * @param rate
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public void setBaudRate(int rate) throws ReaderException {

        // The same rate is a no-op, so the device is not reconfigured or rebooted needlessly.
        if(currentBaudrate == rate){
            return;
        }

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("baudrate",rate);
            params.put("password", lantronix.getPassword());

            if(!LantronixUtil.setBaudrate(lantronix.getModel(), ip, params)){
                throw new ReaderException("Cannot change baudrate");
            }

            //to wait for the lantronix to finish configuring
            Thread.sleep(lantronix.getRebootWaitTime());

            //if done then update current value
            currentBaudrate = rate;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(e.getMessage());
        }

        //to enforce reconnect and update baudrate
        this.shutdown();
    }

    /**
     * Flushes the underlying connection.
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public void flush() throws ReaderException {
        try {
            if (os != null) {
                os.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw new ReaderCommException(e.getMessage());
        }
    }

    /**
     * Close communications with lantronix
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public void shutdown() throws ReaderException {
        try {
            //closing the connection and socket
            isConnected = false;
            if (socket != null && !socket.isClosed()) {
                if(socket.isConnected()){
                    socket.shutdownInput();
                    socket.shutdownOutput();
                }
                socket.close();
            }
            socket = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ReaderException(e.getMessage());
        }
    }

    /**
     * Clean dirty input buffer on lantronix
     * @return number of bytes available before discarding
     */
    protected int clearInputBuffer() {
        // This reads only what is already available and does not block for more data.
        int total = 0;
        try {
            total = is.available();
            byte[] bb = new byte[total];
            int read = is.read(bb, 0, total);
            if (log.isDebugEnabled()) {
                log.info("clearInputBuffer discarded: " + read);
                printMessage("clearInputBuffer", bb, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Send raw bytes
     * Command/Response model
     *
     * @param length
     * @param message
     * @param offset
     * @param uartTimeout
     * @param maxTries
     * @param attempt number of this try
     * @throws com.thingmagic.ReaderException Communication error
     */
    private void sendBytesInternal(int length, byte[] message, int offset, int uartTimeout, int maxTries, int attempt) throws ReaderException {

        //check we are connected to MSP
        if(!isConnected())
            this.open();

        //if connection is up then send bytes
        try {
            if (offset != 0) {
                log.warn("sendBytesInternal() offset>0????");
            }

            // This is elapsed time since class load, used only in the debug log lines.
            long l = System.currentTimeMillis() - ts;

            if (debug && verbose) {
                log.info("[EthernetToSerialTransport:" + l + "] start sendBytes. ");
            }

            //print data
            if (debug) {
                printMessage("sending  ", message, 0, length);
            }

            // The UART timeout becomes the socket's read timeout. The receive path resets it to the
            // global timeout.
            socket.setSoTimeout(uartTimeout);

            //Write the bytes from offset (normally 0) to the length (the size of the message to send)
            os.write(message, offset, length);
            os.flush();

            l = System.currentTimeMillis() - ts;

            if (debug && verbose) {
                log.info("[EthernetToSerialTransport:" + l + "] end sendBytes. ");
            }
        } catch (IOException ioe) {
            log.error("sendBytesInternal() IOException[" + ip + "]: " + ioe.getMessage());
            if(log.isDebugEnabled()) {
                log.error("", ioe);
            }
            // Each retry calls this method again with the counter increased. When tries run out,
            // the reader is notified before the exception is thrown.
            if(attempt >= maxTries) {
                ReaderCommException re = new ReaderCommException(WelmevioEthernetReader.IO_EXCEPTION + " " + ioe.getMessage());
                reader.notifyCommError(re);
                throw re;
            }
            else {
                attempt++;
                sendBytesInternal(length, message, offset, uartTimeout, maxTries, attempt);
            }
        } catch (Exception e) {
            log.error("sendBytesInternal() Exception[" + ip + "]: " + e.getMessage());
            if(log.isDebugEnabled()) {
                log.error("", e);
            }
            throw new ReaderException(e.getMessage());
        }
    }

    /**
     * Receive messages into messageSpace (params offset, length)
     * Command/Response model
     *
     * @param length
     * @param messageSpace
     * @param offset
     * @return array of raw bytes
     * @throws com.thingmagic.ReaderException SocketTimeoutException Error when timeout
     */
    private byte[] receiveBytesInternal(int length, byte[] messageSpace, int offset, int uartTimeout, int maxTries, int attempt) throws ReaderException {
        //check we are connected to MSP
        if(!isConnected())
            this.open();

        //if connection is up then receive bytes
        try {
            long startTime;
            int readBytes = 0;
            // Each blocking read uses the global timeout, not uartTimeout, which is only logged.
            socket.setSoTimeout(timeout);
            long l = System.currentTimeMillis() - ts;

            if (debug && verbose) {
                log.info("[EthernetToSerialTransport:" + l + "] start receiveBytes(offset: " + offset + ",len: " + length  + ",timeout: " + uartTimeout + ") msg len: " + messageSpace.length + " ");
            }
            startTime = System.currentTimeMillis();

            //read all the amount of data
            int effectiveOffset = offset, effectiveLength = length;
            // The loop repeats until exactly length bytes are in place, because one read may
            // return fewer bytes than asked.
            do {
                int i = is.read(messageSpace, effectiveOffset, effectiveLength);
                // End of stream means the device closed the connection, so the socket is shut down
                // and the next call reopens it.
                if(i == -1) {
                    log.info("End of stream received.");
                    shutdown();
                    throw new IOException("End of stream received");
                }
                readBytes += i;
                effectiveOffset += i;
                effectiveLength -= i;
                // The overall time is checked after each chunk. A slow trickle of data that never
                // trips the per-read timeout still fails once the total exceeds the timeout.
                if (System.currentTimeMillis() - startTime > timeout){
                    throw new SocketTimeoutException("TIMEOUT");
                }
            }while(readBytes < length);

            if (debug && verbose) {
                log.info("End receiveBytes. ");
            }

            //print data read
            if (debug) {
                printMessage("received ", messageSpace, offset, length);
            }

            return messageSpace;
        }catch(SocketTimeoutException ste){
            log.error("receiveBytesInternal() SocketTimeoutException[" + timeout + " ms][" + ip + "]: " + ste.getMessage());
            if(log.isDebugEnabled()) {
                log.error("", ste);
            }

            if(DEBUG_TIMEOUTS) {
                String s = ExceptionUtil.stack2string(new Exception());
                log.info("SocketTimeoutException trace: " + s);
            }

            // Retries apply only to socket timeouts. Other I/O errors are reported at once.
            if(attempt < maxTries) {
                attempt++;
                return receiveBytesInternal(length, messageSpace, offset, uartTimeout, maxTries, attempt);
            }
            else {
                ReaderCommException re = new ReaderCommException(WelmevioEthernetReader.IO_EXCEPTION + " " + ste.getMessage(), ste);
                reader.notifyCommError(re);
                throw re;
            }
        }catch(IOException ioe){
            log.error("receiveBytesInternal() IOException[" + ip + "]: " + ioe.getMessage());
            if(log.isDebugEnabled()) {
                log.error("", ioe);
            }

            ReaderCommException re = new ReaderCommException(ioe.getMessage());
            reader.notifyCommError(re);
            throw re;
        }
    }



    /**
     * This must be set before the first communication error, since the error paths notify it.
     */
    protected void setReader(WelmevioEthernetReader reader){
        this.reader = reader;
    }

    /**
     * This must be set before setBaudRate, which reads the model, password and reboot wait time
     * from it.
     */
    protected void setLantronix(ADRD_LantronixConfig lantronix){
        this.lantronix = lantronix;
    }

    public ADRD_LantronixConfig getLantronix() {
        return lantronix;
    }

    /**
     * Cleans remaining serial data from Lantronix
     */
    @Override
    public void clean() {
        try {
            discardSerialToEthernetBuffer(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void discardSerialToEthernetBuffer(BufferedInputStream is) throws IOException {
        // A null stream means open() has not yet succeeded, so there is nothing to discard.
        if (is == null) return;

        int avail = is.available();
        int discarded = 0;

        if(log.isDebugEnabled())
            log.debug("discardSerialToEthernetBuffer. available: " + avail);
        if (avail > 0) {
            log.warn("discardSerialToEthernetBuffer. Discarding...");
            while(is.available() > 0 && is.read() >= 0)
                discarded++;
        }
        if( discarded > 0)
            log.info("discardSerialToEthernetBuffer. Discarded: " + discarded);
    }
}
