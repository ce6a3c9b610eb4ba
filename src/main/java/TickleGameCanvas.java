/*
 * Runs a timed keypad tickling mini-game on a full-screen canvas. loadResources must run before
 * play, because it creates the giggle thread and the floating-message list that keyPressed and
 * paint use. startGame resets the state and starts a thread that runs run() about every 50 ms: it
 * checks the clock, steps the tickle and limb animations, scrolls twenty numbered slots, publishes
 * the digit sitting in the box as expectedKey, ages the floating messages and repaints. keyPressed
 * runs on the UI thread and reads expectedKey and missCooldown, which the loop writes. A hit
 * starts limb animations and giggle requests, and a wrong key starts a miss cooldown. paint draws
 * the intro, play or time-up screen, chosen by showingIntro and timeUp.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game loop is this object's run() on gameThread. It keeps going only while that field still
 * refers to the running thread.
 */
public final class TickleGameCanvas extends Canvas implements Runnable {

    /* References to other objects */
    private MobilePet midlet = null;
    /**
     * Read for the pet's name and gender on the time-up screen, and adjusted by 100 when the
     * player leaves after time is up.
     */
    private Inventory petProfile = null;
    /**
     * Shared source of random numbers, sounds, fonts, the logo, soft-key drawing and the logging
     * and GC flags.
     */
    private GameResources services = null;

    /* Intro */
    private String instructionText = "Tickle your panda to make it behave! " +
        "Press the numbers as they pass through the box to tickle your panda.";
    /**
     * Set by reset and cleared by the first non-exit key press. While it is true, run() skips
     * every game update and only repaints, so the time limit does not run down.
     */
    private boolean showingIntro = true;

    /* Thread variables */
    private volatile Thread gameThread = null;
    /**
     * Given to the constructor and used for the background fill, centring and the clip reset. Some
     * positions use getWidth() instead.
     */
    private int canvasWidth, canvasHeight;

    /* Images */
    private Image[] leftArmFrames = new Image[4]; // Images for left arm animation
    private Image[] rightArmFrames = new Image[4]; // Images for right arm animation
    private Image[] leftLegFrames = new Image[4]; // Images for left leg animation
    private Image[] rightLegFrames = new Image[4]; // Images for right leg animation
    /**
     * Also acts as the loaded marker that isPurged checks.
     */
    private Image panelImage; // Game panel image
    private Image keyBarImage; // Keys image
    private Image crossImage; // Cross image
    /**
     * Indexed by tickleFrame, which the loop keeps within 0..2.
     */
    private Image[] tickleImages = new Image[3]; // Tickle images

    /* Tickle animation settings */
    private int[][] tickleSlotPositions = {
        {31, 73}, // Slot 0 - Key 7
        {80, 73}, // Slot 1 - Key 9
        {35, 25}, // Slot 2 - Key 1
        {80, 25}, // Slot 3 - Key 3
        {57, 25}, // Slot 4 - Key 2

        {38, 50}, // Slot 5 - Key 4
        {80, 50}, // Slot 6 - Key 6
        {57, 73}, // Slot 7 - Key 8
        {57, 50}  // Slot 8 - Key 5
    };
    /**
     * Index into tickleSlotPositions. Set by the hit branches of keyPressed and then overwritten
     * by its key switch.
     */
    private int tickleSlot = 0;
    /**
     * Moves 0→1→2 and back. At 3 it is pulled back to 2, so each cycle draws 1,2,2,1,0 before the
     * repeat count drops.
     */
    private int tickleFrame = 0;
    private int tickleFrameMax = 3;
    /**
     * Set by a hit. Neither the loop nor reset clears it, so after the repeats run out the overlay
     * stays drawn at frame 0.
     */
    private boolean tickling = false;
    private boolean tickleReturning = false;
    /**
     * Out-and-back cycles still to play. At 0 the frame no longer moves.
     */
    private int tickleRepeatsLeft = 0;
    /**
     * Shared by the tickle overlay and all four limbs, so every started animation runs three
     * cycles.
     */
    private int tickleRepeatCount = 3;

