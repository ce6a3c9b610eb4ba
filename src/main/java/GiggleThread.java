/* Giggle sounds thread */
final class GiggleThread implements Runnable {

    /* References to other objects */
    private GameResources services;

    /* Thread settings */
    private volatile boolean running = false;
    /**
     * Never cleared, so only the first start() launches a thread.
     */
    private Thread giggleThread = null;
    private volatile boolean giggleRequested = false;

    /*
     * Constructor
     *
     * Parameters -
     *      GameResources services - Reference to common game resources
     */
    GiggleThread( TickleGameCanvas parent, GameResources services ) {
        /* Set the class variables */
        this.services = services;
    }

    /* Thread method */
    public final void run() {
        /* Start thread */
        synchronized ( this ) {
            // lastNumber starts at 0, so the first giggle is never giggle0.
            int lastNumber = 0, newNumber = 0;
            int threadDelays[] = { 1500, 1000, 1600 };
            while ( this.running == true ) {
                // Requests made during a sleep are kept by the flag and played afterwards, but
                // several become one.
                if ( this.giggleRequested == true ) {
                    this.giggleRequested = false;
                    /* Pick a giggle different from the last one played */
                    while ( ( newNumber = this.services.randomInt( 3 ) ) == lastNumber ) {}
                    lastNumber = newNumber;
                    this.services.playSound( "giggle" + newNumber );
                    try {
                        // Wait the listed delay plus 600 ms so giggles do not overlap.
                        Thread.sleep( threadDelays[newNumber] + 600 );
                    } catch ( Exception e ) {
                        e.printStackTrace();
                    }
                }
                else {
                    try {
                        Thread.sleep( 250 );
                    } catch ( Exception e ) { }
                }
            }
        }
    }

    /* Start the sound thread */
    public final void start() {
        if ( this.giggleThread == null ) {
            this.running = true;
            this.giggleThread = new Thread( this );
            this.giggleThread.start();
        }
    }

    /*
     * Stop the sound thread
     *
     * Parameters -
     *      N/A
     */
    public final void stop() {
        // The loop ends at its next check, after any current sleep.
        this.running = false;
    }

    /* Start giggling */
    public final void requestGiggle() {
        this.giggleRequested = true;
    }
}
