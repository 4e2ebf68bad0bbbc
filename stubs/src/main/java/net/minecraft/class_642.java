// Stand-in for Minecraft's server list entry.
package net.minecraft;

public final class class_642 {
    public String field_3752;
    public String field_3761;

    public class_642(String name, String address) {
        field_3752 = name;
        field_3761 = address;
    }
}
