/*
 * Writes a message to a MINA session and, when asked, closes the session after the write is
 * queued.
 */
package unnamed;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IoSession;

public final class SessionWriter extends IoSessionConnection {

	public SessionWriter(IoSession session) {
		super(session);
	}

	private WriteFuture writeMessage(Object message, boolean close) {
		WriteFuture result = getSession().write(message);
		if (close) {
		  try {
		    // A connected session closes with close(false), which lets queued writes flush first.
		    // Otherwise, or if the check throws, close(true) closes the session at once.
		    if (getSession().isConnected()) {
		      getSession().close(false);
		    } else {
		      getSession().close(true);
		    }
		  } catch (Exception someException) {
		    getSession().close(true);
		  }
		}
		return result;
	}

	@Override
	public final Object write(Object message, boolean close) {
		return writeMessage(message, close);
	}
}
