/*
 * Callback that receives each forwarded IO event together with the reader that relayed it.
 */
package com.welmevio.adrd_150;

import com.welmevio.os.io.IOEvent;
import com.thingmagic.Reader;

public interface ReaderIOListener {

	public void onIOEvent(Reader reader, IOEvent event);

}
