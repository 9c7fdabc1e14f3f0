/*
 * Prebuilds reply messages of type d whose m field carries a code, and sends messages to
 * connections. The templates are created once in the static block, and the same instances are
 * reused on every send, so a change to one affects every later send. Sending first updates the
 * session bookkeeping for the connection, then writes or closes; broadcastMessage repeats this for
 * each player of a user session.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class MessageTypes
{
	private static Message2 msgType1;
	public static Message2 msgType2;
	public static Message2 msgType3;
	public static Message2 msgType4;
	public static Message2 msgType5;
	public static Message2 msgType6;
	public static Message2 msgType7;
	public static Message2 msgType10;
	public static Message2 msgType11;
	public static Message2 msgType12;
	public static Message2 msgType13;
	public static Message2 msgType14;
	
	public static Message2 msgType15;
	public static Message2 msgType16;
	public static Message2 msgType17;
	
	public static Message2 msgType4Tp1;
	public static Message2 msgType18;
	public static Message2 msgType19;
	
	static{
		// Each template is a d message with m set to the decimal text of its code; for example
		// msgType12 carries m="12".
		msgType1 = new Message2("d");
		msgType1.putField("m", String.valueOf(1));
		msgType2 = new Message2("d");
		msgType2.putField("m", String.valueOf(2));
		msgType3 = new Message2("d");
		msgType3.putField("m", String.valueOf(3));
		msgType4 = new Message2("d");
		msgType4.putField("m", String.valueOf(4));
		msgType5 = new Message2("d");
		msgType5.putField("m", String.valueOf(5));
		msgType6 = new Message2("d");
		msgType6.putField("m", String.valueOf(6));
		msgType7 = new Message2("d");
		msgType7.putField("m", String.valueOf(7));
		msgType10 = new Message2("d");
		msgType10.putField("m", String.valueOf(10));
		msgType11 = new Message2("d");
		msgType11.putField("m", String.valueOf(11));
		msgType12 = new Message2("d");
		msgType12.putField("m", String.valueOf(12));
		msgType13 = new Message2("d");
		msgType13.putField("m", String.valueOf(13));
		msgType14 = new Message2("d");
		msgType14.putField("m", String.valueOf(14));
		msgType15 = new Message2("d");
		msgType15.putField("m", String.valueOf(15));
		msgType16 = new Message2("d");
		msgType16.putField("m", String.valueOf(16));
		msgType17 = new Message2("d");
		msgType17.putField("m", String.valueOf(17));
		// Same m code as msgType4 plus a tp field of 1, built as a separate instance so msgType4
		// has no tp field.
		msgType4Tp1 = new Message2("d");
		msgType4Tp1.putField("m", String.valueOf(4));
		msgType4Tp1.putField("tp", String.valueOf(1));
		msgType18 = new Message2("d");
		msgType18.putField("m", String.valueOf(18));
		msgType19 = new Message2("d");
		msgType19.putField("m", String.valueOf(19));
	}
	
	/**
	 * When the connection has a session key, it updates that session entry with _type; if no entry
	 * exists, the handlers for its session id are closed. A null message only closes the connection. Any
	 * exception still ends in a close.
	 */
	private static void sendMessage( final Connection2 _u , final int _type , final Message2 _msg )
	{
		try
		{
			if( _u.getSessionKey() != null )
			{
				ClientSession _entry;
				if( ( _entry = ServerBootstrap2.getTaskPool().find(_u.getSessionKey()) ) != null )
				{
					_entry.setPosition(0, _type);
				}
				else
				{
					ChatRoomSession _handler;
					if( ( _handler = ServerBootstrap2.getMessageBundle().get(_u.getSessionId()) ) != null )
					{
						_handler.closeAll();
					}
				}
			}
			if( _msg != null )
			{
				_u.write(_msg, true);
			}
			else
			{
				_u.close();
			}
		}
		catch( Exception u )
		{
			_u.close();
		}
	}

	/**
	 * Passes 2 as the type, so a session entry found for the connection gets position 0 set to 2.
	 */
	public static void sendMessage( final Connection2 _u , final Message2 _msg )
	{
		sendMessage(_u, 2, _msg);
	}

	public static void broadcastMessage( final UserSession _player , final Message2 g )
	{
		ChatSession[] _players;
		// The player array is fetched once and its length cached in i; each player's connection
		// receives the same message instance. A failure on one connection closes only that
		// connection, because the private sendMessage catches it.
		for( int i = ( _players = _player.getPlayers() ).length , j = 0 ; j < i ; j++ )
		{
			ChatSession p = _players[j];
			sendMessage(p.getConnection(), g);
		}
	}

}
