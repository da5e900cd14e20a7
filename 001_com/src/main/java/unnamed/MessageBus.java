package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessageSender that delivers each message through the TaskScheduler.
 */
public class MessageBus implements MessageSender {
    private final TaskScheduler scheduler;
    private final Map<String, List<Receiver>> receivers = new HashMap<String, List<Receiver>>();

    public MessageBus(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public synchronized void addReceiver(String name, Receiver receiver) {
        List<Receiver> list = receivers.get(name);
        if (list == null) {
            list = new ArrayList<Receiver>();
            receivers.put(name, list);
        }
        list.add(receiver);
    }

    @Override
    public synchronized void send(final String name, final Object data) {
        List<Receiver> list = receivers.get(name);
        if (list == null) {
            return;
        }
        for (final Receiver receiver : list) {
            scheduler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.onMessage(name, data);
                }
            });
        }
    }
}
