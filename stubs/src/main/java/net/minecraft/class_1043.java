// Stand-in for Minecraft's image-backed texture; there is no GPU to upload to.
package net.minecraft;

import java.util.function.Supplier;

public final class class_1043 {
    final class_1011 image;

    public class_1043(Supplier<String> name, class_1011 image) {
        this.image = image;
    }

    public void method_4524() {
    }
}
