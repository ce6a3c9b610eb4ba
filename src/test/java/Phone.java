import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Test helper: MobilePet started once in MicroEmulator, headless, and driven as a player would.
 */
final class Phone
{
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static MobilePet pet = null;

    static synchronized MobilePet start() throws Exception
    {
        if (pet == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "MobilePet" });
            for (int i = 0; i < 100 && pet == null; ++i)
            {
                pet = (MobilePet)MIDletBridge.getCurrentMIDlet();
                Thread.sleep(50);
            }
        }
        waitFor(List.class);
        return pet;
    }

    static Displayable current()
    {
        return Display.getDisplay(pet).getCurrent();
    }

    //Polls until the current screen is of the given class
    static Object waitFor(Class type) throws Exception
    {
        for (int i = 0; i < 100; ++i)
        {
            if (type.isInstance(current())) return current();
            Thread.sleep(50);
        }
        fail("expected " + type.getName() + " on screen, found " + current());
        return null;
    }

    //Chooses an entry of the main menu: 0 Dress Up, 1 Discipline, 2 Help
    static Object open(int entry, Class type) throws Exception
    {
        List menu = (List)waitFor(List.class);
        menu.setSelectedIndex(entry, true);
        onPhone(() -> pet.commandAction(List.SELECT_COMMAND, menu));
        return waitFor(type);
    }

    //Presses a key on the phone, as a player does, and waits until the screen has taken it
    static void press(int key) throws Exception
    {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        onPhone(() -> { });
    }

    //Runs a task on the phone's event thread, after all that is queued there, and waits for it
    static void onPhone(Runnable task) throws Exception
    {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(pet).callSerially(() -> { task.run(); done.countDown(); });
        done.await(5, TimeUnit.SECONDS);
    }

    //Paints the canvas as the screen would
    static void paint(Canvas c) throws Exception
    {
        c.getClass().getMethod("paint", new Class[] { javax.microedition.lcdui.Graphics.class })
            .invoke(c, new Object[] { Image.createImage(176, 220).getGraphics() });
    }

    static Object get(Object o, String name) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static int getInt(Object o, String name) throws Exception
    {
        return ((Number)get(o, name)).intValue();
    }

    static void set(Object o, String name, Object value) throws Exception
    {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
