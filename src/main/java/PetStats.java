/*
 * Serves three pages from one Form: the birthday setting, today's cycle values, and the power days
 * among the next 30. nextPage records which page should follow a Save. The static cycle and
 * formatDate are also used by CareLog for its chart. getDayNumber and the two result pages need a
 * saved birthday, which isSetUp reports.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The pet's day cycles: the birthday setting, today's overview and the coming power days.
 */
public final class PetStats extends Form implements CommandListener
{
    /**
     * Milliseconds in a day: 24 * 60 * 60 * 1000.
     */
    static final long DAY = 86400000L;

    //Main objects
    private GameResources res = null;
    private Displayable helpMenu = null;

    //Settings
    private DateField birthdayField = new DateField("Birthday", DateField.DATE);
    private Date birthday = null;
    /**
     * Page shown after saving: 2 overview, 3 power days, else the help menu.
     */
    private int nextPage = 0;

    //Commands
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command saveCommand = new Command("Save", Command.OK, 1);

    //Constructor
    public PetStats(GameResources r, Displayable menu)
    {
        super("Settings");
        res = r;
        helpMenu = menu;
        birthdayField.setDate(new Date());
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final boolean isSetUp() { return birthday != null; }

    //Whole days since the birthday
    public final long getDayNumber()
    {
        // Long division truncates, so only whole days count. A birthday 10 days back gives 10.
        return (System.currentTimeMillis() - birthday.getTime()) / DAY;
    }

    //Cycle value in percent: sin(2 pi day / period)
    static int cycle(long day, int period)
    {
        // Adding 0.5 and flooring rounds to the nearest percent. On day 100, period 23 gives
        // sin(2π·4.348) ≈ 0.817, so 82; period 28 gives about -0.434, and floor(-42.9) = -43.
        return (int)Math.floor(Math.sin(2.0 * Math.PI * day / period) * 100.0 + 0.5);
    }

    static String formatDate(long time)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        // Calendar months start at 0, hence the +1. The date comes out as day/month/year without
        // padding and in the default time zone.
        return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    //Pages
    public final void showSettings()
    {
        showSettingsThen(0);
    }

    public final void showSettingsThen(int page)
    {
        // The page is rebuilt from scratch each time, and Save is added back because the result
        // pages remove it.
        deleteAll();
        setTitle("Settings");
        append(birthdayField);
        addCommand(saveCommand);
        nextPage = page;
    }

    public final void showOverview()
    {
        long day = getDayNumber();

        deleteAll();
        // Leaves only Back on the result pages.
        removeCommand(saveCommand);
        setTitle("Overview");
        append("Day " + day + "\n");
        append("Physical: " + cycle(day, 23) + "%\n");
        append("Emotional: " + cycle(day, 28) + "%\n");
        append("Intellectual: " + cycle(day, 33) + "%\n");
    }

    //Days among the next 30, today first, on which all three cycles are above zero
    public final void showPowerDays()
    {
        long day = getDayNumber();
        long now = System.currentTimeMillis();

        deleteAll();
        removeCommand(saveCommand);
        setTitle("Power Days");

        // Day 0 of life can't qualify, since every sine is 0 there.
        for (int i = 0; i < 30; ++i)
        {
            if (cycle(day + i, 23) > 0 && cycle(day + i, 28) > 0 && cycle(day + i, 33) > 0)
            {
                // Dates count forward from the current time, not from the birthday.
                append(formatDate(now + i * DAY) + "\n");
            }
        }

        // size() is still 0 only when no day matched.
        if (size() == 0) append("No power days in the next 30 days");
    }

    //Commands
    public final void commandAction(Command c, Displayable d)
    {
        if (c == saveCommand)
        {
            birthday = birthdayField.getDate();

            // Pages 2 and 3 stay on this form with new content. Anything else returns to the help
            // menu.
            if (nextPage == 2) showOverview();
            else if (nextPage == 3) showPowerDays();
            else res.display.setCurrent(helpMenu);
        }
        else
        {
            // Back leaves without saving the field's date.
            res.display.setCurrent(helpMenu);
        }
    }
}