    /* Limb animation settings */
    private boolean rightLegTickling = false;
    /**
     * Each limb has four fields: a running flag, a direction, a frame 0..3 that indexes its four
     * images, and the cycles left. keyPressed sets them and advanceAnimations steps them.
     */
    private boolean rightLegExtending = true;
    private int rightLegFrame = 0;
    private int rightLegRepeatsLeft = 0;
    private boolean leftLegTickling = false;
    private boolean leftLegExtending = true;
    private int leftLegFrame = 0;
    private int leftLegRepeatsLeft = 0;
    private boolean leftArmTickling = false;
    private boolean leftArmExtending = true;
    private int leftArmFrame = 0;
    private int leftArmRepeatsLeft = 0;
    private boolean rightArmTickling = false;
    private boolean rightArmExtending = true;
    private int rightArmFrame = 0;
    private int rightArmRepeatsLeft = 0;

    /* General level settings */
    private int elapsedFrames = 0;
    /**
     * Play length, counted from startTime, which is set again when the intro is dismissed.
     */
    private long gameSeconds = 45;

    /* Key pass settings */
    private long startTime = 0;
    /**
     * Set by the loop when the time runs out. It selects the end screen and allows the profile
     * adjustment on exit.
     */
    private boolean timeUp = false;
    /**
     * Twenty rows of {digit index 0..8, position}. Each frame lowers the position by one, and
     * paint draws a slot at centre plus position×2 pixels.
     */
    private int[][] slots = new int[20][2];
    /**
     * Gaps between slots are slotMinGap plus randomInt(slotGapRange). reset uses this and so does
     * recycling in run().
     */
    private int slotGapRange = 30;
    private int slotMinGap = 20;
    /**
     * A slot counts as in the box while its position is strictly between -10 and 10. That is 19
     * frames, about 0.95 s at 50 ms a frame.
     */
    private int hitWindow = 10;
    /**
     * Keypad number 1..9 of the slot in the box, or -1 when the box is empty. It is written once
     * per frame by the game thread.
     */
    private int expectedKey = -1;
    /**
     * Frames left in which presses cannot score and the cross is drawn. It is set to
     * missCooldownFrames (30, about 1.5 s) on each miss.
     */
    private int missCooldown = 0;
    private int missCooldownFrames = 30;

    /* Floating messages */
    private Vector floatingMessages;
    /**
     * Sprite sheets of stacked messages. The positive rows are 9 px tall and the negative rows 11
     * px, and a message's row picks which strip shows through the clip.
     */
    private Image positiveMessageImage, negativeMessageImage;
    /**
     * Recomputed in paint on every frame.
     */
    private int messageX = 70, messageY = 150;
    /**
     * Starting frame count given to each FloatingMessage. paint subtracts framesLeft from it to
     * get how far the message has risen.
     */
    private int messageHeight = 15;

    /* Count the correct key presses and the numbers that passed the box */
    private int correctCount = 0;
    /**
     * passedCount goes up as each slot reaches exactly -hitWindow. correctCount goes up once per
     * limb started, so key 5 adds four.
     */
    private int passedCount = 0;

    /* Giggle sounds thread */
    private GiggleThread giggler;

    /**
     * reset needs services, because it draws random slot digits and gaps. It also fills the slots
     * and the start time before any thread exists.
     */
    public TickleGameCanvas( MobilePet midlet, Inventory petProfile, GameResources services, int canvasWidth, int canvasHeight ) {
        this.setFullScreenMode( true );
        this.midlet = midlet;
        this.services = services;
        this.petProfile = petProfile;
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        this.reset();
    }

    /* Load the resources required by the game (returns: N/A) */
    public final void loadResources() {
        /* Load images */
        if ( this.services.logging ) this.services.log( "TickleGameCanvas.loadResources()", true );
        // Four frames per limb, matching the 0..3 frame range that advanceAnimations uses.
        for ( int c = 0; c < 4; c++ ) {
            this.rightArmFrames[c] = GameResources.loadImage( "/games/dis/right_arm_" + c + ".png" );
            this.leftArmFrames[c] = GameResources.loadImage( "/games/dis/left_arm_" + c + ".png" );
            this.rightLegFrames[c] = GameResources.loadImage( "/games/dis/right_leg_" + c + ".png" );
            this.leftLegFrames[c] = GameResources.loadImage( "/games/dis/left_leg_" + c + ".png" );
        }
        for ( int c = 0; c < 3; c++ ) this.tickleImages[c] = GameResources.loadImage( "/games/dis/tickle_" + c + ".png" );
        this.keyBarImage = GameResources.loadImage( "/games/dis/keybar.png" );
        this.crossImage = GameResources.loadImage( "/games/dis/cross.png" );
        this.positiveMessageImage = GameResources.loadImage( "/games/dis/positive_msgs.png" );
        this.negativeMessageImage = GameResources.loadImage( "/games/dis/negative_msgs.png" );
        // isPurged reports loaded or purged from this image alone.
        this.panelImage = GameResources.loadImage( "/game_panel.png" );
        GameResources.loadImage( "/games/green_up.png" );
        GameResources.loadImage( "/games/green_down.png" );
        GameResources.loadImage( "/games/red_up.png" );
        GameResources.loadImage( "/games/red_down.png" );
        GameResources.loadImage( "/money.png" );

        /* Create giggle sounds thread */
        this.giggler = new GiggleThread( this, this.services );

        /* Set up floating messages */
        this.floatingMessages = new Vector();

        /* Log a finished message and return */
        if ( this.services.logging ) this.services.log( "TickleGameCanvas.loadResources(): Resources loaded.", true );
    }

