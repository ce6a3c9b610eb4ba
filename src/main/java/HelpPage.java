import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Background page of the help menu: the panda over the whole screen, bobbing up and down.
 */
public final class HelpPage
{
    private Image pandaImage = null;
    private int width;
    private int height;

    //Animation position
    private int bobAmount = 0;
    private boolean bobbingUp = true;

    //Constructor
    public HelpPage(int w, int h)
    {
        width = w;
        height = h;
        pandaImage = GameResources.loadImage("/games/play/base.png");
    }

    public final void draw(Graphics g)
    {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, width, height);
        g.drawImage(pandaImage, (width - pandaImage.getWidth()) / 2, (height - pandaImage.getHeight()) / 2 + bobAmount, 20);
    }

    //Bob a step, 0 to 8 and back, as the dress-up hands do
    public final void animate()
    {
        if (bobbingUp == true)
        {
            bobAmount += 2;
            if (bobAmount == 8) bobbingUp = false;
        }
        else
        {
            bobAmount -= 2;
            if (bobAmount == 0) bobbingUp = true;
        }
    }
}
