// Stand-in for Minecraft's tab list: the header and footer a server sends.
package net.minecraft;

public final class class_355 {
    public class_2561 header;
    public class_2561 footer;
}