    /* Unload resources from memory */
    public final void purgeResources() {
        /* Clear variables */
        if ( this.services.logging ) this.services.log( "TickleGameCanvas.purgeResources()", true );
        // Clearing the thread field makes the loop exit after its current pass. That pass still
        // holds its own list reference, but paint would read the nulled images.
        this.gameThread = null;
        this.panelImage = null;
        for ( int c = 0; c < 4; c++ ) {
            this.rightArmFrames[c] = null;
            this.leftArmFrames[c] = null;
            this.rightLegFrames[c] = null;
            this.leftLegFrames[c] = null;
        }
        for ( int c = 0; c < 3; c++ ) this.tickleImages[c] = null;
        this.keyBarImage = null;
        this.crossImage = null;
        this.floatingMessages = null;
        this.negativeMessageImage = null;
        this.positiveMessageImage = null;

        /* Call the garbage collector and return */
        if ( this.services.forceGc ) System.gc();
        if ( this.services.logging ) this.services.log( "TickleGameCanvas.purgeResources(): Resources purged.", true );
    }

    /* Returns true if game resources are not in memory */
    public final boolean isPurged() {
        /* If the panel image hasn't been loaded return true */
        if ( this.panelImage == null ) return true;
        else return false;
    }

    /* Thread main method - Inherited from Runnable interface */
    public final void run() {
        /* Get reference to the thread then loop until the game stops */
        Thread t = Thread.currentThread();
        // purgeResources may clear the field while a pass still runs, so the loop keeps the list
        // it started with.
        Vector messages = this.floatingMessages;
        // Exits once stopGame, reset, purgeResources or the time-up check clears the field, or
        // once a newer startGame replaces it.
        while ( this.gameThread == t ) {
            /* Check to see if the player ran out of time */
            if ( this.showingIntro == false ) {
                // With gameSeconds 45, play ends 45000 ms after startTime. The rest of this pass
                // still runs and repaints, so the end screen gets drawn.
                if ( System.currentTimeMillis() >= this.startTime + (this.gameSeconds * 1000) ) {
                    this.gameThread = null;
                    this.timeUp = true;
                    this.services.playSound( "fanfare" );
                }
            }

            /* Tickle animation */
            if ( this.showingIntro == false ) {
                // Counts only frames played after the intro.
                this.elapsedFrames++;
                // Frames only move while tickleRepeatsLeft is above zero. Reaching -1 on the way
                // back resets the frame to 0 and uses up one cycle, and reaching tickleFrameMax
                // turns it around at frame 2.
                if ( tickling == true ) {
                    if ( tickleReturning == true ) {
                        if ( tickleRepeatsLeft > 0 ) tickleFrame--;
                        if ( tickleFrame == -1 ) {
                            tickleFrame = 0;
                            tickleReturning = false;
                            tickleRepeatsLeft--;
                        }
                    }
                    else {
                        if ( tickleRepeatsLeft > 0 ) tickleFrame++;
                        if ( tickleFrame == tickleFrameMax ) {
                            tickleFrame--;
                            tickleReturning = true;
                        }
                    }
                }

                /* If we're on a miss cooldown, take off a cooldown frame */
                if ( missCooldown > 0 ) missCooldown--;

                /* Check limb animations */
                advanceAnimations();

                /* Field moving */
                // The key is built in nextKey, so a key press during the loop still reads the
                // last frame's key and never a half-built -1.
                int nextKey = -1;
                // Every slot moves one step toward the left each frame. A slot found in the box
                // sets nextKey, and a later slot in the array overrides an earlier one.
                for ( int c = 0; c < slots.length; c++ ) {
                    slots[c][1]--;
                    if (( slots[c][1] < hitWindow ) && ( slots[c][1] > -hitWindow )) nextKey = slots[c][0] + 1;
                    // Positions drop by exactly one per frame, so each pass through the box is
                    // counted once.
                    if ( slots[c][1] == -hitWindow ) passedCount++;

                    /* Move a slot to the back of the queue */
                    if ( slots[c][1] <= -(getWidth() / 2) ) {
                        // A slot is recycled once it is half a screen left of centre. With width
                        // 176 that is position -88, drawn 176 px left of centre, fully off screen.
                        // It goes behind the furthest other slot; the search starts at 0, so an
                        // all-negative field restarts from 0.
                        int highestValue = 0;
                        for ( int d = 0; d < slots.length; d++ ) {
                            if ( d != c ) {
                                if ( slots[d][1] > highestValue ) highestValue = slots[d][1];
                            }
                        }
                        // For example, if the furthest slot is at 300 and randomInt returns 7, the
                        // slot moves to 327. Its digit is kept.
                        slots[c][1] = highestValue + slotMinGap + this.services.randomInt( slotGapRange );
                    }
                }
                // Published once per frame, after every slot has moved.
                expectedKey = nextKey;

                /* Move and purge floating messages */
                for ( int c = 0; c < messages.size(); c++ ) {
                    // When a message expires it is removed and c is stepped back, so the element
                    // that slides into index c is not skipped.
                    FloatingMessage message = (FloatingMessage)messages.elementAt( c );
                    message.advance();
                    if ( message.framesLeft > 0 ) messages.setElementAt( message, c );
                    else {
                        messages.removeElementAt( c );
                        c--;
                    }
                }
            }

            /* Repaint the display and wait to start the loop again */
            long lastStartTime = System.currentTimeMillis();
            // serviceRepaints blocks until paint finishes, so the measured time includes drawing.
            // A 20 ms paint leads to a 30 ms sleep, which holds the loop near 50 ms a frame; 50 ms
            // or more means no sleep.
            repaint();
            serviceRepaints();
            long timeTaken = System.currentTimeMillis() - lastStartTime;
            if ( timeTaken < 50 ) {
                try {
                    Thread.sleep( 50 - timeTaken );
                } catch ( Exception e ) { }
            }
        }
    }

