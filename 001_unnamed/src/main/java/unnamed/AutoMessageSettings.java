/*
 * Keeps a room's rotating automatic messages: load reads them from a settings node, next hands out
 * the enabled ones in turn, and toConfig writes all of them back with the same field keys. Enabled
 * entries are also added to a second list during load, and enabledCount is recomputed from that
 * list at the end of each load. lastSentTime is only stored here, for callers to set and read.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AutoMessageSettings
{

	private int intervalSeconds;
	private int currentIndex;
	private boolean enabled;
	private CopyOnWriteArrayList messages;
	private CopyOnWriteArrayList enabledMessages;
	private int enabledCount;

	private long lastSentTime;
	
	public AutoMessageSettings( ChatRoom _r )
	{
		// Defaults hold until load runs: a 300-second interval, disabled, and no messages.
		intervalSeconds = 300;
		currentIndex = 0;
		enabled = false;
		messages = new CopyOnWriteArrayList();
		enabledMessages = new CopyOnWriteArrayList();
		enabledCount = 0;
		lastSentTime = 0;
	}

	public final void load( final Message2 _root )
	{
		enabled = ( _root.getField("en").getType().equalsIgnoreCase("1") );
		// A non-numeric in or s field throws NumberFormatException out of load, leaving the
		// messages read so far in the lists.
		intervalSeconds = Integer.parseInt(_root.getField("in").getType());
		Message2 _msg = null;
		for( Iterator<Message2> iterator = _root.getChildren().iterator(); iterator.hasNext(); )
		{
		 	_msg = iterator.next();
			boolean _bold = _msg.getField("b").getType().equals("1");
			boolean _italic = _msg.getField("i").getType().equals("1");
			boolean _underline = _msg.getField("u").getType().equals("1");
			int _interval = Integer.parseInt(_msg.getField("s").getType());
			String _text = _msg.getField("c").getType();
			boolean _enabled = _msg.getField("en").getType().equals("1");
			String _printable = _msg.getType();
			AutoMessage _autoMsg = new AutoMessage(_bold, _underline, _italic,
					_text, _interval, _printable, _enabled);
			messages.add(_autoMsg);
			if( _autoMsg.isEnabled() )
			{
				enabledMessages.add(_autoMsg);
			}
		}
		enabledCount = enabledMessages.size();
	}

	/**
	 * Round robin over the enabled list: with three enabled messages, successive calls return
	 * indexes 0, 1, 2, then 0 again. Returns null when none are enabled or the lookup throws.
	 */
	public final AutoMessage next( )
	{
		AutoMessage _autoMsg = null;
		if( enabledCount > 0 )
		{
			try
			{
				_autoMsg = (AutoMessage)enabledMessages.get(currentIndex);
				currentIndex += 1;
				if( currentIndex >= enabledCount )
				{
					currentIndex = 0;
				}
			}
			catch( Exception e )
			{
				_autoMsg = null;
			}
		}
		return _autoMsg;
	}

	public final boolean isEnabled( ) 
	{
		return enabled;
	}

	public final int getIntervalSeconds( )
	{
		return intervalSeconds;
	}

	public final Message2 toConfig( ) 
	{
		Message2 _root = new Message2("rm");
		_root.putField("en", enabled ? "1" : "0");
		_root.putField("in", String.valueOf(intervalSeconds));
		Message2 _msg = null;
		AutoMessage _m = null;
		// Disabled messages are written too, with en set to 0, so a later load rebuilds both lists
		// from this node.
		Iterator it = messages.iterator();
		while( it.hasNext() )
		{
			_m = (AutoMessage)it.next();
			_msg = new Message2("rtm");
			_msg.putField("b", _m.isBold() ? "1" : "0");
			_msg.putField("i", _m.isItalic() ? "1" : "0");
			_msg.putField("u", _m.isUnderline() ? "1" : "0");
			_msg.putField("c", _m.getText());
			_msg.putField("s", String.valueOf(_m.getInterval()) );
			_msg.putField("en", _m.isEnabled() ? "1" : "0");
			_msg.setType(_m.getBody());
			_root.addChild(_msg);
		}
		return _root;
	}

	public final long getLastSentTime( )
	{
		return lastSentTime;
	}

	public final void setLastSentTime( long g )
	{
		lastSentTime = g;
	}

}
