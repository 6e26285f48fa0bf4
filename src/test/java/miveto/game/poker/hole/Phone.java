/*
 * Helpers shared by the test classes. The MIDlet runs headless, with records kept in memory and
 * loaded by the system class loader, so that it can be cast to Main here. Keys go through the
 * emulator's event thread, and each press waits until the key has been handled. Polling helpers
 * wait on a condition for up to 60 s. The reflective get and set read and write private fields,
 * static or not, of the game's classes.
 */
package miveto.game.poker.hole;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts Main once per test JVM in MicroEmulator's Headless runner and presses its keys. */
final class Phone {
    /**
     * Key codes as they reach keyPressed. The right soft key is -7, as the full-screen canvas
     * delivers it.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT_RIGHT = -7;

    private static Main main;

    /**
     * Synchronized so that two callers cannot launch the MIDlet twice.
     */
    static synchronized Main main() {
        if (main == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", Main.class.getName()});
            main = (Main) MIDletBridge.getCurrentMIDlet();
        }
        return main;
    }

    static Displayable shown() {
        return Display.getDisplay(main()).getCurrent();
    }

    /** Sends a key through the emulator's event thread and waits until it is handled. */
    static void press(int key) {
        MIDletBridge.getMIDletAccess(main()).getDisplayAccess().keyPressed(key);
        final boolean[] handled = {false};
        // The serial call is queued behind the key event, so the flag flips only after the key has
        // been handled.
        Display.getDisplay(main()).callSerially(() -> handled[0] = true);
        await("key " + key, () -> handled[0]);
    }

    static GameScreen game() {
        return (GameScreen) get(main(), "game");
    }

    /** True while the game thread waits for input or a time-out. */
    static boolean waiting(GameScreen game) {
        Thread t = (Thread) get(game, "thread");
        // No thread, or a running one, counts as not waiting. Both the untimed and the timed wait
        // count.
        return t != null && (t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING);
    }

    static SplashCanvas cover() {
        // logoImage is cleared once the logo phase ends, which tells the menu apart from the logo.
        await("the cover menu", () -> shown() instanceof SplashCanvas && get(shown(), "logoImage") == null);
        return (SplashCanvas) shown();
    }

    static void await(String what, BooleanSupplier done) {
        // Polls every 5 ms; after 60 s it fails and names what it waited for.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Reads a field by name; owner is a Class for a static field. */
    static Object get(Object owner, String name) {
        return field(owner, name, null, false);
    }

    static void set(Object owner, String name, Object value) {
        field(owner, name, value, true);
    }

    private static Object field(Object owner, String name, Object value, boolean write) {
        // A Class owner means a static field, read with a null target.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Object target = owner instanceof Class ? null : owner;
        // getDeclaredField sees only a class's own fields, so the search walks up the
        // superclasses.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // A write returns the value just stored.
                if (write) f.set(target, value);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // No class in the chain declares the field.
        throw new IllegalArgumentException(name);
    }
}
