package unnamed;

public interface ExtendedMessageHandler extends MessageHandler2
{
}
