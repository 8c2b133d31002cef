/*
 * Exception for protocol-level errors in the reader exchange, carrying an integer error code with
 * optional message and cause.
 */
package com.welmevio.impinj.indy;

public class IndyProtocolException 
	extends IndyException
{

	public IndyProtocolException(int code, String msg, Throwable cause) {
		super(cause, code, msg);
	}

	public IndyProtocolException(int code, String msg) {
		super(code, msg);
	}

	public IndyProtocolException(int code) {
		super(code);
	}

}
