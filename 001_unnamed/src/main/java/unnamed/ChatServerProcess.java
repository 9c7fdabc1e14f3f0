package unnamed;

final class ChatServerProcess implements Runnable {

	private ChatServer server;
	private final String command;
	private final int restartOnExit;

	/**
	 * Instantiates a new chat server process.
	 *
	 * @param server the server to restart after the process exits
	 * @param command the command line to run
	 * @param restartOnExit 1 to restart the server after the process exits
	 */
	ChatServerProcess(ChatServer server, String command, int restartOnExit) {
		this.server = server;
		this.command = command;
		this.restartOnExit = restartOnExit;
	}

	/**
	 * Run.
	 * This is the "run" method of the corresponding Thread.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			Process process = Runtime.getRuntime().exec(command);
			// Error and output streams are drained on their own threads so the child cannot stall
			// on a full pipe.
			StreamGobbler s1 = new StreamGobbler(process.getErrorStream(),"ERROR");
			s1.start();
			StreamGobbler s2 = new StreamGobbler(process.getInputStream(),"STDOUT");
			s2.start();			

			process.waitFor();
			process.destroy();

			// Waits 10 seconds (10*1000 ms) after exit; the log line is written even when no
			// restart follows.
			Thread.sleep(10*1000);
			EventBus.getInstance().post(new LogEvent(new LogCategory(ChatServer.log), "Restarting flash chat server sub process", 2));

			// Only the value 1 restarts; any other value ends the thread.
			if (restartOnExit == 1) {
				server.startFlashMediaServer();
			}

		} catch (Exception e) {
			EventBus.getInstance().post(new LogEvent(new LogCategory(ChatServer.log), "Starting flash chat server sub process error:"+e, 2));
			return;
		}
	}
}
