package unnamed;

/**
 * Sends a named message with its data to the receivers of that name.
 */
public interface MessageSender {

    interface Receiver {
        void onMessage(String name, Object data);
    }

    void send(String name, Object data);

    void addReceiver(String name, Receiver receiver);
}
