package unnamed;

/**
 * A callback for one request sent to another server (MinaConnector): it receives the answer, if
 * any, and then runs.
 */
public interface RequestTask {

	void setResponse(Message2 response);

	Message2 getResponse();

	void execute();
}
