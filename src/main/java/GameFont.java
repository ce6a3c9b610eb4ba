import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A phone font in one colour, with word wrapping.
 */
public final class GameFont
{
    private Font font = null;
    private int colour = 0;

    //Constructor
    public GameFont(Font f, int c)
    {
        font = f;
        colour = c;
    }

    //Draw text with its top left corner at x, y
    public final void drawString(Graphics g, String text, int x, int y)
    {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int stringWidth(String text)
    {
        return font.stringWidth(text);
    }

    public final int getHeight()
    {
        return font.getHeight();
    }

    //Word wrap: the text with \n between lines no wider than width
    public final String wrap(String text, int width)
    {
        StringBuffer result = new StringBuffer();
        String line = "";
        String[] words = TextUtil.split(" ", text);

        for (int i = 0; i < words.length; ++i)
        {
            String longer = (line.length() == 0) ? words[i] : line + " " + words[i];

            if (line.length() > 0 && font.stringWidth(longer) > width)
            {
                result.append(line).append('\n');
                line = words[i];
            }
            else
            {
                line = longer;
            }
        }

        return result.append(line).toString();
    }
}
