/*
 * Drives the Discipline game through the Phone helper. The helper opens main menu entries, presses
 * keys, paints, waits for screens, and reads or writes private fields by name. One test plays hits
 * and misses, runs the clock out, and checks that leaving early gives nothing. The other captures
 * standard output to read which giggle sounds play and checks that two in a row never repeat.
 * Every test starts the app afresh in setUp.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DisciplineTest
{
    private MobilePet pet;
    private Inventory inventory;

    @Before
    public void setUp() throws Exception
    {
        pet = Phone.start();
        inventory = (Inventory)Phone.get(pet, "inventory");
    }

    //Opens Discipline and leaves its intro
    private TickleGameCanvas startTickling() throws Exception
    {
        // Main menu entry 1 is Discipline.
        TickleGameCanvas game = (TickleGameCanvas)Phone.open(1, TickleGameCanvas.class);
        assertTrue((Boolean)Phone.get(game, "showingIntro"));
        // The intro is painted once before fire leaves it.
        Phone.paint(game);
        Phone.press(Phone.FIRE);
        assertFalse((Boolean)Phone.get(game, "showingIntro"));
        return game;
    }

    private FloatingMessage lastMessage(TickleGameCanvas game) throws Exception
    {
        Vector messages = (Vector)Phone.get(game, "floatingMessages");
        // The newest message is the last one added.
        return (FloatingMessage)messages.lastElement();
    }

    @Test
    public void hitMissTimeUpAndLeaving() throws Exception
    {
        TickleGameCanvas game = startTickling();

        //Hit: the number in the box
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until one hit has been counted.
        while (Phone.getInt(game, "correctCount") == 0 && System.currentTimeMillis() < end)
        {
            int expected = Phone.getInt(game, "expectedKey");
            // MIDP digit key codes start at 48 for 0, so expected 3 presses 51. A key is pressed
            // only while a number is showing and no miss cooldown runs.
            if (expected > 0 && Phone.getInt(game, "missCooldown") == 0) Phone.press(48 + expected);
            Thread.sleep(20);
        }
        assertTrue(Phone.getInt(game, "correctCount") > 0);
        assertTrue((Boolean)Phone.get(game, "tickling"));
        assertFalse(lastMessage(game).negative);
        Phone.paint(game);

        //Miss: 0 never passes the box
        Phone.press(48);
        assertTrue(Phone.getInt(game, "missCooldown") > 0);
        assertTrue(lastMessage(game).negative);
        Phone.paint(game);

        //Time up, then the left soft key applies the discipline
        int discipline = Phone.getInt(inventory, "discipline");
        // Moves startTime 46 seconds into the past, then polls timeUp for up to 2 seconds (100 ×
        // 20 ms).
        Phone.set(game, "startTime", new Long(System.currentTimeMillis() - 46000L));
        for (int i = 0; i < 100 && !(Boolean)Phone.get(game, "timeUp"); ++i) Thread.sleep(20);
        assertTrue((Boolean)Phone.get(game, "timeUp"));
        Phone.paint(game);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(List.class);
        // A finished game adds exactly 100 discipline.
        assertEquals(discipline + 100, Phone.getInt(inventory, "discipline"));

        //Leaving early applies nothing
        startTickling();
        // Leaving before time is up must leave discipline unchanged.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(List.class);
        assertEquals(discipline + 100, Phone.getInt(inventory, "discipline"));
    }

    @Test
    public void gigglesNeverRepeatAndComeBackInTheNextGame() throws Exception
    {
        GameResources res = (GameResources)Phone.get(pet, "res");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Output is captured so the playSound log lines can be read. The finally block restores
        // the console and logging.
        System.setOut(new PrintStream(out, true));
        res.logging = true;
        try
        {
            int last = -1;
            for (int round = 0; round < 2; ++round)
            {
                GiggleThread giggler = (GiggleThread)Phone.get(startTickling(), "giggler");

                // Six giggles in the first game and one in the second. last is reset between
                // games, so the second game's first giggle may repeat the first game's last.
                for (int i = 0; i < (round == 0 ? 6 : 1); ++i)
                {
                    // Splitting gives one more piece than there are matches, so a change in the
                    // count shows that a new giggle was logged.
                    int before = out.toString().split("playSound\\(giggle").length;
                    giggler.requestGiggle();
                    String[] played = null;
                    // Waits up to 5 seconds (100 × 50 ms) for the new log line.
                    for (int t = 0; t < 100; ++t)
                    {
                        played = out.toString().split("playSound\\(giggle");
                        if (played.length > before) break;
                        Thread.sleep(50);
                    }
                    if (played.length == before) fail("no giggle played");
                    // The piece after the last match starts with the giggle's digit. A logged
                    // "...playSound(giggle2)" leaves "2)", which gives 2.
                    int giggle = played[played.length - 1].charAt(0) - '0';
                    assertTrue(giggle >= 0 && giggle <= 2);
                    assertNotEquals(last, giggle);
                    last = giggle;

                    //Just past this giggle's pause, so that the thread idles once before the next request
                    Thread.sleep(new int[] { 1500, 1000, 1600 }[giggle] + 720);
                }
                Phone.press(Phone.SOFT_LEFT);
                Phone.waitFor(List.class);
                last = -1;
            }
        }
        finally
        {
            res.logging = false;
            System.setOut(console);
        }
    }
}
