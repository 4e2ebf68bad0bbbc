// Stand-in for the Fabric API: HUD elements, drawn in the order they were added.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class HudElementRegistry {
    private HudElementRegistry() {
    }

    /**
     * The id is ignored in this stub; Fabric keeps elements by their id.
     */
    public static void addLast(class_2960 id, HudElement element) {
        class_310.method_1551().hudElements.add(element);
    }
}
