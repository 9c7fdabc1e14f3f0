package unnamed;

public final class HandWritingSettings extends ToggleState {}
