/*
 * Base checked exception for the reader code. It keeps an integer error code beside the standard
 * message and cause, and the subclasses pass their code straight through these constructors.
 */
package com.welmevio.impinj.indy;

public class IndyException extends Exception {
    private int code;

    public IndyException(Throwable cause, int code, String msg) {
	super(msg, cause);
    this.code = code;
    }

    public IndyException(int code, String msg) {
	super(msg);
    this.code = code;
    }

    public IndyException(int code) {
	this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getHexCode() {
        return IndyUtil.printErrorInHex(code);
    }
}