    /* Advance the animations */
    private void advanceAnimations() {
        /* Check right leg animation */
        if ( this.rightLegTickling == true ) {
            // One cycle steps the frame 1,2,3, holds 3 on the turn, then 2,1,0 and counts down.
            // That makes 7 frames, so three cycles last about 21 frames. At zero the flag clears
            // with the frame back at 0.
            if ( this.rightLegExtending == true ) {
                this.rightLegFrame++;
                if ( this.rightLegFrame == 4 ) {
                    this.rightLegFrame = 3;
                    this.rightLegExtending = false;
                }
            }
            else {
                this.rightLegFrame--;
                if (this.rightLegFrame == 0 ) {
                    this.rightLegExtending = true;
                    this.rightLegRepeatsLeft--;
                    if ( this.rightLegRepeatsLeft == 0 ) this.rightLegTickling = false;
                }
            }
        }
        /* Check left leg animation */
        if ( this.leftLegTickling == true ) {
            // Same stepping as the right leg, for the left leg.
            if ( this.leftLegExtending == true ) {
                this.leftLegFrame++;
                if ( this.leftLegFrame == 4 ) {
                    this.leftLegFrame = 3;
                    this.leftLegExtending = false;
                }
            }
            else {
                this.leftLegFrame--;
                if (this.leftLegFrame == 0 ) {
                    this.leftLegExtending = true;
                    this.leftLegRepeatsLeft--;
                    if ( this.leftLegRepeatsLeft == 0 ) this.leftLegTickling = false;
                }
            }
        }
        /* Check left arm animation */
        if ( this.leftArmTickling == true ) {
            // Same stepping as the right leg, for the left arm.
            if ( this.leftArmExtending == true ) {
                this.leftArmFrame++;
                if ( this.leftArmFrame == 4 ) {
                    this.leftArmFrame = 3;
                    this.leftArmExtending = false;
                }
            }
            else {
                this.leftArmFrame--;
                if (this.leftArmFrame == 0 ) {
                    this.leftArmExtending = true;
                    this.leftArmRepeatsLeft--;
                    if ( this.leftArmRepeatsLeft == 0 ) this.leftArmTickling = false;
                }
            }
        }
        /* Check right arm animation */
        if ( this.rightArmTickling == true ) {
            // Same stepping as the right leg, for the right arm.
            if ( this.rightArmExtending == true ) {
                this.rightArmFrame++;
                if ( this.rightArmFrame == 4 ) {
                    this.rightArmFrame = 3;
                    this.rightArmExtending = false;
                }
            }
            else {
                this.rightArmFrame--;
                if (this.rightArmFrame == 0 ) {
                    this.rightArmExtending = true;
                    this.rightArmRepeatsLeft--;
                    if ( this.rightArmRepeatsLeft == 0 ) this.rightArmTickling = false;
                }
            }
        }
    }

