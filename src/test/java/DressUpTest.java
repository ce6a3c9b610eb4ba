/*
 * Drives Dress Up through the Phone helper. The game's state field reads 2 on the intro, 0 while
 * dressing and 1 once rated. One test dresses, rates and pays out twice, so the second round runs
 * on a canvas that was purged and reloaded. Others check that leaving from the intro pays nothing,
 * that gated items appear only when the inventory holds them, and that the alternative soft key
 * codes 21, -21 and 22 take over from the standard soft keys.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DressUpTest
{
    private MobilePet pet;
    private Inventory inventory;
    private GameResources res;

    @Before
    public void setUp() throws Exception
    {
        pet = Phone.start();
        inventory = (Inventory)Phone.get(pet, "inventory");
        res = (GameResources)Phone.get(pet, "res");
    }

    @Test
    public void dressRateAndPayOut() throws Exception
    {
        // The second round opens a canvas purged after the first, so reloading is tested too.
        for (int round = 0; round < 2; ++round)
        {
            int money = Phone.getInt(inventory, "money"), grooming = Phone.getInt(inventory, "grooming");
            PlayGameCanvas game = (PlayGameCanvas)Phone.open(0, PlayGameCanvas.class);
            assertEquals(2, Phone.getInt(game, "state"));
            Phone.paint(game);

            //Leave the intro and wear the first hat, then the first shirt
            Phone.press(Phone.RIGHT);
            assertEquals(0, Phone.getInt(game, "state"));
            assertEquals(0, Phone.getInt(game, "hairIndex"));
            // Four presses move to tab 4, the jacket tab.
            for (int i = 0; i < 4; ++i) Phone.press(Phone.DOWN);
            Phone.press(Phone.RIGHT);
            assertEquals(0, Phone.getInt(game, "jacketIndex"));
            Phone.paint(game);

            //Rate the look
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(1, Phone.getInt(game, "state"));
            int reward = Phone.getInt(game, "reward");
            // The reward lies between 50 and 149.
            assertTrue(reward >= 50 && reward < 150);
            Phone.paint(game);

            //Pay out
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(money + reward, Phone.getInt(inventory, "money"));
            // Grooming always rises by exactly 100, whatever the reward.
            assertEquals(grooming + 100, Phone.getInt(inventory, "grooming"));
            Phone.waitFor(List.class);
            // An empty task lets queued work, the menu's purge, run before isPurged is checked.
            Phone.onPhone(() -> { });
            assertTrue(game.isPurged());
        }
    }

    @Test
    public void introMenuKeyLeavesWithoutReward() throws Exception
    {
        int money = Phone.getInt(inventory, "money"), grooming = Phone.getInt(inventory, "grooming");
        PlayGameCanvas game = (PlayGameCanvas)Phone.open(0, PlayGameCanvas.class);
        // The left soft key on the intro leaves straight away, with state still 2 and nothing
        // paid.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(List.class);
        assertEquals(2, Phone.getInt(game, "state"));
        assertEquals(money, Phone.getInt(inventory, "money"));
        assertEquals(grooming, Phone.getInt(inventory, "grooming"));
    }

    //Index reached on tab by pressing key a number of times from nothing worn
    private int cycle(PlayGameCanvas game, int tab, String index, int key, int presses) throws Exception
    {
        // Sets the tab directly, presses the key, reads the index, then puts it back to -1
        // (nothing worn) for the next call.
        Phone.set(game, "selectedTab", new Integer(tab));
        for (int i = 0; i < presses; ++i) Phone.press(key);
        int reached = Phone.getInt(game, index);
        Phone.set(game, index, new Integer(-1));
        return reached;
    }

    @Test
    public void gatedItemsNeedTheInventory() throws Exception
    {
        Hashtable items = (Hashtable)Phone.get(inventory, "items");
        String[] tabs = { "hairIndex", "glassesIndex", "jacketIndex" };
        // Tab numbers of the hair, glasses and jacket tabs, matching tabs by position.
        int[] tabNumbers = { 0, 1, 4 };

        for (int held = 0; held < 2; ++held)
        {
            if (held == 1)
            {
                // Gated items are enabled by putting counts straight into the inventory's table.
                items.put("pirate hat", new Integer(1));
                items.put("tinted shades", new Integer(1));
                items.put("space suit", new Integer(1));
            }
            PlayGameCanvas game = (PlayGameCanvas)Phone.open(0, PlayGameCanvas.class);
            Phone.press(Phone.UP);

            for (int t = 0; t < 3; ++t)
            {
                //Seven presses right pass the last free item (5): back to nothing, or the gated one
                assertEquals(held == 1 ? 6 : -1, cycle(game, tabNumbers[t], tabs[t], Phone.RIGHT, 7));
                // One press left from nothing wraps to the last reachable item: 6 when held, else
                // 5.
                assertEquals(held == 1 ? 6 : 5, cycle(game, tabNumbers[t], tabs[t], Phone.LEFT, 1));
            }
            Phone.paint(game);
            Phone.press(Phone.SOFT_LEFT);
            // The first press rates and the second pays out and returns to the list.
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitFor(List.class);
        }
        // Leaves the items table empty after the test.
        items.clear();
    }

    @Test
    public void alternativeSoftKeys() throws Exception
    {
        // res is shared, so the flag is restored in finally.
        res.altSoftKeys = true;
        try
        {
            PlayGameCanvas game = (PlayGameCanvas)Phone.open(0, PlayGameCanvas.class);
            // With alternative keys, the standard left soft key only moves from the intro to
            // dressing.
            Phone.press(Phone.SOFT_LEFT);
            assertEquals(0, Phone.getInt(game, "state"));
            // 21 rates, and -21 then pays out and leaves.
            Phone.press(21);
            assertEquals(1, Phone.getInt(game, "state"));
            Phone.press(-21);
            Phone.waitFor(List.class);

            PetHelpCanvas help = (PetHelpCanvas)Phone.open(2, PetHelpCanvas.class);
            // The standard right soft key no longer opens a help entry.
            Phone.press(Phone.SOFT_RIGHT);
            assertSame(help, Phone.current());
            // UP wraps the selection to entry 6, the settings, and 22 opens it.
            Phone.press(Phone.UP);
            Phone.press(22);
            PetStats stats = (PetStats)Phone.waitFor(PetStats.class);
            stats.commandAction((Command)Phone.get(stats, "backCommand"), stats);
            Phone.waitFor(PetHelpCanvas.class);
            Phone.press(Phone.SOFT_LEFT);
            assertSame(help, Phone.current());
            Phone.press(21);
            Phone.waitFor(List.class);
        }
        finally
        {
            res.altSoftKeys = false;
        }
    }
}
