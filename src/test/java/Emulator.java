import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet once per test run in MicroEmulator's headless host, on a 128 x 160 screen, and
 * drives it as a user would: by key codes. The MIDlet's classes live in the emulator's own class
 * loader, so its state is read and its methods called by name.
 */
final class Emulator {
    /**
     * The negative codes the emulated device sends for directions, fire and the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static ClassLoader loader;

    /**
     * Runs the MIDlet once per JVM; later calls return at once.
     */
    static synchronized void start() throws Exception {
        if (loader == null) {
            // Record stores kept in memory, so a run starts with no saved data.
            Headless.main(new String[] {"--quiet", "--rms", "memory", "--resizableDevice", "128", "160",
                    "--propertiesjad", "GloftB4E1.jad", "GloftB4E1"});
            // The MIDlet's loader, needed to reach its classes by name.
            loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            // The logo and loading lead to the sound question.
            waitForState(5);
        }
    }

    /**
     * Presses and releases a key, giving the game a few frames to see each, and waiting after each
     * for the game to take it, as a user waits for the screen to answer: a busy frame (a sound
     * starting) must not merge keys into one snapshot.
     */
    static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        awaitFrames(150);
        display.keyReleased(key);
        awaitFrames(200);
    }

    /** Sleeps, then waits up to ten seconds for the game to have begun two frames since the call. */
    private static void awaitFrames(long millis) throws Exception {
        // blinkTick advances once per game frame. The wait is 200 * 50 ms, 10 s.
        int start = (Integer) get("blinkTick");
        Thread.sleep(millis);
        for (int i = 0; i < 200 && (Integer) get("blinkTick") - start < 2; i++) {
            Thread.sleep(50);
        }
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            press(key);
        }
    }

    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, loader);
    }

    /** A static field of Globals, or of another class as "Class.field". */
    static Object get(String name) throws Exception {
        int dot = name.indexOf('.');
        // With no dot, dot + 1 is 0 and the whole name is read from Globals.
        return field(type(dot < 0 ? "Globals" : name.substring(0, dot)), name.substring(dot + 1)).get(null);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(String name, Object value) throws Exception {
        int dot = name.indexOf('.');
        field(type(dot < 0 ? "Globals" : name.substring(0, dot)), name.substring(dot + 1)).set(null, value);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // Finds only fields declared on this exact class, not on its superclasses.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Calls a method by name and argument count on an object, or on a class for a static one. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            // Matches by name and argument count only; overloads with the same count take
            // whichever getDeclaredMethods lists first.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                // A method handle, since reflection's generated accessors fail in the MIDlet's loader.
                method.setAccessible(true);
                MethodHandle handle = MethodHandles.lookup().unreflect(method);
                // Instance methods are bound to the target; static ones are called unbound.
                return invoke(target instanceof Class ? handle : handle.bindTo(target), args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object invoke(MethodHandle handle, Object... args) throws Exception {
        try {
            return handle.invokeWithArguments(args);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /** Makes an object through its constructor, by a method handle as call does. */
    static Object make(Class<?> type, Class<?>[] parameters, Object... args) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor(parameters);
        constructor.setAccessible(true);
        return invoke(MethodHandles.lookup().unreflectConstructor(constructor), args);
    }

    /** The pixels (0xAARRGGBB, row by row) of the screen as last painted. */
    static int[] screen() throws Exception {
        Object emulator = field(Common.class, "instance").get(null);
        EmulatorContext context = (EmulatorContext) field(Common.class, "emulatorContext").get(emulator);
        return context.getDisplayComponent().getDisplayImage().getData();
    }

    static int gameState() throws Exception {
        return (Integer) get("gameState");
    }

    /** Waits up to ten seconds for the top-level state. */
    static void waitForState(int mode) throws Exception {
        // Up to 200 * 50 ms, 10 s.
        for (int i = 0; i < 200 && gameState() != mode; i++) {
            Thread.sleep(50);
        }
        if (gameState() != mode) {
            throw new AssertionError("state " + gameState() + " instead of " + mode);
        }
    }

    /** Answers the sound question and leaves the title screen, as on a first start. */
    static void toMainMenu() throws Exception {
        start();
        // State 5 is the sound question. A game already past it skips the presses below.
        for (int i = 0; i < 200 && gameState() != 5 && gameState() != 9; i++) {
            Thread.sleep(50);
        }
        if (gameState() == 5) {
            press(FIRE);
            waitForState(7);
            press(FIRE);
        }
        waitForState(9);
    }

    private Emulator() {
    }
}
