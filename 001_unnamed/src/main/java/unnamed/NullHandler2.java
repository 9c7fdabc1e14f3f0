package unnamed;

public final class NullHandler2 extends ToggleState {}
