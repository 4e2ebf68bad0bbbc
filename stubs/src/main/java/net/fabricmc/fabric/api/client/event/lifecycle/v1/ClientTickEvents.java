// Stand-in for the Fabric API: listeners the host calls at the end of each client tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.minecraft.class_310;

public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(class_310 client);
    }

    public static final class Event {
        public void register(EndTick listener) {
            class_310.method_1551().tickListeners.add(listener);
        }
    }
}
