package unnamed;

/**
 * Sends a named message with its data to the receivers of that name.
 */
public interface MessageSender {
}