    /* Start the game */
    public final void startGame() {
        /* Reset and start the game loop */
        this.reset();
        // reset has just cleared gameThread, so this check always passes and a fresh thread
        // starts. Any older loop sees the field change and exits.
        if ( this.gameThread == null ) {
            this.gameThread = new Thread( this );
            this.gameThread.start();
        }
    }

    /* Stop the game */
    public final void stopGame() {
        // The loop exits after its current pass. The giggler exists only if loadResources has run,
        // hence the null check.
        this.gameThread = null;
        if ( this.giggler != null ) this.giggler.stop();
    }

    /* Reset the level */
    public final void reset() {
        /* Set initial game variables */
        this.elapsedFrames = 0;
        // Returns to the intro screen. The loop keeps running but changes no game state until a
        // key press clears showingIntro.
        this.timeUp = false;
        this.showingIntro = true;
        this.passedCount = 0;
        this.correctCount = 0;

        /* Set start time */
        this.startTime = System.currentTimeMillis();

        /* Set up slots */
        for ( int c = 0; c < slots.length; c++ ) {
            // Digits are stored as 0..8 and shown as 1..9. Positions build up from the previous
            // slot: for example, gaps of 25 and 40 put the first two slots at 25 and 65, so the
            // first slot starts at least slotMinGap right of the box.
            slots[c][0] = this.services.randomInt( 9 );
            if ( c == 0 ) slots[c][1] = slotMinGap + this.services.randomInt( slotGapRange );
            else slots[c][1] = slots[c - 1][1] + slotMinGap + this.services.randomInt( slotGapRange );
        }

        /* Clear the game thread */
        this.gameThread = null;
    }

