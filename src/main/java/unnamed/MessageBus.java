package unnamed;

/**
 * MessageSender over the TaskScheduler; ServiceProvider builds it, the components look it up.
 */
public class MessageBus implements MessageSender {

    public MessageBus(TaskScheduler scheduler) {
    }
}
