/*
 * Builds the shared resources, the inventory, the main menu and the three game canvases on the
 * first startApp, then shows the main menu. Choosing an entry reloads the chosen canvas's
 * resources if needed and shows it. Returning to the menu queues run(), which purges the resources
 * of all three canvases.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the shared resources and screens, and shows the main menu.
 */
public final class MobilePet extends MIDlet implements CommandListener, Runnable
{
    //Main objects
    private GameResources res = null;
    private Inventory inventory = null;

    //Screens
    private List mainMenu = null;
    private PlayGameCanvas playCanvas = null;
    private TickleGameCanvas tickleCanvas = null;
    private PetHelpCanvas helpCanvas = null;

    //Lifecycle
    protected final void startApp()
    {
        // startApp runs again after a pause, and this check keeps the first set of objects.
        if (res == null)
        {
            res = new GameResources(Display.getDisplay(this));
            inventory = new Inventory();

            // An IMPLICIT list calls commandAction as soon as an entry is chosen.
            mainMenu = new List("Mobile Pet", Choice.IMPLICIT, new String[] { "Dress Up", "Discipline", "Help" }, null);
            mainMenu.setCommandListener(this);

            helpCanvas = new PetHelpCanvas(this, inventory, res);
            // The help canvas's size is handed to the other canvases and pages as the screen size.
            int w = helpCanvas.getWidth(), h = helpCanvas.getHeight();
            playCanvas = new PlayGameCanvas(this, inventory, res, w, h);
            tickleCanvas = new TickleGameCanvas(this, inventory, res, w, h);

            helpCanvas.setPage(new HelpPage(w, h));
            // PetStats and CareLog get the help canvas as the screen to go back to.
            helpCanvas.setStats(new PetStats(res, helpCanvas));
            helpCanvas.setChart(new CareLog(res, helpCanvas));
        }

        showMainMenu();
    }

    protected final void pauseApp() { }

    protected final void destroyApp(boolean unconditional) { }

    //Main menu: the canvases' resources are purged once the menu has replaced them
    public final void showMainMenu()
    {
        res.display.setCurrent(mainMenu);
        // callSerially runs run() on the event thread after pending events, so purging happens
        // once the menu is current.
        res.display.callSerially(this);
    }

    public final void run()
    {
        playCanvas.purgeResources();
        tickleCanvas.purgeResources();
        helpCanvas.purgeResources();
    }

    public final void commandAction(Command c, Displayable d)
    {
        // Only the selected index decides the action, and the command itself is ignored.
        int selected = mainMenu.getSelectedIndex();

        if (selected == 0)
        {
            //Dress Up
            if (playCanvas.isPurged()) playCanvas.loadResources();
            playCanvas.startThread();
            res.display.setCurrent(playCanvas);
        }
        else if (selected == 1)
        {
            //Discipline
            if (tickleCanvas.isPurged()) tickleCanvas.loadResources();
            tickleCanvas.startGame();
            res.display.setCurrent(tickleCanvas);
        }
        else
        {
            //Help
            helpCanvas.loadResources();
            res.display.setCurrent(helpCanvas);
        }
    }
}
