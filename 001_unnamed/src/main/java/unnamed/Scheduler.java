package unnamed;

/**
 * The event chat switch of a group (server.xml Modules/event-chat): while it is on, the rooms open
 * and close by their schedules (ChatTimeChecker).
 */
public final class Scheduler extends ToggleState {
}
