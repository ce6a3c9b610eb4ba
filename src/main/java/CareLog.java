/*
 * Draws the pet's three day cycles as line graphs across the screen, one day every DAY_WIDTH
 * pixels, starting from day + shift. The caller sets time and day through the setters before
 * showing the canvas, and paint reads them. Left and right keys move shift by a day and repaint.
 * The back key returns to the help menu. PetStats.cycle and PetStats.formatDate supply the curve
 * values and the date label.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Chart of the pet's day cycles, a day every few pixels from the first day on.
 */
public final class CareLog extends Canvas
{
    private static final int DAY_WIDTH = 4;

    //Main objects
    private GameResources res = null;
    private Displayable helpMenu = null;

    /**
     * 0 intellectual, 1 physical, 2 emotional, 3 all three.
     */
    public int chartType = 3;
    /**
     * Indexed by chartType, so "Combined" is the label for 3.
     */
    private String[] names = { "Intellectual", "Physical", "Emotional", "Combined" };
    /**
     * Period in days of each cycle, in the same order as names and colours.
     */
    private int[] periods = { 33, 23, 28 };
    private int[] colours = { 0x0000cc, 0xcc0000, 0x00aa00 };

    //First day's time and number, and days scrolled
    private long time = 0L;
    private long day = 0L;
    private long shift = 0L;

    //Constructor
    public CareLog(GameResources r, Displayable menu)
    {
        setFullScreenMode(true);
        res = r;
        helpMenu = menu;
    }

    //Setup
    public final void setMode(int m) { /* One mode, 0: the cycles as lines */ }
    public final void setTime(long t) { time = t; }
    public final void setDay(long d) { day = d; }
    public final void setShift(long s) { shift = s; }

    //Paint
    public final void paint(Graphics g)
    {
        int w = getWidth(), h = getHeight();
        // A cycle of 100 percent stops 40 pixels short of the top and bottom edges. For example,
        // with h = 320, middle is 160 and amplitude 120, so a value of 50 gives y = 160 -
        // 50*120/100 = 100.
        int middle = h / 2, amplitude = h / 2 - 40;

        g.setColor(0x00ffffff);
        g.fillRect(0, 0, w, h);

        //Zero line
        g.setColor(0x00808080);
        g.drawLine(0, middle, w, middle);

        for (int t = 0; t < 3; ++t)
        {
            // A chartType of 3 draws all three curves, and any other value draws only its own
            // index.
            if (chartType != 3 && chartType != t) continue;

            g.setColor(colours[t]);
            // Screen y grows downward, so subtracting puts positive cycle values above the zero
            // line. This first point is the day at x = 0.
            int lastY = middle - PetStats.cycle(day + shift, periods[t]) * amplitude / 100;
            // The bound lets the last segment reach the right edge. With w = 240, i runs to 60 and
            // the last segment ends at x = 240.
            for (int i = 1; i * DAY_WIDTH < w + DAY_WIDTH; ++i)
            {
                int y = middle - PetStats.cycle(day + shift + i, periods[t]) * amplitude / 100;
                g.drawLine((i - 1) * DAY_WIDTH, lastY, i * DAY_WIDTH, y);
                lastY = y;
            }
        }

        res.font.drawString(g, names[chartType], 2, 2);
        // The label follows scrolling, since each step of shift adds a whole day to the first
        // day's time.
        res.font.drawString(g, PetStats.formatDate(time + shift * PetStats.DAY), 2, 2 + res.font.getHeight());
        res.drawLeftSoftKey(g, this, "Back");
    }

    //Input
    public final void keyPressed(int k)
    {
        // && binds tighter than ||, so this reads as (normal keys and -6) or (alternative keys and
        // -21 or 21).
        if (res.altSoftKeys == false && k == -6 || res.altSoftKeys == true && (k == -21 || k == 21))
        {
            res.display.setCurrent(helpMenu);
        }
        else
        {
            int ga = getGameAction(k);

            // shift has no bounds, and negative values show days before the first day.
            if (ga == LEFT) --shift;
            else if (ga == RIGHT) ++shift;

            repaint();
        }
    }
}