    /* Paint the display */
    public final void paint( Graphics g ) {
        /* Fill the background with white */
        g.setColor( 0xFFFFFF );
        // Clears the whole canvas, because each screen draws only part of it.
        g.fillRect( 0, 0, canvasWidth, canvasHeight );

        /* Paint time/intro messages */
        if ( this.showingIntro == true ) {
            /* Display the logo */
            int logoX = ( getWidth() - this.services.logoImage.getWidth() ) / 2;
            // The logo is centred at the top, with the panel image 3 px below it.
            int logoY = 2;
            g.drawImage( this.services.logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT );
            logoY += this.services.logoImage.getHeight() + 3;

            /* Display the top bar */
            g.drawImage( this.panelImage, logoX, logoY, Graphics.TOP | Graphics.LEFT );

            /* Draw the level instructions on the display */
            logoY += 8;
            // The text is wrapped to width 105 and split on newlines. Each line is centred, and y
            // steps down by the font height.
            String[] lines = TextUtil.split( "\n" , this.services.font.wrap( this.instructionText, 105 ));
            for ( int c = 0; c < lines.length; c++ ) {
                this.services.font.drawString( g, lines[c], ( getWidth() - this.services.font.stringWidth( lines[c] )) / 2,
                                               logoY );
                logoY = logoY + this.services.font.getHeight();
            }

            /* Draw the screen title and soft keys */
            this.services.font.drawString( g, "Discipline",
                                           (( this.canvasWidth - this.services.font.stringWidth(
                                               "Discipline" )) >> 1 ), 9 );
            // Any key other than the exit soft key leaves the intro, which is what the "Start"
            // label refers to.
            this.services.drawLeftSoftKey( g, this, "Menu" );
            this.services.drawRightSoftKey( g, this, "Start" );
        }
        else if ( this.timeUp == false ) {
            /* Draw the limb frame images */
            int legX = ( this.canvasWidth - 121 ) / 2;
            // The limb block is 121 px wide and centred. Legs are drawn from y 8, arms below them
            // at the leg image height, and the right-hand images are offset by the left image
            // width.
            int legY = 0;
            g.drawImage( this.leftLegFrames[this.leftLegFrame], legX, 8 + legY, Graphics.TOP | Graphics.LEFT );
            g.drawImage( this.rightLegFrames[this.rightLegFrame], legX + this.leftLegFrames[0].getWidth(), 8 + legY,
                         Graphics.TOP | Graphics.LEFT );
            g.drawImage( this.leftArmFrames[this.leftArmFrame], legX, 8 + this.leftLegFrames[0].getHeight() + legY,
                         Graphics.TOP | Graphics.LEFT );
            g.drawImage( this.rightArmFrames[this.rightArmFrame], legX + this.leftArmFrames[0].getWidth(),
                         8 + this.leftLegFrames[0].getHeight() + legY, Graphics.TOP | Graphics.LEFT );

            /* Paint tickle */
            if ( this.tickling == true ) {
                // The overlay position is relative to the limb block's origin, the same origin the
                // limbs use.
                g.drawImage( this.tickleImages[this.tickleFrame], legX +
                    this.tickleSlotPositions[this.tickleSlot][0], 8 + this.tickleSlotPositions[this.tickleSlot][1],
                    Graphics.TOP | Graphics.LEFT );
            }

            /* Draw the passing numbers */
            for ( int c = 0; c < this.slots.length; c++ ) {
                // x is centre plus position×2, so position 10 draws 20 px right of centre. All
                // twenty slots are drawn, including those far off screen.
                this.services.numberFont.drawString( g, Integer.toString(
                    this.slots[c][0] + 1), (this.canvasWidth / 2) + (this.slots[c][1] * 2), 108 );
            }

            /* Draw the key bar */
            g.drawImage( this.keyBarImage, 0, 105, Graphics.TOP | Graphics.LEFT );

            /* Draw cross if the player missed */
            if ( this.missCooldown > 0 ) g.drawImage( this.crossImage, 52, 108, Graphics.TOP | Graphics.LEFT );

            /* Draw floating messages */
            this.messageX = (this.canvasWidth - this.positiveMessageImage.getWidth()) / 2;
            this.messageY = 88;
            for ( int c = 0; c < this.floatingMessages.size(); c++ ) {
                FloatingMessage message = (FloatingMessage)this.floatingMessages.elementAt( c );
                // rise grows as framesLeft falls below messageHeight, lifting the message. With
                // messageHeight 15, framesLeft 5 draws it 10 pixels higher.
                int rise = this.messageHeight - message.framesLeft;
                // The clip shows one 9 px strip, and the sheet is shifted up by row×9 so that row
                // lines up with it. For row 2 with rise 4, the sheet is drawn at 88−18−4 = 66 and
                // the clip starts at 84.
                if ( message.negative == false ) {
                    g.setClip( this.messageX, this.messageY - rise, this.positiveMessageImage.getWidth(), 9 );
                    g.drawImage( this.positiveMessageImage, this.messageX, this.messageY - (message.row * 9) - rise,
                                 Graphics.TOP | Graphics.LEFT );
                }
                else {
                    // Same technique, using the negative sheet's 11 px rows.
                    g.setClip( this.messageX, this.messageY - rise, this.negativeMessageImage.getWidth(), 11 );
                    g.drawImage( this.negativeMessageImage, this.messageX, this.messageY - (message.row * 11) - rise,
                                 Graphics.TOP | Graphics.LEFT );
                }
                // Restores the full clip so that the logo and text drawn next are not cut off.
                g.setClip( 0, 0, canvasWidth, canvasHeight );
            }

            /* Display the logo and time left */
            int logoX = (getWidth() - this.services.logoImage.getWidth()) / 2;
            g.drawImage( this.services.logoImage, logoX, 2, Graphics.TOP | Graphics.LEFT );

            /* Paint the time left */
            long elapsedSeconds = ( System.currentTimeMillis() - this.startTime ) / 1000;
            // The count is in whole seconds. After 12.7 s it shows "Time: 33".
            this.services.font.drawString( g, "Time: " + ( this.gameSeconds - elapsedSeconds ), ( canvasWidth - this.services.font.stringWidth( "Time: " + ( this.gameSeconds - elapsedSeconds ) ) ) / 2, 9 );

            /* Draw the soft keys */
            this.services.drawLeftSoftKey( g, this, "Menu" );
        }
        else {
            /* Display the logo and top bar */
            int logoX = ( getWidth() - this.services.logoImage.getWidth() ) / 2;
            // End screen: logo and panel, laid out as on the intro.
            int logoY = 2;
            g.drawImage( this.services.logoImage, logoX, logoY, Graphics.TOP | Graphics.LEFT );
            logoY += this.services.logoImage.getHeight() + 3;
            g.drawImage( this.panelImage, logoX, logoY, Graphics.TOP | Graphics.LEFT );

            /* Draw the screen title and soft keys */
            this.services.font.drawString( g, "Tickling Over!", (( this.canvasWidth -
                                                                  this.services.font.stringWidth( "Tickling Over!" )) >> 1 ), 9 );
            // This soft key leads to the exit branch of keyPressed, which adjusts the profile
            // because timeUp is set.
            this.services.drawLeftSoftKey( g, this, "Continue" );

            /* Draw win message */
            logoY += 10;
            // The pronoun comes from the gender value: 0 gives " him " and anything else " her ".
            String winMessage = this.petProfile.getPetName() + " has calmed down now.";
            winMessage = winMessage + " You can also play Kiss Chase to stop";
            winMessage = winMessage + ((this.petProfile.getGender() == 0) ? " him " : " her ");
            winMessage = winMessage + "getting naughty.";
            // Wrapped and centred the same way as the intro text.
            String[] lines = TextUtil.split( "\n" , this.services.font.wrap( winMessage, 105 ));
            for ( int c = 0; c < lines.length; c++ ) {
                this.services.font.drawString( g, lines[c], ( getWidth() - this.services.font.stringWidth( lines[c]
                                                                                                          )) / 2, logoY );
                logoY = logoY + this.services.font.getHeight();
            }
        }
    }

