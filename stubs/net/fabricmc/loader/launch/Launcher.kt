// Stand-in for Fabric Loader's launcher: reads the mod's fabric.mod.json, bootstraps the real Mixin library with the
// mod's mixin configs, loads the game through a class loader that passes each class through the Mixin transformer,
// and calls the mod's "main" entrypoints, then its "client" ones once the game has made its client.
package net.fabricmc.loader.launch

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import org.objectweb.asm.ClassReader
import org.objectweb.asm.tree.ClassNode
import org.spongepowered.asm.launch.MixinBootstrap
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual
import org.spongepowered.asm.logging.LoggerAdapterConsole
import org.spongepowered.asm.mixin.MixinEnvironment
import org.spongepowered.asm.mixin.Mixins
import org.spongepowered.asm.mixin.transformer.IMixinTransformer
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory
import org.spongepowered.asm.service.IClassBytecodeProvider
import org.spongepowered.asm.service.IClassProvider
import org.spongepowered.asm.service.IGlobalPropertyService
import org.spongepowered.asm.service.IPropertyKey
import org.spongepowered.asm.service.MixinServiceAbstract
import org.spongepowered.asm.util.IConsumer
import java.net.URL

object Launcher {
    /**
     * Only classes under these prefixes are defined by the game loader and passed through Mixin,
     * and every other class comes untransformed from the parent. Fabric Loader's Knot loader
     * applies mixins across the game and mod class path.
     */
    private val gamePackages = listOf("net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "com.cobblemon.", "com.zenranor.")
    private val mod: JsonObject by lazy { JsonParser.parseString(resource("fabric.mod.json")!!.reader().readText()).asJsonObject }
    private val transformer: IMixinTransformer by lazy {
        System.setProperty("mixin.service", MixinService::class.java.name)
        MixinBootstrap.init()
        // The Mixin side is always CLIENT here, whereas Fabric Loader sets it from the environment
        // the game runs in.
        MixinEnvironment.getDefaultEnvironment().side = MixinEnvironment.Side.CLIENT
        // Each entry of mixins must be a plain string here, and every config is applied. Fabric
        // Loader also takes objects with a config and an environment that limits a config to one
        // side.
        mod["mixins"].asJsonArray.forEach { Mixins.addConfiguration(it.asString) }
        MixinService.phases.accept(MixinEnvironment.Phase.INIT)
        MixinService.phases.accept(MixinEnvironment.Phase.DEFAULT)
        MixinService.instance.createTransformer()
    }

    /** The class loader of the running game. */
    lateinit var gameLoader: ClassLoader

    fun resource(name: String) = Launcher::class.java.classLoader.getResourceAsStream(name)

    @JvmStatic
    fun main(args: Array<String>) {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out")
        transformer
        gameLoader = GameClassLoader()
        invokeEntrypoints("main")
        Class.forName("net.minecraft.client.main.Main", true, gameLoader).getMethod("main", Array<String>::class.java).invoke(null, args)
    }

    /** Calls the mod's entrypoints of that kind; a Kotlin object is taken from its INSTANCE field. */
    @JvmStatic
    fun invokeEntrypoints(kind: String) = mod["entrypoints"].asJsonObject[kind].asJsonArray.forEach { entry ->
        val kotlin = entry.isJsonObject && entry.asJsonObject["adapter"]?.asString == "kotlin"
        val type = Class.forName(if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString, true, gameLoader)
        // For the kotlin adapter, only an object's INSTANCE field is read. An instance of neither
        // initializer type is skipped without error. Fabric Loader's Kotlin adapter also takes
        // other forms, and Fabric Loader rejects an entrypoint of the wrong type.
        when (val instance = if (kotlin) type.getField("INSTANCE").get(null) else type.getConstructor().newInstance()) {
            is ModInitializer -> instance.onInitialize()
            is ClientModInitializer -> instance.onInitializeClient()
        }
    }

    /** Defines the game's classes itself, child-first, from their transformed bytes; everything else comes from the parent. */
    private class GameClassLoader : ClassLoader(Launcher::class.java.classLoader) {
        override fun loadClass(name: String, resolve: Boolean): Class<*> {
            if (gamePackages.none { name.startsWith(it) }) return super.loadClass(name, resolve)
            synchronized(getClassLoadingLock(name)) {
                findLoadedClass(name)?.let { return it }
                val bytes = resource(name.replace('.', '/') + ".class")?.use { it.readBytes() } ?: throw ClassNotFoundException(name)
                val transformed = transformer.transformClassBytes(name, name, bytes)
                return defineClass(name, transformed, 0, transformed.size)
            }
        }
    }
}

/** The service through which Mixin reads the classes' bytes from the class path. */
class MixinService : MixinServiceAbstract(), IClassProvider, IClassBytecodeProvider {
    init {
        instance = this
    }

    fun createTransformer(): IMixinTransformer = getInternal(IMixinTransformerFactory::class.java).createTransformer()

    override fun wire(phase: MixinEnvironment.Phase, phaseConsumer: IConsumer<MixinEnvironment.Phase>) {
        super.wire(phase, phaseConsumer)
        phases = phaseConsumer
    }

    override fun createLogger(name: String) = LoggerAdapterConsole(name)
    override fun getName() = "Launcher"
    override fun isValid() = true
    override fun getClassProvider() = this
    override fun getBytecodeProvider() = this
    override fun getTransformerProvider() = null
    override fun getClassTracker() = null
    override fun getAuditTrail() = null
    override fun getPlatformAgents() = emptyList<String>()
    override fun getPrimaryContainer() = ContainerHandleVirtual(name)
    override fun getResourceAsStream(name: String) = Launcher.resource(name)
    override fun getClassPath() = arrayOf<URL>()
    override fun findClass(name: String) = findClass(name, true)
    override fun findClass(name: String, initialize: Boolean): Class<*> = Class.forName(name, initialize, javaClass.classLoader)
    override fun findAgentClass(name: String, initialize: Boolean) = findClass(name, initialize)
    override fun getClassNode(name: String) = getClassNode(name, true, 0)
    override fun getClassNode(name: String, runTransformers: Boolean) = getClassNode(name, runTransformers, 0)
    override fun getClassNode(name: String, runTransformers: Boolean, readerFlags: Int) = ClassNode().also { node ->
        (getResourceAsStream(name.replace('.', '/') + ".class") ?: throw ClassNotFoundException(name)).use { ClassReader(it).accept(node, readerFlags) }
    }

    companion object {
        lateinit var instance: MixinService
        lateinit var phases: IConsumer<MixinEnvironment.Phase>
    }
}

/** Mixin's global properties: a map. */
class GlobalProperties : IGlobalPropertyService {
    private data class Key(val name: String) : IPropertyKey
    private val properties = mutableMapOf<IPropertyKey, Any?>()

    override fun resolveKey(name: String): IPropertyKey = Key(name)
    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey) = properties[key] as T
    override fun setProperty(key: IPropertyKey, value: Any?) = properties.set(key, value)
    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey, defaultValue: T) = (properties[key] ?: defaultValue) as T
    override fun getPropertyString(key: IPropertyKey, defaultValue: String?) = properties[key]?.toString() ?: defaultValue
}
