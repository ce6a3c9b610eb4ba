/*
 * Holds what every screen shares: the display, flags, two images, three fonts, a random source,
 * and a cache of sound players keyed by name. The MIDlet builds it once and passes it to each
 * screen. A sound is loaded on its first playSound and kept until unloadSounds closes every
 * player.
 */
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Resources and settings shared by every screen: the display, fonts, common images, random
 * numbers, soft key labels and sounds.
 */
public final class GameResources
{
    //Settings
    public Display display = null;
    /**
     * When true, playSound prints each sound name to standard output.
     */
    public boolean logging = false;
    public boolean forceGc = false;
    /**
     * Switches which key codes the screens treat as soft keys.
     */
    public boolean altSoftKeys = false;

    //Common images
    public Image logoImage = null;
    /**
     * May be null, since loadImage returns null for an image it can't read.
     */
    public Image panelImage = null;

    //Fonts
    public GameFont font = null;
    public GameFont highlightFont = null;
    public GameFont numberFont = null;

    private Random random = new Random();
    /**
     * Sound name mapped to a Player that is already realized and prefetched.
     */
    private Hashtable sounds = new Hashtable();

    //Constructor
    public GameResources(Display d)
    {
        display = d;
        logoImage = loadImage("/logo.png");
        panelImage = loadImage("/game_panel.png");
        font = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000);
        highlightFont = new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xcc0000);
        numberFont = new GameFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000080);
    }

    //Logging
    public final void log(String message, boolean newLine)
    {
        if (newLine) System.out.println(message);
        else System.out.print(message);
    }

    //Images: null when the image can't be read
    public static Image loadImage(String name)
    {
        try
        {
            // Any failure, including a missing resource, is caught below, so callers must allow
            // for null.
            return Image.createImage(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    //Soft key labels, drawn in the bottom corners
    public final void drawLeftSoftKey(Graphics g, Canvas c, String label)
    {
        font.drawString(g, label, 2, c.getHeight() - font.getHeight() - 2);
    }

    public final void drawRightSoftKey(Graphics g, Canvas c, String label)
    {
        // Right-aligned: x is the screen width less the label width and a 2-pixel margin.
        font.drawString(g, label, c.getWidth() - font.stringWidth(label) - 2, c.getHeight() - font.getHeight() - 2);
    }

    //Random number from 0 to n - 1
    public final int randomInt(int n)
    {
        // n must be positive; the result ranges from 0 to n - 1.
        return random.nextInt(n);
    }

    //Sounds: WAV files, failures are logged and never thrown
    public final void loadSound(String name)
    {
        try
        {
            // A missing file leaves in null, which makes createPlayer throw. That is caught below,
            // so nothing is stored.
            InputStream in = getClass().getResourceAsStream("/" + name + ".wav");
            Player p = Manager.createPlayer(in, "audio/x-wav");
            p.realize();
            // Prefetching now keeps start() quick later on.
            p.prefetch();
            // The player is stored only after every step succeeded, so a failed sound is tried
            // again on the next playSound.
            sounds.put(name, p);
        }
        catch (Exception e)
        {
            log("GameResources.loadSound(" + name + "): " + e, true);
        }
    }

    public final void playSound(String name)
    {
        if (logging) log("GameResources.playSound(" + name + ")", true);
        // Loads the sound on its first use.
        if (sounds.get(name) == null) loadSound(name);
        Player p = (Player)sounds.get(name);
        if (p == null) return;

        try
        {
            // Stopping and rewinding to zero makes a sound that is still playing restart from the
            // beginning.
            p.stop();
            p.setMediaTime(0L);
            p.start();
        }
        catch (Exception e)
        {
            log("GameResources.playSound(" + name + "): " + e, true);
        }
    }

    public final void unloadSounds()
    {
        for (Enumeration e = sounds.elements(); e.hasMoreElements();)
        {
            ((Player)e.nextElement()).close();
        }
        // Clearing after closing means the next playSound loads a fresh player.
        sounds.clear();
    }
}
