/*
 * Exception for serial-link communication failures, passing an integer error code plus optional
 * message and cause to IndyException.
 */
package com.welmevio.impinj.indy;

public class IndyCommException extends IndyException {

    public IndyCommException(int code, String msg, Throwable cause) {
	super(cause, code, msg);
    }

    public IndyCommException(int code, String msg) {
	super(code, msg);
    }

    public IndyCommException(int code) {
	super(code);
    }
}
