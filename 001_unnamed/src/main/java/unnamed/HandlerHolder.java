/*
 * Base for name mappers that carry one room handler, fixed at construction and exposed read-only.
 */
package unnamed;

abstract class HandlerHolder extends NodeNameMapper {
    private final RoomHandlerBase handler;

    public HandlerHolder(RoomHandlerBase handler) {
        this.handler = handler;
    }

    public RoomHandlerBase getHandler() {
        return handler;
    }
}
