/*
 * Splits a string at every occurrence of a delimiter, keeping empty pieces, so n delimiters give n
 * + 1 parts.
 */
import java.util.Vector;

/**
 * Text helpers that CLDC lacks.
 */
public final class TextUtil
{
    //Split text at each delimiter
    public static String[] split(String delimiter, String text)
    {
        Vector parts = new Vector();
        int start = 0, end;

        while ((end = text.indexOf(delimiter, start)) >= 0)
        {
            parts.addElement(text.substring(start, end));
            // Skips the whole delimiter. split(" ", "a  b") therefore gives "a", "" and "b".
            start = end + delimiter.length();
        }
        parts.addElement(text.substring(start));

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
