// Stand-in for the Fabric API: a HUD element, drawn by the host on every frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.class_332;

public interface HudElement {
    void render(class_332 context, int tickCounter);
}
