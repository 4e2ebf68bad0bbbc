// Stand-in for Minecraft's texture manager: textures registered by id.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class TextureManager {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        textures.put(id, texture);
    }

    /**
     * Only drops the map entry. Minecraft also closes the removed texture.
     */
    public void method_4615(class_2960 id) {
        textures.remove(id);
    }

    class_1043 get(class_2960 id) {
        return textures.get(id);
    }
}
