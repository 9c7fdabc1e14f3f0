/*
 * Completes an asynchronous social API call by answering the original request. The reply is a
 * clone of the request with a status child holding the HTTP code and, when non-empty, a body
 * child. r is 0 only when no exception arrived and the response is absent or HTTP 200. Failures
 * are logged with the handler and group names, and the reply is sent to the session either way.
 */
package unnamed;

import java.net.HttpURLConnection;

import org.scribe.model.Response;

public final class SocialApiCallback extends AbstractSessionHandler implements AsyncOutcomeCallback {

	private final Message2 request;

	public SocialApiCallback(Message2 req, ClientSession session, SocialAccount acc) {
		super(session, acc);
		this.request = req;
	}

	@Override
	public final void execute(Response response, Exception exception) {
		SocialApiCallback callback = this;
		Message2 resultMessage = callback.request.clone();

		int success = 1; 
		
 	  try {
	 
 	    if (exception != null) {
 	      // Rethrowing sends a transport failure into the same catch as a non-200 status.
 	      throw exception;
 	    }
   			
 	    if (response != null) {
      	Message2 statusElement = new Message2("status");
      	statusElement.setType(String.valueOf(response.getCode()));
      	resultMessage.addChild(statusElement);
      	if (response.getBody() != null && response.getBody().length() > 0) {
      		Message2 bodyElement = new Message2("body");
      		bodyElement.setType(response.getBody());
      		resultMessage.addChild(bodyElement);
      	}	
      }

   		// Status and body are attached before this check, so a 404 reply still carries its code
   		// and body, with r set to 1.
   		if (response != null && response.getCode() != HttpURLConnection.HTTP_OK) {
   			throw new Exception(SocialConnectHelper.describeResponse(response));
   		}			
   				
   		success = 0;
			
   	} catch (Exception e) {
		  LoggerExecutor.getInstance().execute(new DelayedLogTask(new LogSource(log), getHandler().getName() + " social api callback error: " + e + " -- " + getSession().getServer().getGroupName(), 2));
    }
	
 	
 	  resultMessage.putField("r", String.valueOf(success));	
 	  getSession().sendMessage(resultMessage);
	}
}
