/*
 * Exception for failed reader operations, carrying the shared error code plus an optional second
 * code from the device.
 */
package com.welmevio.impinj.indy;

public class IndyOperationException extends IndyException {
    /**
     * Stays 0 unless the (int, int) constructor sets it.
     */
    private int indyCode;

    public IndyOperationException(int code, String msg, Throwable cause) {
	super(cause, code, msg);
    }

    public IndyOperationException(int code, String msg) {
	super(code, msg);
    }

    public IndyOperationException(int code, int indyCode) {
	super(code);
	this.indyCode = indyCode;
    }

    public IndyOperationException(int code) {
	super(code);
    }

    public int getIndyCode() {
	return indyCode;
    }
}