    /* Key pressed event handler */
    public final void keyPressed( int keyCode ) {
        /* Check for the exit soft key */
        if (( ! this.services.altSoftKeys && keyCode == -6) || ( this.services.altSoftKeys &&
            ( keyCode == -21 || keyCode == 21 ) )) {
            /* Return to main menu */
            if ( this.timeUp ) this.petProfile.adjust( 100 );
            // The profile changes only when the game has finished. The thread and giggler stop
            // before the menu is shown.
            this.stopGame();
            this.midlet.showMainMenu();
        }

        /* Check for continue key */
        else if ( this.showingIntro == true ) {
            /* Start the game */
            this.showingIntro = false;
            // The time limit starts from this press rather than from reset. The giggler's start is
            // ignored if its thread already exists.
            this.startTime = System.currentTimeMillis();
            this.giggler.start();
        }

        else {
            /* Register any key presses and check for success */
            int keyNum = keyToNumber( keyCode );
            // expectedKey > 0 stops non-digit keys, which keyToNumber maps to -1, from matching an
            // empty box.
            if (( this.missCooldown == 0 ) && ( expectedKey > 0 ) && ( keyNum == expectedKey )) {
                // A hit needs no active cooldown, a non-empty box and the matching digit. The four
                // checks below are independent: key 5 matches all four limbs, key 2 both legs, key
                // 8 both arms, key 4 the left limbs, key 6 the right limbs.
                this.floatingMessages.addElement( new FloatingMessage( this, this.services.randomInt( 4 ), this.messageHeight, false ) );
                // Keys 1, 2, 4 and 5 animate the left leg.
                if (( keyNum == 1 ) || ( keyNum == 2 ) || ( keyNum == 4 ) || ( keyNum == 5 )) {
                    this.tickling = true;
                    this.tickleSlot = 2;
                    this.tickleFrame = 0;
                    this.tickleReturning = false;
                    this.tickleRepeatsLeft = this.tickleRepeatCount;
                    this.leftLegTickling = true;
                    this.leftLegExtending = true;
                    this.leftLegFrame = 0;
                    this.leftLegRepeatsLeft = this.tickleRepeatCount;
                    this.giggler.requestGiggle();
                    this.correctCount++;
                }
                // Keys 2, 3, 5 and 6 animate the right leg.
                if (( keyNum == 3 ) || ( keyNum == 2 ) || ( keyNum == 6 ) || ( keyNum == 5 )) {
                    this.tickling = true;
                    this.tickleSlot = 3;
                    this.tickleFrame = 0;
                    this.tickleReturning = false;
                    this.tickleRepeatsLeft = this.tickleRepeatCount;
                    this.rightLegTickling = true;
                    this.rightLegExtending = true;
                    this.rightLegFrame = 0;
                    this.rightLegRepeatsLeft = this.tickleRepeatCount;
                    this.giggler.requestGiggle();
                    this.correctCount++;
                }
                // Keys 4, 5, 7 and 8 animate the left arm.
                if (( keyNum == 7 ) || ( keyNum == 8 ) || ( keyNum == 4 ) || ( keyNum == 5 )) {
                    this.tickling = true;
                    this.tickleSlot = 0;
                    this.tickleFrame = 0;
                    this.tickleReturning = false;
                    this.tickleRepeatsLeft = this.tickleRepeatCount;
                    this.leftArmTickling = true;
                    this.leftArmExtending = true;
                    this.leftArmFrame = 0;
                    this.leftArmRepeatsLeft = this.tickleRepeatCount;
                    this.giggler.requestGiggle();
                    this.correctCount++;
                }
                // Keys 5, 6, 8 and 9 animate the right arm.
                if (( keyNum == 9 ) || ( keyNum == 6 ) || ( keyNum == 8 ) || ( keyNum == 5 )) {
                    this.tickling = true;
                    this.tickleFrame = 0;
                    this.tickleReturning = false;
                    this.tickleRepeatsLeft = this.tickleRepeatCount;
                    this.rightArmTickling = true;
                    this.rightArmExtending = true;
                    this.rightArmFrame = 0;
                    this.rightArmRepeatsLeft = this.tickleRepeatCount;
                    this.giggler.requestGiggle();
                    this.correctCount++;
                }
            }
            else if ( keyNum != expectedKey ) {
                // Reached when nothing scored and the key differs from expectedKey. Key 0 never
                // matches, because expectedKey is 1..9 or -1. A non-digit key counts as a miss
                // only while a digit is in the box, and a wrong key during a cooldown restarts the
                // full 30 frames.
                this.missCooldown = this.missCooldownFrames;
                this.floatingMessages.addElement( new FloatingMessage( this, this.services.randomInt( 4 ), this.messageHeight, true ) );
            }

            /* Move the tickle position to the pressed key */
            switch ( keyCode ) {
                // Runs for hits and misses alike, moving the overlay to the pressed key's slot.
                // Key 0 and non-digit keys leave it where it is.
                case Canvas.KEY_NUM1:
                    this.tickleSlot = 2;
                    break;
                case Canvas.KEY_NUM3:
                    this.tickleSlot = 3;
                    break;
                case Canvas.KEY_NUM4:
                    this.tickleSlot = 5;
                    break;
                case Canvas.KEY_NUM5:
                    this.tickleSlot = 8;
                    break;
                case Canvas.KEY_NUM7:
                    this.tickleSlot = 0;
                    break;
                case Canvas.KEY_NUM9:
                    this.tickleSlot = 1;
                    break;
                case Canvas.KEY_NUM2:
                    this.tickleSlot = 4;
                    break;
                case Canvas.KEY_NUM6:
                    this.tickleSlot = 6;
                    break;
                case Canvas.KEY_NUM8:
                    this.tickleSlot = 7;
                    break;
             }
        }
    }

    /* Key released event handler */
    public final void keyReleased( int keyCode ) { }

    /* Convert game keypad keys to a number (-1 for other keys) */
    private static int keyToNumber( int keyCode ) {
        // Uses the standard keypad constants of Canvas, so each return value equals the digit
        // printed on the key.
        switch ( keyCode ) {
            case Canvas.KEY_NUM0 : return 0;
            case Canvas.KEY_NUM1 : return 1;
            case Canvas.KEY_NUM2 : return 2;
            case Canvas.KEY_NUM3 : return 3;
            case Canvas.KEY_NUM4 : return 4;
            case Canvas.KEY_NUM5 : return 5;
            case Canvas.KEY_NUM6 : return 6;
            case Canvas.KEY_NUM7 : return 7;
            case Canvas.KEY_NUM8 : return 8;
            case Canvas.KEY_NUM9 : return 9;
            default : return -1;
        }
    }
}
