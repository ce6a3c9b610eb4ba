/*
 * Shows a centred help menu over a panel image and sends the chosen entry to either the stats
 * screen or the care chart. Both must be supplied through setStats and setChart before anything is
 * selected. A background thread animates the optional current page and repaints every 50 ms;
 * showNotify starts it and hideNotify stops it. loadResources must run before painting, because
 * paint reads the title image that purgeResources clears. The arrow keys move the highlight with
 * wrap-around, while the soft keys go back to the main menu or trigger the selection.
 */
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PetHelpCanvas extends Canvas implements Runnable
{
    //Main objects
    private MobilePet pet = null;
    private GameResources res = null;
    
    //Pages
    private HelpPage currentPage = null;
    private PetStats stats = null;
    private CareLog chart = null;

    //Images
    private Image titleImage = null;

    //Menu
    private int selectedIndex = 0;
    /**
     * selectCurrent switches on the position of each label, so reordering these entries changes
     * what each one opens.
     */
    private String menuItems[] = { "Overview", "Combined", "Emotional", "Physical", "Intellectual", "Power Days", "Settings" };

    //Animation thread
    public volatile Thread thread = null;

    //Constructor
    public PetHelpCanvas(MobilePet petMIDlet, Inventory inventory, GameResources resources)
    {
        setFullScreenMode(true);
        this.pet = petMIDlet;
        this.res = resources;
    }
    
    //Resources
    public final void loadResources()
    {
        if (res.logging) res.log("PetHelpCanvas.loadResources()", true);

        titleImage = GameResources.loadImage("/bio_title.png");
        GameResources.loadImage("/game_panel.png");
        
        if (res.logging) res.log("PetHelpCanvas.loadResources(): Resources loaded", true);
    }
    
    public final void purgeResources()
    {
        if (res.logging) res.log("PetHelpCanvas.purgeResources()", true);
        
        titleImage = null;
        
        if (res.forceGc) System.gc();
        if (res.logging) res.log("PetHelpCanvas.purgeResources(): Resources purged.", true);
    }

    //Setup
    public final void setPage(HelpPage p) { currentPage = p; }
    public final void setStats(PetStats p) { stats = p; }
    public final void setChart(CareLog p) { chart = p; }

    //Paint
    public final void paint(Graphics g)
    {
        int y = 0;

        if (currentPage != null)
        {
            // The page is drawn first, so the panel, title and menu painted after it cover it.
            currentPage.draw(g);
        }

        //Background
        g.drawImage(res.panelImage, (getWidth() - res.panelImage.getWidth()) / 2, y = (getHeight() - res.panelImage.getHeight()) / 2, 20);
        
        //Title
        int titleY = y - titleImage.getHeight() / 2;
        // The title is centred on the panel's top edge and pinned at 2 px if it would rise higher;
        // e.g. panel top 10 and title height 30 gives 10 - 15 = -5, so it is drawn at 2.
        if (titleY < 2) titleY = 2;
        // Anchor 20 is Graphics.TOP | LEFT (16 + 4), so the coordinates give the image's top-left
        // corner.
        g.drawImage(titleImage, (getWidth() - titleImage.getWidth()) / 2, titleY, 20);

        //Menu
        y += titleImage.getHeight() / 2 + 6;
        // The first item sits half a title height plus 6 px below the panel top.
        for (int i = 0; i < menuItems.length; ++i)
        {
            if (selectedIndex == i)
            {
                //Gets +2 border to show selected
                res.highlightFont.drawString(g, menuItems[i], (getWidth() - res.highlightFont.stringWidth(menuItems[i])) / 2, y - 2);
            }
            else
            {
                res.font.drawString(g, menuItems[i], (getWidth() - res.font.stringWidth(menuItems[i])) / 2, y);
            }
            
            // Rows are a fixed 13 px apart, so the seven entries span 91 px.
            y += 13;
        }
        
        res.drawLeftSoftKey(g, this, "Back");
        res.drawRightSoftKey(g, this, "Select");
    }

    //Command trigger
    private void selectCurrent()
    {
        System.out.println("selectedIndex=" + selectedIndex);

        // When stats are not set up yet, showSettingsThen(2) is called instead of the overview,
        // and stats becomes the current screen either way.
        if (selectedIndex == 0)
        {
            if (stats.isSetUp() == true)
            {
                stats.showOverview();
            }
            else
            {
                stats.showSettingsThen(2);
            }
            res.display.setCurrent(stats);
        }
        else if (selectedIndex >= 1 && selectedIndex <= 4)
        {
            // Menu entries map to chart types in reverse order: Combined 3, Emotional 2, Physical
            // 1, Intellectual 0.
            switch (selectedIndex)
            {
                case 1: chart.chartType = 3; break;
                case 2: chart.chartType = 2; break;
                case 3: chart.chartType = 1; break;
                case 4: chart.chartType = 0; break;
            }

            chart.setMode(0);

            if (stats.isSetUp() == true)
            {
                //Start three days back
                chart.setTime(new Date().getTime() - 259200000L);
                // The start time is 259200000 ms (3 × 86,400,000) before now, and the day number
                // is moved back the same three days so both point at the same day.
                chart.setDay(stats.getDayNumber() - 3L);
                chart.setShift(0L);

                res.display.setCurrent(chart);
            }
            else
            {
                // Without set-up data the chart is not shown, and the settings screen takes its
                // place.
                stats.showSettings();
                res.display.setCurrent(stats);
            }
        }
        else if (selectedIndex == 5)
        {
            // This follows the Overview pattern, but passes 3 to showSettingsThen when set-up is
            // missing.
            if (stats.isSetUp() == true)
            {
                stats.showPowerDays();
            }
            else
            {
                stats.showSettingsThen(3);
            }
            
            res.display.setCurrent(stats);
        }
        else
        {
            //Settings
            stats.showSettings();
            res.display.setCurrent(stats);
        }
    }

    //Input
    public final void keyPressed(int k)
    {
        // The soft key codes depend on res.altSoftKeys: -6 or -7 normally, otherwise ±21 or ±22.
        // Because && binds tighter than ||, each side of the || is a complete test.
        if (res.altSoftKeys == false && k == -6 || res.altSoftKeys == true &&
            (k == -21 || k == 21))
        {
            pet.showMainMenu();
        }
        else if (res.altSoftKeys == false && k == -7 || res.altSoftKeys == true &&
            (k == -22 || k == 22))
        {
            selectCurrent();
        }
        else
        {
            int ga = this.getGameAction(k);

            if (ga == UP)
            {
                //Up
                selectedIndex = (selectedIndex == 0) ? menuItems.length : selectedIndex;
                // Moving up from 0 first sets the index to menuItems.length (7), so the decrement
                // lands on 6, the last entry.
                --selectedIndex;
            }
            else if (ga == DOWN)
            {
                //Down
                selectedIndex = (selectedIndex == menuItems.length - 1) ? 0 : selectedIndex + 1;
            }
            else if (ga == FIRE)
            {
                selectCurrent();
            }
        }
    }


    //Animation thread control
    private void startThread()
    {
        // The null check keeps repeated showNotify calls from starting a second loop while one is
        // still running.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    private void stopThread()
    {
        // Clearing the field is the stop signal: run compares it with its own thread on each pass
        // and exits once they differ.
        thread = null;
    }

    public final void run()
    {
        Thread currentThread = Thread.currentThread();

        while (thread == currentThread)
        {
            if (currentPage != null)
            {
                currentPage.animate();
            }

            repaint();
            // serviceRepaints waits for the pending paint, so each frame is drawn before the 50 ms
            // sleep.
            serviceRepaints();

            try
            {
                Thread.sleep(50L);
            }
            catch (Exception e)
            {

            }
        }
    }

    //Notifications
    public final void showNotify()
    {
        startThread();
    }
    
    public final void hideNotify()
    {
        stopThread();
    }
}
