/*
 * Handles events on outbound MINA connections, each of which carries one pending request task
 * under the callback attribute. A received reply is first reported to MinaConnector as a success
 * and then completes the task. Errors, idle timeouts and closes complete the task without a reply.
 * Each of these four events closes the connection, while created, opened and sent events are only
 * logged.
 */
package unnamed;

/**
 * 上行链接 Listener
 */

final class ConnectionEventListener extends AbstractHandler {
	
	// Each event that ends the request takes the callback off the connection (write(key) removes
	// an attribute), so a close after the reply does not run it a second time.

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
		// Logging is skipped when SystemInfo.defaultLevel is 3, so the message string is never
		// built in that case.
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Message received [ip:").append(connection.getRemoteSocketAddress()).append("] -- ").append(object).toString(),
				3
			));
		}
		Message2 message = (Message2)object;
		// The task is taken off the connection before it is used, so the same task is not
		// completed again by a later event.
		AbstractRequestTask task = (AbstractRequestTask)connection.removeAttribute("callback");
		// Success is reported first, then complete is called, which is the same call the error,
		// idle and close paths make on their own.
		MinaConnector.notifySuccess(task, message);
		MinaConnector.complete(task);
		connection.close();
	}

	/**
	 * 异常处理
	 */
	@Override
	public final void handleError(Connection2 connection, Throwable throwable) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection exception caught [").append(connection.getRemoteSocketAddress()).append("] -- ").append(throwable).toString(),
				3
			));
		}
		// An error leaves the task without any reply: only complete is called.
		AbstractRequestTask task = (AbstractRequestTask)connection.removeAttribute("callback");
		MinaConnector.complete(task);
		connection.close();
	}

	/**
	 * 发送消息
	 */
	@Override
	public final void onSent(Connection2 connection, Object object) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Message sent [ip:").append(connection.getRemoteSocketAddress()).append("] -- ").append(object).toString(),
				3
			));
		}
	}

	@Override
	public final void onClosed(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection closed [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
		// A close before any reply completes the task with no result.
		AbstractRequestTask task = (AbstractRequestTask)connection.removeAttribute("callback");
		MinaConnector.complete(task);
		connection.close();
	}

	/**
	 * 链接创建
	 */
	@Override
	public final void onSessionCreated(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection created [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
	}

	@Override
	public final void onIdle(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection idle [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
		AbstractRequestTask task = (AbstractRequestTask)connection.removeAttribute("callback");
		// An idle connection ends its request the same way as an error and is then closed.
		MinaConnector.complete(task);
		connection.close();
	}

	@Override
	public final void onOpened(Connection2 connection) {
		if(SystemInfo.defaultLevel != 3) {
			LoggerExecutor.getInstance().execute(new DelayedLogTask(
				new LogSource(MinaConnector.logger), 
				new StringBuilder("Connection opened [").append(connection.getRemoteSocketAddress()).append("]").toString(),
				3
			));
		}
	}

}
