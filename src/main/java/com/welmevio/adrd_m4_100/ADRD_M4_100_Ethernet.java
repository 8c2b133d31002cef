package com.welmevio.adrd_m4_100;

import com.welmevio.lantronix.LantronixUtil;
import com.thingmagic.Reader;
import com.thingmagic.ReaderException;
import com.thingmagic.SerialReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of M6e Ethernet reader with functionalities specific to ADRD-M4-100 
 */
public class ADRD_M4_100_Ethernet extends WelmevioEthernetReader{

    // Error codes
    public static final String MSG_ERRORCODE_INVALID_SENSOR_ID = "Unknown sensor ID";
    public static final String MSG_ERRORCODE_UNKNOWN_ADRD_M4_100_ERROR = "Unknown ADRD_M4_100_ERROR";

    // different sensors that can be accessed
    public static enum SENSOR_ID {
        // light sensor
        SENSOR_LIGHT((short)0x01),
        // relative humidity sensor
        SENSOR_HUMIDITY((short)0x02),
        // temperature sensor PoE module
        SENSOR_POE_TEMPERATURE((short)0x03),
        // temperature sensor auxiliary module
        SENSOR_AUX_TEMPERATURE((short)0x04);

        private short value;
        SENSOR_ID(short value){this.value = value;}
        public short getValue(){return value;}
        /**
         * Linear search over the four constants; any id outside 1 to 4 gives null, which callers
         * treat as an invalid sensor.
         */
        public static SENSOR_ID fromInt(int id) {
            for(SENSOR_ID sensor: SENSOR_ID.values()) {
                if(sensor.getValue() == id)
                    return sensor;
            }
            return null;
        }
    }

    // values of the MSP430 A/D converter
    private static final float MSP430_AD_REFERENCE_VOLTAGE = 3.3f;
    /**
     * A 12-bit converter gives raw readings from 0 to 4095, so dividing by 2^12 = 4096 maps them
     * to the range [0, 1).
     */
    private static final byte MSP430_AD_BITS = 12;

    /**
     * When false, the asynchronous GPO, buzzer and speaker commands that check this flag return
     * silently without sending anything. The other commands ignore it.
     */
    private boolean adrdOpsEnabled = true;

    /**
     * All other constructors delegate here, so the transport and Lantronix configuration reach the
     * superclass through this one path.
     */
    public ADRD_M4_100_Ethernet(EthernetToSerialTransport trans, ADRD_LantronixConfig lantronixConfig) throws ReaderException {
        super(trans, lantronixConfig);
    }

    public ADRD_M4_100_Ethernet(String ip, ADRD_LantronixConfig lantronixConfig) throws ReaderException {
        this(new EthernetToSerialTransport(ip), lantronixConfig);
    }

    public ADRD_M4_100_Ethernet(String ip, int port, ADRD_LantronixConfig lantronixConfig) throws ReaderException {
        this(new EthernetToSerialTransport(ip, port), lantronixConfig);
    }

