// Stand-in for Minecraft's team: the prefix and suffix around its members' names.
package net.minecraft;

public record class_268(class_2561 method_1140, class_2561 method_1144, class_2561 method_1136) {
}
