package de.selrenia.minecraftcompanion.example;

import java.io.File;
import java.util.Map;

import net.fabricmc.loader.EntrypointLoader;
import net.minecraft.class_1282;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

/**
 * Does the host's part: starts the stand-in client in the working directory, loads the three
 * mods, and plays one scene in a singleplayer world, printing what each frame drew.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        class_310 client = new class_310(new File("."));
        System.out.println("Geladene Mods: " + EntrypointLoader.loadClientMods());

        // Registered after the mods are loaded, and looked up later by its id.
        class_2248 log = class_7923.field_41175.register(class_2960.method_60655("minecraft", "oak_log"), new class_2248(2.0F, 0, false, 0));
        class_2769<String> axis = new class_2769<>("axis");
        class_2338 target = new class_2338(10, 64, -3);
        client.singleplayer = true;
        client.field_1687 = new class_638(class_2960.method_60655("minecraft", "overworld"));
        client.field_1687.setBlockState(target, new class_2680(log, Map.of(axis, "y")));
        client.field_1765 = new class_3965(target);

        class_746 player = new class_746();
        player.x = 9.5;
        player.y = 64.0;
        player.z = -1.5;
        player.field_7520 = 12;
        // Without a block list the pickaxe mines nothing, so on the log it has speed 1. The axe
        // lists the log and reaches 6.
        player.inventory.setStack(0, item("diamond_pickaxe", "Diamantspitzhacke", 8.0F, 1561, 3));
        player.inventory.setStack(1, item("iron_axe", "Eisenaxt", 6.0F, 250, 2, log));
        player.inventory.setStack(2, item("torch", "Fackel", 1.0F, 0, 0));
        client.field_1724 = player;

        play(client, 3, "In der Welt");

        // Health 0 makes method_29504 true, because the stub counts health <= 0 as dead.
        player.health = 0.0F;
        player.damageTracker.deathMessage = class_2561.method_30163("Steve was slain by Zombie");
        player.recentDamageSource = new class_1282("mob");
        play(client, 2, "Nach dem Tod");

        // The press lands between frames, so the next tick sees it.
        client.press(GLFW.GLFW_KEY_L);
        play(client, 1, "Todesarchiv (L)");
    }

    /**
     * Registers every item under minecraft:path so the mods can find its id. Blocks passed as
     * mined make it a tool for them.
     */
    private static class_1799 item(String path, String name, float speed, int maxDamage, int tier, class_2248... mined) {
        class_1792 item = class_7923.field_41178.register(class_2960.method_60655("minecraft", path), new class_1792(name, speed, maxDamage, tier, mined));
        return new class_1799(item, 1);
    }

    private static void play(class_310 client, int count, String title) {
        for (int i = 1; i <= count; i++) {
            // Ticks before each frame, so tick listeners run before drawing. Frames are numbered
            // from 1.
            client.tick();
            System.out.println("--- " + title + ", Frame " + i + " ---");
            client.frame().forEach(line -> System.out.println("  " + line));
        }
    }
}
