/*
 * Tests the help canvas's seven-entry menu and the PetStats and CareLog screens it opens. setUp
 * clears the saved birthday, so entries that need one show the settings first. tearDown waits for
 * the help canvas and leaves it with the left soft key. Expected values come from the cycle
 * formula: 82, -43 and 19 percent on day 100, and power days 1 to 11 for a pet born today.
 */
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpMenuTest
{
    private static final long DAY = 86400000L;

    private PetHelpCanvas help;
    private PetStats stats;

    @Before
    public void setUp() throws Exception
    {
        Phone.start();
        help = (PetHelpCanvas)Phone.open(2, PetHelpCanvas.class);
        stats = (PetStats)Phone.get(help, "stats");
        // Without a birthday, each test starts as not set up.
        Phone.set(stats, "birthday", null);
    }

    @After
    public void tearDown() throws Exception
    {
        Phone.waitFor(PetHelpCanvas.class);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(List.class);
    }

    //Moves the menu to an entry and opens it with the right soft key
    private void select(int entry) throws Exception
    {
        while (Phone.getInt(help, "selectedIndex") != entry) Phone.press(Phone.DOWN);
        Phone.press(Phone.SOFT_RIGHT);
    }

    //Enters a birthday some days back on the settings page and saves it
    private void saveBirthday(int daysBack) throws Exception
    {
        Phone.waitFor(PetStats.class);
        ((DateField)stats.get(0)).setDate(new Date(System.currentTimeMillis() - daysBack * DAY));
        stats.commandAction((Command)Phone.get(stats, "saveCommand"), stats);
    }

    private void back() throws Exception
    {
        stats.commandAction((Command)Phone.get(stats, "backCommand"), stats);
        Phone.waitFor(PetHelpCanvas.class);
    }

    private String page()
    {
        StringBuffer text = new StringBuffer();
        // Form.append(String) adds a StringItem, so every item on the result pages casts cleanly.
        for (int i = 0; i < stats.size(); ++i) text.append(((StringItem)stats.get(i)).getText());
        return text.toString();
    }

    @Test
    public void menuWrapsAnimatesAndGoesBack() throws Exception
    {
        Phone.paint(help);
        while (Phone.getInt(help, "selectedIndex") != 0) Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        // UP from 0 wraps to 6 and DOWN from 6 back to 0, which shows there are seven entries.
        assertEquals(6, Phone.getInt(help, "selectedIndex"));
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.getInt(help, "selectedIndex"));

        HelpPage page = (HelpPage)Phone.get(help, "currentPage");
        HashSet bobs = new HashSet();
        // Samples bobAmount ten times, 30 ms apart. More than two distinct values shows the page
        // is animating.
        for (int i = 0; i < 10; ++i, Thread.sleep(30)) bobs.add(Phone.get(page, "bobAmount"));
        assertTrue(bobs.size() > 2);
    }

    @Test
    public void settingsKeepTheBirthday() throws Exception
    {
        select(6);
        assertFalse(stats.isSetUp());
        saveBirthday(10);
        Phone.waitFor(PetHelpCanvas.class);
        assertTrue(stats.isSetUp());
        assertEquals(10L, stats.getDayNumber());
    }

    @Test
    public void overviewAsksForTheBirthdayFirst() throws Exception
    {
        // Entry 0 without a birthday shows the settings first, and Save then goes straight to the
        // overview.
        select(0);
        saveBirthday(100);
        assertEquals("Day 100\nPhysical: 82%\nEmotional: -43%\nIntellectual: 19%\n", page());
        back();

        //With a birthday the overview comes straight away
        select(0);
        Phone.waitFor(PetStats.class);
        assertTrue(page().startsWith("Day 100\n"));
        back();
    }

    @Test
    public void chartScrollsAndGoesBack() throws Exception
    {
        select(3);
        // The chart entry without a birthday opens the settings.
        assertEquals("Settings", stats.getTitle());
        saveBirthday(20);
        Phone.waitFor(PetHelpCanvas.class);

        select(3);
        CareLog chart = (CareLog)Phone.waitFor(CareLog.class);
        // Entry 3 opens the physical chart (type 1).
        assertEquals(1, chart.chartType);
        assertEquals(17L, ((Long)Phone.get(chart, "day")).longValue());
        // Birthday 20 days back gives a first day of 17, with the time 3 days ago, within 5
        // seconds.
        assertEquals(System.currentTimeMillis() - 3 * DAY, ((Long)Phone.get(chart, "time")).longValue(), 5000L);
        Phone.press(Phone.RIGHT);
        assertEquals(1L, ((Long)Phone.get(chart, "shift")).longValue());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        // RIGHT adds a day, and two LEFT presses take shift from 1 to -1.
        assertEquals(-1L, ((Long)Phone.get(chart, "shift")).longValue());
        Phone.paint(chart);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(PetHelpCanvas.class);

        select(1);
        // Entry 1 opens the combined chart (type 3).
        assertEquals(3, ((CareLog)Phone.waitFor(CareLog.class)).chartType);
        Phone.paint(chart);
        Phone.press(Phone.SOFT_LEFT);
    }

    @Test
    public void powerDaysAreTheDaysAllCyclesAreUp() throws Exception
    {
        //Born today: days 1 to 11 have all three cycles above zero
        select(5);
        saveBirthday(0);
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy");
        StringBuffer expected = new StringBuffer();
        // The d/M/yyyy format matches formatDate's unpadded day/month/year.
        for (int i = 1; i <= 11; ++i) expected.append(format.format(new Date(System.currentTimeMillis() + i * DAY))).append('\n');
        assertEquals(expected.toString(), page());
        back();

        //Born 40 days ago: none in the next 30 days
        select(6);
        saveBirthday(40);
        Phone.waitFor(PetHelpCanvas.class);
        select(5);
        Phone.waitFor(PetStats.class);
        assertEquals("No power days in the next 30 days", page());
        back();
    }
}
