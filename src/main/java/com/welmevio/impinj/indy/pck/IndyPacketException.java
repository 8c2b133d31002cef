/*
 * Exception for packet errors, carrying an IndyConstants error code with an optional message and
 * cause, all passed straight to IndyException.
 */
package com.welmevio.impinj.indy.pck;

import com.welmevio.impinj.indy.IndyException;

public class IndyPacketException extends IndyException {

	public IndyPacketException( Throwable cause, int ecode, String msg ) {
		super( cause, ecode, msg);
	}
	public IndyPacketException( int ecode, String msg ) {
		super( ecode, msg);
	}
	public IndyPacketException( int ecode ) {
		super( ecode );
	}


}
