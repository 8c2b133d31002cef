/*
 * Declares how callers drive a reader device over an IndyTransport: reading and writing OEM and
 * firmware registers, running commands with or without a synchronous answer, starting and
 * cancelling RF activity, and querying firmware version, platform info and serial. Observers come
 * in two kinds. Packet listeners receive decoded IndyPackets and IndyExceptions, while transport
 * listeners see raw byte arrays.
 */
package com.welmevio.impinj.indy;

import com.welmevio.impinj.indy.pck.IndyPacket;
import com.welmevio.spec.device.DeviceSpec;

import java.util.List;

public interface IndyPlatform {
    void initialize() throws IndyException;

    void setTransport(IndyTransport transport);

    int readOEMRegister(int address) throws IndyException;
    void writeOEMRegister(int address, int value) throws IndyException;

    int readFWRegister(int address) throws IndyException;
    void writeFWRegister(int address, int value) throws IndyException;

    void executeCommand(int messageCode) throws IndyException;

    /**
     * The synchronous forms return an int result; one form also takes a list of IndyPacket for the
     * answer messages.
     */
    int executeCommandSynch(int messageCode, List<IndyPacket> answerMessages) throws IndyException;
    int executeCommandSynch(int messageCode) throws IndyException;

    DeviceSpec.FirmwareVersion getFirmwareVersion() throws IndyException;
    IndyPlatformInfo getInfo() throws IndyException;
    byte[] getSerial() throws IndyException;

    void startRF() throws IndyException;
    void cancelRF(boolean wait) throws IndyException;
    void waitActiveCommand(long timeout) throws IndyException;

    void destroy() throws IndyException;

    void registerListener(IndyPlatform.IndyPacketListener listener);
    void removeListener(IndyPlatform.IndyPacketListener listener);

    void registerTransportListener(IndyPlatform.IndyTransportListener listener);
    void removeTransportListener(IndyPlatform.IndyTransportListener listener);


    /**
     * The transmit flag tells a listener which direction the raw bytes travelled.
     */
    public static interface IndyTransportListener {
        public void notify(byte[] data, boolean transmit);
    }

    public static interface IndyPacketListener {
        public void notify(IndyPacket packet);
        public void notifyError(IndyException error);
    }


}
