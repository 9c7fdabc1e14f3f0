package unnamed;

public final class VoiceNotAllowedException extends Exception {
}
