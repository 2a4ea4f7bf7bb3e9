package harness;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs a MIDlet of the suite in MicroEmulator without a window, as its Headless launcher does:
 * keys go in through the display, the screen, the game's fields and the record stores come out.
 * Each start loads the MIDlet's classes afresh (MicroEmulator's MIDlet class loader), while the
 * record stores stay in memory for the whole test, so a restart keeps what the game saved.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    private final NoUiDisplayComponent display = new NoUiDisplayComponent();
    private final Common emulator;

    public Phone(String midletClass, int width, int height) {
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        emulator = new Common(context);
        List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory",
                "--propertiesjad", "target/suite.jad",
                "--resizableDevice", String.valueOf(width), String.valueOf(height), midletClass));
        emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
    }

    /** Starts the MIDlet, or starts it again (destroying the running one) with fresh classes. */
    public Phone start() {
        emulator.initMIDlet(true);
        for (int i = 0; i < 5; i++) {
            sleep(100);
            wakeTimers();
        }
        return this;
    }

    /**
     * MicroEmulator's MIDletTimer can miss the wake-up of a task scheduled just after its thread
     * started (between its two locked blocks), and then waits for ever: the racing game's timer
     * never ticked. Waking its task list makes it look at the tasks again.
     */
    private static void wakeTimers() {
        try {
            Field midlets = MIDletTimer.class.getDeclaredField("midlets");
            Field tasks = MIDletTimer.class.getDeclaredField("tasks");
            midlets.setAccessible(true);
            tasks.setAccessible(true);
            for (Object timers : new ArrayList<>(((Map<?, ?>) midlets.get(null)).values())) {
                for (Object timer : new ArrayList<>(((Map<?, ?>) timers).keySet())) {
                    Object list = tasks.get(timer);
                    synchronized (list) {
                        list.notifyAll();
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the running MIDlet as the phone does (destroyApp), so it saves what it saves on exit. */
    public void stop() {
        if (running()) {
            try {
                MIDletBridge.getMIDletAccess().destroyApp(true);
            } catch (javax.microedition.midlet.MIDletStateChangeException e) {
                throw new AssertionError(e);
            }
            waitFor("the MIDlet to end", 10000, this::notRunning);
            // Its threads end after it: a timer tick still running calls destroyApp again, and
            // notifyDestroyed would then end the next MIDlet.
            waitFor("the MIDlet's threads to end", 10000, () -> !MIDletThread.hasRunningThreads(null));
        }
    }

    private boolean notRunning() {
        return !running();
    }

    public MIDlet midlet() { return MIDletBridge.getCurrentMIDlet(); }

    /** True while the MIDlet started by {@link #start()} runs (MicroEmulator's launcher takes over when it ends). */
    public boolean running() {
        MIDlet m = midlet();
        return m != null && m.getClass().getName().startsWith("com.ea.");
    }

    public void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    public void press(int... keyCodes) {
        for (int k : keyCodes) press(k);
    }

    public void hold(int keyCode, long millis) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(millis);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(100);
    }

    /** Holds a key down until the condition holds (at most millis), then lets it go. */
    public void holdUntil(int keyCode, long millis, BooleanSupplier condition) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            sleep(5);
        }
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(100);
    }

    /** The last frame drawn on the phone's screen. */
    public BufferedImage screen() {
        J2SEMutableImage img = (J2SEMutableImage) display.getDisplayImage();
        return img == null ? null : (BufferedImage) img.getImage();
    }

    /** A static field of a class of the running MIDlet. */
    public Object get(String className, String field) {
        try {
            Field f = cls(className).getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of an object of the running MIDlet. */
    public static Object get(Object target, String field) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(field);
                    f.setAccessible(true);
                    return f.get(target);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new AssertionError("no field " + field);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public int getInt(String className, String field) {
        return ((Number) get(className, field)).intValue();
    }

    /** Calls a static method of a class of the running MIDlet. */
    public Object call(String className, String method, Object... args) {
        try {
            for (Method m : cls(className).getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new AssertionError("no method " + method);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public Class<?> cls(String className) {
        try {
            return Class.forName(className, true, midlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Deletes every record store, as on a phone where the suite was never run. */
    public static void wipeRecords() {
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The bytes of record 1 of a record store, or null when there is none. */
    public static byte[] record(String store, int id) {
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, false);
            try {
                return rs.getRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes record 1 of a record store, as a game run before would have left it. */
    public static void saveRecord(String store, byte[] data) {
        try {
            javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore(store, true);
            try {
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(data, 0, data.length);
                } else {
                    rs.setRecord(1, data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
