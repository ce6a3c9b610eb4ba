/* Message that floats up over the tickle game for a number of frames */
final class FloatingMessage {

    /* Row of the message strip, frames left to show, and which strip */
    int row;
    int framesLeft;
    boolean negative;

    FloatingMessage( TickleGameCanvas parent, int row, int framesLeft, boolean negative ) {
        this.row = row;
        this.framesLeft = framesLeft;
        this.negative = negative;
    }

    /* Count a frame down */
    final void advance() {
        this.framesLeft--;
    }
}
