// Stand-in for Udesk's UdeskMessageManager (customer-service chat SDK, not served): holds the new-message binding.
package cn.udesk.messagemanager;

public class UdeskMessageManager {
    private static final UdeskMessageManager INSTANCE = new UdeskMessageManager();
    public final Event event_OnNewMsgNotice = new Event();

    public static UdeskMessageManager getInstance() { return INSTANCE; }

    public static class Event {
        Object target;
        String method;

        public void bind(Object target, String method) { this.target = target; this.method = method; }
    }
}
