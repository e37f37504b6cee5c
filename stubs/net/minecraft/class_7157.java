// Stand-in for Minecraft 1.21.1's CommandRegistryAccess (class_7157): handed to command registration, holds nothing here.
package net.minecraft;

public class class_7157 {
}
