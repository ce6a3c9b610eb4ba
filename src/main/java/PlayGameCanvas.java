/*
 * Runs a dress-up mini game in which the player cycles clothing items onto a panda image, one
 * layer per tab, then ends the round to get a random quote and a money reward. The state field
 * drives the interaction. resetState sets it to 2 (intro); the first key other than the left soft
 * key moves it to 0 (dressing), and the left soft key while dressing moves it to 1 (rating).
 * Pressing the left soft key again in state 1 pays out. loadResources must run before the first
 * paint. startThread resets the state and launches the loop that sways the hands and repaints
 * about every 50 ms. Each item's image is loaded on demand whenever its index changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayGameCanvas extends Canvas implements Runnable
{
    private MobilePet pet = null; //Controlling midlet
    private GameResources res = null; //Shared resources
    private Inventory inventory = null; //User inventory
    
    //Local images
    private Image dressPanel;
    private Image arrowImage;
    private Image moneyIcon;
    private Image smallPanel;
    
    //Dynamic images
    private Image hairImage;
    private Image glassesImage;
    private Image jacketImage;
    private Image faceImage;
    private Image neckImage;

    //Base image
    private Image baseImage;
    private int baseXOffset;
    private int baseYOffset;
    /**
     * -1 means no item is chosen for that layer, and paint skips any layer whose index is
     * negative. Any index of 0 or more must be valid for both the image loader and the offset
     * array of that layer.
     */
    private int hairIndex = -1, glassesIndex = -1, neckIndex = -1, faceIndex = -1, jacketIndex = -1;

    //Asset images
    private Image[] hairImages = new Image[7];
    /**
     * In this class these arrays only supply lengths to keyPressed: 7 hair, 7 glasses, 8 neck, 5
     * face and 7 jacket choices.
     */
    private Image[] glassesImages = new Image[7];
    private Image[] neckImages = new Image[8];
    private Image[] faceImages = new Image[5];
    private Image[] jacketImages = new Image[7];

    private Image handRightImage;
    private Image handLeftImage;

    //Y offsets for dynamic images
    private int [] hairYOffsets = { 14, 39, 0, 20, 21, 44, 33 };
    /**
     * Each offset is added to baseYOffset and bobOffset to give the top of the matching image, and
     * entry i belongs to item index i, so each length must match its item count.
     */
    private int [] glassesYOffsets = { 68, 70, 71, 73, 72, 74, 73 };
    private int [] faceYOffsets = { 92, 81, 96, 88, 93 };
    private int [] neckYOffsets = { 118, 113, 109, 117, 111, 118, 118, 110 };

    //Animation position
    private int bobOffset = 0;

    //Asset names
    private String hairNames[] = { "Funky Afro", "50s Throwback", "Wizard", "Top Hat", "Mexican Bandit", "Prince of Darkness", "Jolly Roger" };
    /**
     * Each name list is indexed like its layer and is shown as the title of the dressing screen.
     */
    private String glassesNames[] = { "Elton", "Edna", "Monocle", "Zollo", "Elvis", "Pirate", "Rose Tinted Shades" };
    private String neckNames[] = { "Smart Tie", "Scarf", "Trendy Bow Tie", "Bling!", "Diamond Dog", "School Tie", "Stylish Chain", "Pokadot Bow Tie" };
    private String faceNames[] = { "Lips!", "Clown", "Vampire", "Moustache", "Goatie" };
    private String jacketNames[] = { "Priest", "Flouncy Shirt", "Hells Angel", "Admiral",
        "Glam Rock", "Camouflage", "Spacesuit" };

    
    //Pirate, spacesuit and sunglasses require item in inventory
    private boolean hasSpaceSuit = false;
    /**
     * Each flag unlocks the last slot of its layer: the last hair, glasses and jacket entries can
     * only be reached while the matching flag is true.
     */
    private boolean hasPirateHat = false;
    private boolean hasTintedShades = false;

    //Status info
    private int quoteIndex = 0;
    private int reward = 0; //Calculated on game over
    private String[] quotes =
    {
        "Great, that's a good look",
        "I look stupid!",
        "I look like a freak!",
        "Just the style I'm looking for!",
        "Now that's just silly!",
        "Panda style!",
        "Great choice!",
        "Top style!",
        "Nice look",
        "I look stupid!",
        "Not really what im after today",
        "That's perfect for my mood today",
        "What a lovely outfit",
        "Perfect! I Love It!",
        "I'm the most stylish panda in the world"
    };
    /**
     * paint wraps this text to 110 px and centres each line.
     */
    private String splashText = "Choose a look for your panda, by choosing what to wear on its hair, face and shoulders.";

    //Menu
    private int tabCount = 5;
    private int selectedTab = 0;
    /**
     * There is one hand row per tab (0 hair, 1 glasses, 2 face, 3 neck, 4 jacket), so tabCount
     * must not exceed this array's length of 5.
     */
    private int[] handYOffsets = { 55, 80, 95, 110, 120 };
    private int handMargin = 3; //Space between edge of screen and panda hands
    /**
     * Runs 0 to 8 in steps of 2 and is added to the hand positions, pulling both hands inward.
     */
    private int bobAmount = 0; //Animation position
    private boolean bobbingUp = true; //Animation direction
    
    //Interaction state
    private int state = 0; //0=dressing up, 1=rating, 2=showing intro

    //Animation clock
    private long startTime = 0; //System time when game started.

    //Screen size
    private int canvasWidth;
    private int canvasHeight;

    //Animation thread
    private volatile Thread thread = null;
    private int frameCount = 0;

    //Constructor
    public PlayGameCanvas(MobilePet petMIDlet, Inventory inventory, GameResources resources, int w, int h)
    {
        //Keep a reference to the MIDlet
        setFullScreenMode(true);
        pet = petMIDlet;
        res = resources;
        this.inventory = inventory;
        // Layout uses these sizes passed in, not getWidth/getHeight, except when centring the
        // quote lines on the reward screen.
        this.canvasWidth = w;
        this.canvasHeight = h;
    }
    
    //Image management
    public final void loadResources()
    {
        if (res.logging) res.log("PlayGameCanvas.loadResources()", true);

        //Load in constant resources
        dressPanel = GameResources.loadImage("/game_panel.png");
        arrowImage = GameResources.loadImage("/games/green_up.png");
        GameResources.loadImage("/games/green_down.png");
        GameResources.loadImage("/games/red_up.png");
        GameResources.loadImage("/games/red_down.png");
        moneyIcon = GameResources.loadImage("/money.png");
        baseImage = GameResources.loadImage("/games/play/base.png");
        handRightImage = GameResources.loadImage("/games/play/hand_r.png");
        handLeftImage = GameResources.loadImage("/games/play/hand_l.png");

        // Centres the base image; e.g. a canvas 176 px wide and a base 120 px wide give an x
        // offset of 28.
        baseXOffset = (canvasWidth - baseImage.getWidth()) / 2;
        System.out.println("baseXOffset calc w:" + canvasWidth + " base.getWidth():" + baseImage.getWidth());
        baseYOffset = (canvasHeight - baseImage.getHeight()) / 2;
        System.out.println("baseYOffset calc h:" + canvasHeight + " base.getHeight():" + baseImage.getHeight());
        smallPanel = GameResources.loadImage("/panel_small.png");

        res.loadSound("click");

        if (res.logging) res.log("PlayGameCanvas.loadResources(): Resources loaded.", true);
    }

    public final void purgeResources()
    {
        if (res.logging) res.log("PlayGameCanvas.purgeResources()", true);

        // Clearing the thread ends the animation loop in the same step that drops the images it
        // paints.
        thread = null;

        //Static images
        dressPanel = null;
        arrowImage = null;
        moneyIcon = null;
        baseImage = null;
        hairImage = glassesImage = neckImage = faceImage = jacketImage = null;
        smallPanel = null;
        handRightImage = handLeftImage = null;

        res.unloadSounds();

        if (res.forceGc) System.gc();
        if (res.logging) res.log("PlayGameCanvas.purgeResources(): Resources purged.", true);
    }

    //Dynamic images
    private void loadHair(int index)
    {
        hairImage = GameResources.loadImage("/games/play/hair" + index + ".png");
    }

    private void loadGlasses(int index)
    {
        //Load the requested image
        glassesImage = GameResources.loadImage("/games/play/glasses" + index + ".png");
    }

    private void loadNeck(int index)
    {
        neckImage = GameResources.loadImage("/games/play/neck" + index + ".png");
    }

    private void loadFace(int index)
    {
        faceImage = GameResources.loadImage("/games/play/face" + index + ".png");
    }

    private void loadJacket(int index)
    {
        jacketImage = GameResources.loadImage("/games/play/jacket" + index + ".png");
    }

    /**
     * dressPanel serves as the marker: loadResources sets it and purgeResources clears it.
     */
    public final boolean isPurged()
    {
        if (dressPanel == null) return true;
        return false;
    }

    //Control
    public final void run()
    {
        Thread currentThread = Thread.currentThread();
        long sleepy = 0;
        long t = 0;
        long t2;

        while (thread == currentThread)
        {
            //Move hands
            if (bobbingUp == true)
            {
                // The equality checks only work because bobAmount starts at 0 and moves in steps
                // of 2. It goes 0, 2, 4, 6, 8 and back, so one full sway takes 8 frames, about 400
                // ms.
                bobAmount += 2;

                if (bobAmount == 8) bobbingUp = false;
            }
            else
            {
                bobAmount -= 2;

                if (bobAmount == 0) bobbingUp = true;
            }

            //Get time
            t = System.currentTimeMillis();

            //Update the display
            repaint();
            serviceRepaints();

            //Delay
            if ((t2 = System.currentTimeMillis()) - t < 50L)
            {
                // Sleeps only for what is left of the 50 ms frame: a 20 ms repaint gives a 30 ms
                // sleep, and a repaint of 50 ms or more gives none.
                sleepy = 50L - (t2 - t);

                try
                {
                    //Sleep
                    Thread.sleep(sleepy);
                }
                catch (Exception e) {  }
            }

            ++frameCount;
        }
    }

    public final void startThread()
    {
        // resetState clears the thread field first, so the null check below always passes and a
        // fresh thread starts. Any loop still running sees the field change and exits.
        resetState();

        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final void stopThread()
    {
        // run compares this field with its own thread on each pass, so setting it to null ends the
        // loop after the current frame.
        thread = null;
    }

    public final void resetState()
    {
        thread = null;
        frameCount = 0;
        startTime = System.currentTimeMillis();
        // Each round opens on the intro splash.
        state = 2;

        //Reset indexes
        hairIndex = -1; glassesIndex = -1; neckIndex = -1; faceIndex = -1; jacketIndex = -1;
        selectedTab = 0;

        //Registry values for conditional items
        hasSpaceSuit = inventory.getItemCount("space suit") > 0;
        hasTintedShades = inventory.getItemCount("tinted shades") > 0;
        hasPirateHat = inventory.getItemCount("pirate hat") > 0;
    }

    //Painting
    public final void paint(Graphics g)
    {
        // White fill over the whole canvas, so each frame starts clean before the layers go on.
        g.setColor(0x00ffffff);
        // Layers are drawn back to front: base, face, jacket, hair, glasses, neck. Anchor 20 is
        // TOP|LEFT, while the jacket uses 36 (BOTTOM|LEFT), so its bottom edge sits on the base
        // image's bottom.
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        //1. Panda
        g.drawImage(baseImage, baseXOffset, baseYOffset, 20);
        //2. Face
        if (faceIndex >= 0) g.drawImage(faceImage, (canvasWidth / 2) - (faceImage.getWidth() / 2), baseYOffset + faceYOffsets[faceIndex] + bobOffset, 20);
        //3. Jacket
        if (jacketIndex >= 0) g.drawImage(jacketImage, (canvasWidth / 2) - (jacketImage.getWidth() / 2), baseYOffset + baseImage.getHeight(), 36);
        //4. Hair
        if (hairIndex >= 0) g.drawImage(hairImage, (canvasWidth / 2) - (hairImage.getWidth() / 2), baseYOffset + hairYOffsets[hairIndex] + bobOffset, 20);
        //5. Glasses
        if (glassesIndex >= 0) g.drawImage(glassesImage, (canvasWidth / 2) - (glassesImage.getWidth() / 2), baseYOffset + glassesYOffsets[glassesIndex] + bobOffset, 20);
        //6. Neck
        if (neckIndex >= 0) g.drawImage(neckImage, (canvasWidth / 2) - (neckImage.getWidth() / 2), baseYOffset + neckYOffsets[neckIndex] + bobOffset, 20);

        //Top panel
        g.drawImage(smallPanel, (canvasWidth - smallPanel.getWidth()) / 2, 2, 20);

        //Splash screen
        if (state == 2)
        {
            // The splash panel's x comes from the logo's width, and its y leaves 2 + logo height +
            // 3 px at the top.
            int x = ((canvasWidth - res.logoImage.getWidth()) >> 1);
            int y = 0;

            //1. Header
            y = 2 + res.logoImage.getHeight() + 3;

            //2. Body
            g.drawImage(dressPanel, x, y, 20);

            //3. Text
            y += 10;
            // The 110 px wrap yields newline-separated text, which is split into lines drawn
            // centred, one font height apart.
            String[] lines = TextUtil.split("\n", res.font.wrap(splashText, 110));
            res.font.drawString(g, "Dress Up!", (canvasWidth - res.font.stringWidth("Dress Up!")) >> 1, 9);

            if (lines != null)
            {
                for (int i = 0; i < lines.length; ++i)
                {
                    res.font.drawString(g, lines[i], (canvasWidth - res.font.stringWidth(lines[i])) >> 1, y);
                    y += res.font.getHeight();
                }
            }

            //4. Buttons
            res.drawLeftSoftKey(g, this, "Menu");
            res.drawRightSoftKey(g, this, "Start");

            // Returning here keeps the intro from also drawing the hands or the reward screen.
            return;
        }
        
        //Dressing
        if (state != 1)
        {
            //Panda hands control selected menu item
            g.drawImage(handLeftImage, handMargin + bobAmount, baseYOffset + handYOffsets[selectedTab], 20);
            // The right hand mirrors the left: its x is measured from the right edge minus its own
            // width, and bobAmount pulls it inward.
            g.drawImage(handRightImage, canvasWidth - handMargin - handRightImage.getWidth() - bobAmount, baseYOffset + handYOffsets[selectedTab], 20);

            //Panel
            g.drawImage(smallPanel, (canvasWidth - smallPanel.getWidth()) / 2, 2, 20);

            //Group title
            String groupName = "Select a Style";

            // The title shows the current item's name for the selected tab, or the prompt when
            // that layer is empty.
            if (selectedTab == 0 && hairIndex >= 0) groupName = hairNames[hairIndex];
            else if (selectedTab == 1 && glassesIndex >= 0) groupName = glassesNames[glassesIndex];
            else if (selectedTab == 2 && faceIndex >= 0) groupName = faceNames[faceIndex];
            else if (selectedTab == 3 && neckIndex >= 0) groupName = neckNames[neckIndex];
            else if (selectedTab == 4 && jacketIndex >= 0) groupName = jacketNames[jacketIndex];

            //Panel headers
            res.font.drawString(g, groupName, (canvasWidth - res.font.stringWidth(groupName)) / 2, 9);

            //Buttons
            res.drawLeftSoftKey(g, this, "Continue");

            // Leaving here keeps the reward screen below for state 1 only.
            return;
        }

        //Reward screen
        g.drawImage(smallPanel, (canvasWidth - smallPanel.getWidth()) / 2, 2, 20);

        // The panel is centred, the text starts 8 px into it, and the labels sit 15 + 2 px in from
        // its left edge.
        int x = (canvasWidth - dressPanel.getWidth()) / 2;
        int y = 0;
        y += 2 + res.logoImage.getHeight() + 3;

        g.drawImage(dressPanel, x, y, 20);
        y += 8;
        x += 15;

        //Draw header
        res.font.drawString(g, "Dress Up Over!", (canvasWidth - res.font.stringWidth("Dress Up Over!")) >> 1, 9);

        //Buttons
        res.drawLeftSoftKey(g, this, "Continue");
        
        //Overview text
        String[] lines = TextUtil.split("\n", res.font.wrap("\"" + quotes[quoteIndex] + "\"", 110));

        // The quote is wrapped like the splash text, but lines are spaced one pixel tighter than
        // the font height.
        for (int i = 0; i < lines.length; ++i)
        {
            res.font.drawString(g, lines[i], (getWidth() - res.font.stringWidth(lines[i])) / 2, y);
            y += res.font.getHeight() - 1;
        }

        // Labels are drawn at x, with the arrows and money value 60 px to the right of them.
        y += res.font.getHeight() - 2;
        x += 2;
        
        res.font.drawString(g, "Happiness", x, y);
        g.drawImage(arrowImage, x + 60, y, 20);

        y += res.font.getHeight();
        res.font.drawString(g, "Grooming", x, y);
        g.drawImage(arrowImage, x + 60, y, 20);

        y += res.font.getHeight() + 1;
        res.font.drawString(g, "Money", x, y);
        g.drawImage(moneyIcon, x + 60, y, 20);
        // The reward is drawn 3 px after the money icon.
        res.font.drawString(g, Integer.toString(reward), x + 60 + moneyIcon.getWidth() + 3, y);
    }
    
    //Input
    public final void keyPressed(int k)
    {
        if (res.altSoftKeys == false && k == -6 || res.altSoftKeys == true && (k == -21 || k == 21))
        {
            // From the rating screen this key pays out and leaves, and from the intro it leaves
            // with nothing. From the dressing screen it ends the game and rolls the reward.
            if (state == 1)
            {
                // Pays out the reward rolled when dressing ended, plus a fixed 100 grooming.
                inventory.addMoney(reward);

                inventory.addGrooming(100);

                //Dress up over
                stopThread();
                pet.showMainMenu();
            }
            else if (state == 2)
            {
                //Intro menu key
                stopThread();
                pet.showMainMenu();
            }
            else
            {
                //Mark dress up over -- check rating
                state = 1;
                // The reward is 50 plus res.randomInt(100). quoteIndex must stay below quotes.length.
                reward = 50 + res.randomInt(100);
                quoteIndex = res.randomInt(quotes.length);

                //Play sound
                res.playSound("fanfare");
            }
        }
        else
        {
            //Leave info state
            if (state == 2)
            {
                // Any other key leaves the intro, and that same key is then handled below, so an
                // arrow press both starts dressing and changes an item.
                state = 0;
            }

            int gameAction = getGameAction(k);

            // Keys 9 and 3 are tested first, so they do nothing even if the device maps them to a
            // game action.
            if (k == KEY_NUM9 || k == KEY_NUM3)
            {
                //Ignored keys
            }
            else if (gameAction == RIGHT || k == KEY_NUM6)
            {
                //Panda changes item based on the selected tab
                if (selectedTab == 0)
                {
                    // Right steps forward and wraps to -1 (none). Without the pirate hat the wrap
                    // happens at index 5, so index 6 is skipped: 4 → 5 → -1 → 0.
                    hairIndex = ((!hasPirateHat && hairIndex == hairImages.length - 2) || hairIndex == hairImages.length - 1) ? -1 : hairIndex + 1;
                    loadHair(hairIndex);
                }
                else if (selectedTab == 1)
                {
                    // Same wrap rule: the last glasses slot is only reached when hasTintedShades
                    // is true.
                    glassesIndex = ((!hasTintedShades && glassesIndex == glassesImages.length - 2) || glassesIndex == glassesImages.length - 1) ? -1 : glassesIndex + 1;
                    loadGlasses(glassesIndex);
                }
                else if (selectedTab == 2)
                {
                    // Face and neck have no locked slot and cycle through every index before
                    // returning to -1.
                    faceIndex = (faceIndex >= faceImages.length - 1) ? -1 : faceIndex + 1;
                    loadFace(faceIndex);
                }
                else if (selectedTab == 3)
                {
                    neckIndex = (neckIndex >= neckImages.length - 1) ? -1 : neckIndex + 1;
                    loadNeck(neckIndex);
                }
                else if (selectedTab == 4)
                {
                    // Same wrap rule: the last jacket slot is only reached when hasSpaceSuit is
                    // true.
                    jacketIndex = ((!hasSpaceSuit && jacketIndex == jacketImages.length - 2) || jacketIndex == jacketImages.length - 1) ? -1 : jacketIndex + 1;
                    loadJacket(jacketIndex);
                }
            }
            else if (gameAction == LEFT || k == KEY_NUM4)
            {
                //Panda changes item based on the selected tab
                if (selectedTab == 0)
                {
                    // Left steps backward. From -1 it jumps to the last allowed slot, 5 without
                    // the pirate hat or 6 with it, and from 0 it goes to -1.
                    hairIndex = hairIndex == -1 ? (!hasPirateHat ? hairImages.length - 2 : hairImages.length - 1) : hairIndex - 1;
                    loadHair(hairIndex);
                }
                else if (selectedTab == 1)
                {
                    glassesIndex = glassesIndex == -1 ? (!hasTintedShades ? glassesImages.length - 2 : glassesImages.length - 1) : glassesIndex - 1;
                    loadGlasses(glassesIndex);
                }
                else if (selectedTab == 2)
                {
                    faceIndex = (faceIndex == -1) ? faceImages.length - 1 : faceIndex - 1;
                    loadFace(faceIndex);
                }
                else if (selectedTab == 3)
                {
                    neckIndex = (neckIndex == -1) ? neckImages.length - 1 : neckIndex - 1;
                    loadNeck(neckIndex);
                }
                else if (selectedTab == 4)
                {
                    jacketIndex = jacketIndex == -1 ? (!hasSpaceSuit ? jacketImages.length - 2 : jacketImages.length - 1) : jacketIndex - 1;
                    loadJacket(jacketIndex);
                }
            }
            else if (gameAction == UP || k == KEY_NUM2)
            {
                // Tabs stop at 0 and at tabCount - 1 rather than wrapping.
                if (selectedTab > 0) --selectedTab;
                System.out.println("baseYoffset " + baseYOffset);
            }
            else if (gameAction == DOWN || k == KEY_NUM8)
            {
                if (selectedTab < tabCount - 1) ++selectedTab;
                System.out.println("baseYoffset " + baseYOffset);
            }
        }
    }

    public final void keyReleased(int k)
    {
    
    }
}
