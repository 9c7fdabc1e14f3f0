/*
 * Base for request tasks: it keeps the chat group and client session given at construction, plus a
 * response that can be set later, and execute only delegates to the subclass's process.
 */
package unnamed;

abstract class AbstractRequestTask implements RequestTask {
	protected final ChatGroup context;
	private ClientSession client;
	private Message2 response;

	public AbstractRequestTask(ChatGroup context, ClientSession client) {
		this.context = context;
		this.client = client;
	}

	public void setResponse(Message2 response) {
		this.response = response;
	}

	public Message2 getResponse() {
		return this.response;
	}

	public ClientSession getClient() {
		return this.client;
	}

	public void execute() {
		process();
	}

	public abstract void process();
}
