/*
 * Singleton handler that acts only while the edition checker's room state is paused. It reads
 * field r from the sender's message and applies one of four actions to that state or to
 * ServerBootstrap2.oneDayMillis.
 */
package unnamed;

import com.alsara.jchat.ServerBootstrap2;

public final class RoomCommandHandler2 extends AbstractRequestHandler
{

	private static final RoomCommandHandler2 INSTANCE = new RoomCommandHandler2();

	public static RoomCommandHandler2 getInstance( )
	{
		return INSTANCE;
	}

	private RoomCommandHandler2( )
	{

	}

	@Override
	public final void handle( final Connection2 github, final Object g )
	{
		if( ServerBootstrap2.getEditionChecker().getRoomState().isPaused() )
		{
			Message2 msg = ( Message2 ) g;
			ChatSession _player = null;
			if( ( _player = resolveUser(github, g) ) == null )
			{
				return;
			}
			// Values outside -1 to 2, or text that fails to parse, fall back to 1; for example,
			// r="7" takes the refresh branch.
			int value = 0;
			try
			{
				value = Integer.parseInt(msg.getField("r").getType());
				if( value < -1 || value > 2 )
				{
					throw new Exception();
				}
			}
			catch( Exception e )
			{
				value = 1;
			}
			if( value == 0 )
			{
				ServerBootstrap2.getEditionChecker().getRoomState().setPaused(false);
				return;
			}
			if( value == 2 )
			{
				ServerBootstrap2.getEditionChecker().getRoomState().setState(-4);
				return;
			}
			if( value == 1 )
			{
				ServerBootstrap2.getEditionChecker().refresh();
				ServerBootstrap2.getEditionChecker().getRoomState().setState(-1);
				return;
			}
			if( value == -1 )
			{
				// Adds 86,400,000 ms, one day.
				ServerBootstrap2.oneDayMillis += (24 * 3600000);
				return;
			}
		}
	}

}
