package unnamed;

/**
 * 上行链接 Listener
 */

final class ConnectionEventListener extends AbstractHandler {
	
	/**
	 * MINA链接器
	 */
	private MinaConnector connector;
	
	/**
	 * 构造函数
	 * @param connect
	 */
	ConnectionEventListener(MinaConnector connect) {
		connector = connect;
	}
	
	/**
	 * 接收消息
	 */
	@Override
	public final void handle(Connection2 connection, Object object) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Message received [ip:").append(connection.getRemoteSocketAddress()).append("] -- ").append(object).toString(),
				3
			));
		}
		Message2 message = (Message2)object;
		AbstractRequestTask task = (AbstractRequestTask)connection.getAttribute("callback");
		MinaConnector.notifySuccess(task, message);
		MinaConnector.notifyFailure(task);
		connection.flush();
	}

	/**
	 * 异常处理
	 */
	@Override
	public final void exceptionCaught(Connection2 connection, Throwable throwable) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(throwable).toString(),
				3
			));
		}
		AbstractRequestTask task = (AbstractRequestTask)connection.getAttribute("callback");
		MinaConnector.notifyFailure(task);
		connection.flush();
	}

	/**
	 * 发送消息
	 */
	@Override
	public final void messageSent(Connection2 connection, Object object) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Message sent [ip:").append(connection.getRemoteSocketAddress()).append("] -- ").append(object).toString(),
				3
			));
		}
	}

	@Override
	public final void connectionClosed(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection closed [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
		AbstractRequestTask task = (AbstractRequestTask)connection.getAttribute("callback");
		MinaConnector.notifyFailure(task);
		connection.flush();
	}

	/**
	 * 链接创建
	 */
	@Override
	public final void connectionCreated(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection created [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
	}

	@Override
	public final void connectionIdle(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection idle [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
		AbstractRequestTask task = (AbstractRequestTask)connection.getAttribute("callback");
		MinaConnector.notifyFailure(task);
		connection.flush();
	}

	@Override
	public final void connectionOpened(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection opened [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
	}

}
