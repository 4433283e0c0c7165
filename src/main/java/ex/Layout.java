package ex;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Main;

/**
 * Draws strings of Main.strings word-wrapped to the canvas width. The wrapped lines of each
 * string are kept in textCache, which Main drops when it loads other strings.
 */
public class Layout {

   public static Hashtable textCache;

   /**
    * Draws Main.strings[index], with value (if not null) after its last line, centred from y
    * down; returns the y below it.
    */
   public static int draw(Graphics g, int index, String value, int y) {
      if (textCache == null)
         textCache = new Hashtable();

      Font font = g.getFont();
      // Keyed by index alone, so the lines keep the font and width of their first draw.
      Integer key = new Integer(index);
      Vector lines = (Vector)textCache.get(key);

      if (lines == null) {
         lines = new Vector();
         String line = "";
         // The trailing space lets the loop find the last word.
         String text = Main.strings[index] + " ";

         for (int start = 0, end; (end = text.indexOf(' ', start)) >= 0; start = end + 1) {
            String word = text.substring(start, end);

            // A word wider than the screen is never broken; it gets a line of its own.
            if (line.length() > 0 && font.stringWidth(line + " " + word) > KeyInput.canvas.getWidth() - 8) {
               lines.addElement(line);
               line = word;
            } else {
               line = line.length() > 0 ? line + " " + word : word;
            }
         }

         lines.addElement(line);
         textCache.put(key, lines);
      }

      for (int i = 0; i < lines.size(); i++) {
         String line = (String)lines.elementAt(i);

         // The value is joined after wrapping, so cached lines serve any value. A long value can
         // run past the width.
         if (value != null && i == lines.size() - 1)
            line = line + " " + value;

         g.drawString(line, KeyInput.canvas.getWidth() / 2, y, Graphics.TOP | Graphics.HCENTER);
         y += font.getHeight();
      }

      return y;
   }
}
