package unnamed;

public final class DefaultServer extends ToggleState {}