    public ADRD_M4_100_Ethernet(String ip, int port) throws ReaderException {
        // This uses the same default Lantronix configuration as the ip-only constructor, but keeps
        // the caller's port.
        this(ip, port, new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, false, 0L));
    }

    /**
     * Constructor
     * Creates reader with default parameters
     * @param ip
     * */
    public ADRD_M4_100_Ethernet(String ip) throws ReaderException {
        // This keeps the transport's default port.
        this(ip, new ADRD_LantronixConfig(LantronixUtil.Devices.MATCHPORT_AR, null, false, 0L));
    }

    /**
     * Gets the requested sensor value
     * The sensor measurements are done by a separated microcontroller in the board, that's why this is not a simple query of the M6e
     * A ReaderException is thrown if message can't be sent, a response cant be received or the answer is invalid
     * @param sensorID 1,2,3 or 4, for each different sensor
     * @return Floating point value of requested sensor, as a fraction of the A/D full scale
     */
    public float cmdGetSensor(int sensorID) throws ReaderException {
        // Board-specific commands go to the on-board microcontroller, so compatibility mode
        // rejects them instead of sending an unknown opcode.
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        // The id is checked before anything is sent, so an unknown sensor fails without any
        // traffic.
        if(SENSOR_ID.fromInt(sensorID) == null)
            throw new ReaderException(MSG_ERRORCODE_INVALID_SENSOR_ID);

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GET_SENSOR);
        m.setu8(sensorID);
        send(m);

        // The 16-bit reply is scaled by 4096, not 65535. For example, raw 2048 gives 0.5 and raw
        // 4095 gives about 0.99976.
        return (float) (m.getu16() / Math.pow(2d, MSP430_AD_BITS));
    }

    /**
     * Sets the parameters for the internal buzzer ON phase
     * @param ton ON phase time
     * @param toff OFF phase time
     * @param total Total time
     */
    public void cmdSetBuzzer(int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_BUZZ);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        send(m);
    }

    /**
     * Sets the parameters for the external speaker
     * @param freq Frequency in Hz
     * @param volume Between 0 (silent) and 127
     * @param ton ON phase time
     * @param toff OFF phase time
     * @param total Total time
     */
    public void cmdSetSpeaker(int freq, int volume, int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_SPEAK);
        // The frequency is written as a single byte, so only its low 8 bits reach the board.
        m.setu8(freq);
        m.setu8(volume);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        send(m);
    }

    /**
     * Resets the M6e
     * @throws com.thingmagic.ReaderException
     */
    public void cmdResetM6e() throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_RESET_M6E);
        send(m);
    }

    /**
     * Resets the ADRD_M4_100 board
     * @throws ReaderException
     */
    public void cmdResetMSP() throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_RESET_MSP);
        // The fire-and-forget path is used here, so the caller does not wait for a reply from the
        // board that is resetting.
        sendAsynch(m, true);
    }

    /**
     * Gets 5 bytes response with ADRD info
     * @return
     * @throws com.thingmagic.ReaderException
     */
    public byte[] cmdGetInfo() throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_MSP_INFO);
        send(m);

        // Exactly five payload bytes are read from the reply; the reply must carry at least that
        // many.
        byte[] bb = new byte[5];
        m.getbytes(bb, 5);
        return bb;
    }

    /**
     * Sets the states of the GPO pins, via the MSP430
     * @param state Array of desired state objects
     * @throws com.thingmagic.ReaderException
     */
    public void gpoSetAsynch(Reader.GpioPin[] state) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        // The enable check comes after the compatibility check, so compatibility mode still throws
        // even when these operations are disabled.
        if(!adrdOpsEnabled) return;

        checkConnection();
        cmdSetGPIOMSPAsynch(state);
    }

    /**
     * Sets the requested GPIO pin, in asynchronous mode
     * @param gpio GPO pin
     * @param high true if should be set high, low otherwise
     * @throws com.thingmagic.ReaderException
     */
    public void cmdSetGPIOAsynch(int gpio, boolean high) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        if(!adrdOpsEnabled) return;

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_SET_USER_GPIO_OUTPUTS_ASYNCH);
        m.setu8(gpio);
        m.setu8(high?0x01:0x00);
        sendAsynch(m, true);
    }

    /**
     * Sets the parameters for the ADRD internal buzzer
     * @param ton ON time
     * @param toff OFF time
     * @param total total time
     */
    public void cmdSetBuzzerAsynch(int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        if(!adrdOpsEnabled) return;

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_BUZZ_ASYNC);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        sendAsynch(m, true);
    }

    /**
     * Set parameters for the external speaker
     * @param freq Frequency in Hz
     * @param volume between 0 and 127
     * @param ton ON time
     * @param toff OFF time
     * @param total total time
     */
    public void cmdSetSpeakerAsynch(int freq, int volume, int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        if(!adrdOpsEnabled) return;

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_SPEAK_ASYNCH);
        m.setu8(freq);
        m.setu8(volume);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        // Like cmdSetGPIOMSPAsynch, this one is sent without the semaphore.
        sendAsynch(m, false);
    }

    /**
     * Makes a keep alive to the light control system
     * @param line the timeout index
     * @param timer number of ms
     * @throws com.thingmagic.ReaderException
     */
    public void cmdGPOKeepAlive(int line, int timer) throws ReaderException {
        // This command does not check the enable flag, so it is sent even after
        // enableSpecificOps(false).
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_KEEPALIVE);
        m.setu8(line);
        m.setu16(timer);
        sendAsynch(m, true);
    }

    /**
     * Set a light control system GPO line to high for the time periods specified
     * in ms
     * @param line the 4 GPOs subsystem
     * @param ton number of ms to keep high
     * @param toff number of ms to keep low
     * @param total total ms perform
     * @throws com.thingmagic.ReaderException
     */
    public void cmdGPOOperation(int line, int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_OPERATION);
        m.setu8(line);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        send(m);
    }

    /**
     * This command sets a light control system line to high for the time periods specified
     * in ms. After the 'total' time, then the line goes low and no more commands can be set
     * until complete re-open operation.
     * (This command runs asynchronously)
     * @param line the 4 GPOs subsystem
     * @param ton number of ms to keep high
     * @param toff number of ms to keep low
     * @param total total ms perform
     * @throws com.thingmagic.ReaderException
     */
    public void cmdGPOOperationAsynch(int line, int ton, int toff, int total) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_OPERATION_ASYNCH);
        m.setu8(line);
        m.setu16(ton);
        m.setu16(toff);
        m.setu16(total);
        sendAsynch(m, true);
    }

    /**
     * Sets the states of the GPO pins, via the MSP430 (via the M6e in compatibility mode)
     * @param state Array of desired state objects
     * @throws com.thingmagic.ReaderException
     */
    @Override
    public void gpoSet(Reader.GpioPin[] state) throws ReaderException {
        // In compatibility mode GPO writes go through the M6e path. Otherwise they go to the
        // microcontroller without waiting for a reply.
        if(compatMode) {
            super.gpoSet(state);
            return;
        }

        checkConnection();
        cmdSetGPIOMSPAsynch(state);
    }

    /**
     * Sets the states of the GPO pins, via the M6e (is slower due that the transport layer is between the PC and the M6e)
     * @param state Array of desired state objects
     * @throws com.thingmagic.ReaderException
     */
    public void gpoSetM6e(Reader.GpioPin[] state) throws ReaderException {
        // This always uses the M6e path, whatever the mode.
        super.gpoSet(state);
    }

    /**
     * Gets the states of the GPIO pins, via the MSP430
     * @return Array of states of the GPIO pins.
     * Different from the M6E, pins with direction Output are ignored.
     * For example: pin 1 is Output and pin 2 is Input. GpiPin currentGpiPin = gpiGet()[0], currentGpiPin.id will be pin 2 and high will depend on the hardware state of Pin 2.
     */
    @Override
    public Reader.GpioPin[] gpiGet() throws ReaderException {
        // In compatibility mode the M6e result is returned, and it includes output pins. The
        // microcontroller path reports input pins only.
        if(compatMode)
            return super.gpiGet();

        checkConnection();
        return cmdGetGPIOMSP();
    }

    /**
     * Gets the states of GPIO pins from the M6e
     */
    public Reader.GpioPin[] gpiGetM6e() throws ReaderException {
        return super.gpiGet();
    }

    /**
     * gets the direction of the specified GPIO pin
     * @param pin: the GPIO pin to get the direction
     * @return out, true for OUTPUT, false for INPUT
     */
    @Override
    public boolean cmdGetGPIODirection(int pin) throws ReaderException {
        if(compatMode)
            return super.cmdGetGPIODirection(pin);

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_MSP430);
        m.setu8(pin);
        send(m);

        // The direction byte is taken at a fixed offset in the raw frame; a value of 0x01 means
        // output.
        return m.data[6]==0x01;
    }

    /**
     * gets the direction of the specified GPIO pin from M6e
     * @param pin: the GPIO pin to get the direction
     * @return out, true for OUTPUT, false for INPUT
     */
    public boolean cmdGetGPIODirectionM6e(int pin) throws ReaderException {
        return super.cmdGetGPIODirection(pin);
    }

    /**
     * sets the direction of the specified GPIO pin
     * @param pin: the GPIO pin to set the direction
     * @param out: true for OUTPUT, false for INPUT
     */
    @Override
    public void cmdSetGPIODirection(int pin, boolean out) throws ReaderException {
        // Outside compatibility mode this method sends nothing.
        if(compatMode) {
            super.cmdSetGPIODirection(pin, out);
            return;
        }
    }

    /**
     * sets the direction of the specified GPIO pin in M6e
     * @param pin: the GPIO pin to set the direction
     * @param out: true for OUTPUT, false for INPUT
     */
    public void cmdSetGPIODirectionM6e(int pin, boolean out) throws ReaderException {
        super.cmdSetGPIODirection(pin, out);
    }

    /**
     * Sets the requested GPO pin
     * @param gpio GPO pin
     * @param high true if should be set high, low otherwise
     * @throws com.thingmagic.ReaderException
     */
    private void cmdSetGPIOMSP(int gpio, boolean high) throws ReaderException {
        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_MSP430);
        m.setu8(gpio);
        m.setu8(high ? 0x01:0x00);
        send(m);
    }

    /**
     * This is the synchronous counterpart of cmdSetGPIOMSPAsynch, using the same pin list layout.
     */
    private void cmdSetGPIOMSP(Reader.GpioPin[] state) throws ReaderException {
        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_MULT_MSP430);

        //gets the specified values in pin on state
        populateGPOMultMessage(m, state);
        send(m);
    }

    /**
    * Sets the states of the GPO pins, via the MSP430, in asynchronous mode
    * @param state Array of desired state objects
    * @throws com.thingmagic.ReaderException
    */
    private void cmdSetGPIOMSPAsynch(Reader.GpioPin[] state) throws ReaderException {
        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_GPO_MULT_MSP430_ASYNCH);

        //gets the specified values in pin on state
        populateGPOMultMessage(m, state);
        sendAsynch(m, false);
    }

    /**
     * This always writes 16 bytes, as 8 pairs of pin id (1 to 8) and state. Pins missing from the
     * array are sent as 2 so the board leaves them unchanged. If an id appears twice, the first
     * entry wins; ids outside 1 to 8 are ignored.
     */
    private void populateGPOMultMessage(SerialReader.Message m, Reader.GpioPin[] state) {
        //for each of the 8 pins: pin number, then 1 (high), 0 (low) or 2 (not requested)
        for(int i = 0; i < 8;i++) {
            boolean found = false;
            boolean value = false;
            for(int j = 0; j < state.length; j++) {
                if(state[j].id == i + 1) {
                    value = state[j].high;
                    found = true;
                    break;
                }
            }
            if(found) {
                m.setu8(i + 1);
                m.setu8(value ? 0x01 : 0x00);
            }
            else {
                m.setu8(i + 1);
                m.setu8(0x02);
            }
        }
    }

    /**
     * Gets the states of the GPIO pins, via the MSP430. Uses synchronous protocol version.
     * @return Array of states of the GPIO pins.
     */
    private Reader.GpioPin[] cmdGetGPIOMSP() throws ReaderException {
        SerialReader.Message m = new SerialReader.Message();
        List<Reader.GpioPin> gpioStatus = new ArrayList<Reader.GpioPin>();
        m.setu8(MSG_OPCODE_GPI_MSP430);
        // The single argument byte is always 1.
        m.setu8(1);
        send(m);

        //skip the first element of the response
        m.readIndex++;
        // The loop assumes the remaining payload is a whole number of 3-byte records.
        while (m.readIndex < m.writeIndex) {
            int id = m.getu8();
            boolean dir = (1 == m.getu8());
            boolean value = (1 == m.getu8());
            //only input pins are reported
            if(!dir)
                gpioStatus.add(new Reader.GpioPin(id, value, dir));
        }
        return gpioStatus.toArray(new Reader.GpioPin[0]);
    }

    /**
     * Enables fast multiplexer mode
     * @param mux1Bits the multiplexer 1 state to be set
     * @param mux2Bits the multiplexer 2 state to be set
     * @throws com.thingmagic.ReaderException
     */
    public void cmdSetFastMuxModeOn(int mux1Bits, int mux2Bits) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_FASTMUX_ON);
        m.setu8(mux1Bits);
        m.setu8(mux2Bits);
        send(m);
    }

    /**
     * Disables fast multiplexer mode
     * @throws com.thingmagic.ReaderException
     */
    public void cmdSetFastMuxModeOff() throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_FASTMUX_OFF);
        send(m);
    }

    /**
     * Sets board baudrate.
     * @throws com.thingmagic.ReaderException
     */
    public void cmdSetMSPBaudrate(int baudrate) throws ReaderException {
        if(compatMode)
            throw new ReaderException("COMPATIBILITY MODE: NOT_IMPLEMENTED");

        SerialReader.Message m = new SerialReader.Message();
        m.setu8(MSG_OPCODE_MSP_BAUDRATE);
        // The baudrate goes out as a 32-bit value and is sent without waiting for a reply.
        m.setu32(baudrate);
        sendAsynch(m, true);
    }

    //Async stuff

    protected void sendAsynch(SerialReader.Message m, boolean useSemaphore) throws ReaderException {
        // Passes the inherited asynchCommandDelay, which sendAsynch(Message, int, boolean) does not use.
        sendAsynch(m, asynchCommandDelay, useSemaphore);
    }

    /**
     * This toggles only the commands that check adrdOpsEnabled; see the field comment.
     */
    public void enableSpecificOps(boolean b) {
        adrdOpsEnabled = b;
    }
}
