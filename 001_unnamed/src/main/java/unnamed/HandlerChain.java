package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Chain of responsibility for client requests.
 */
public final class HandlerChain {
    private ArrayList<BaseHandler> handlers = new ArrayList<BaseHandler>();
    private ServiceNotFoundHandler defaultHandler = null;
    private ErrorLogger errorHandler = null;

    public HandlerChain() {
        this(new ServiceNotFoundHandler(), new ErrorLogger());
    }

    /**
     * Create a client handler chain.
     *
     * @param defaultHandler Default handler.
     * @param errorHandler Error handler.
     */
    private HandlerChain(ServiceNotFoundHandler defaultHandler,
            ErrorLogger errorHandler) {
        this.defaultHandler = defaultHandler;
        this.errorHandler = errorHandler;
    }

    /**
     * Add a handler to client handler chain.
     *
     * @param handler The handler instance.
     */
    public final void add(BaseHandler handler) {
        handlers.add(handler);
    }

    /**
     * Handle the command.
     *
     * @param connection Connection calling the command.
     * @param input The client request for the command.
     */
    public final void handle(Connection2 connection, Object input) {
        boolean retval = false;

        try {
            for (Iterator iterator = handlers.iterator();
                    iterator.hasNext() && !(retval = ((BaseHandler) iterator.next()).handle(connection, input));) {
            }

            if (retval) {
                return;
            }

            defaultHandler.handle(connection, input);
        } catch (Exception e) {
            errorHandler.logError(connection, input, e);
        }
    }
}
