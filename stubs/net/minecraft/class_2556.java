// Stand-in for Minecraft 1.21.1's MessageType (class_2556) and its Parameters (class_7602): only the chat kind exists.
package net.minecraft;

public class class_2556 {
    public static class class_7602 {
    }
}
