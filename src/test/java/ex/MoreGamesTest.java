/*
 * Picks More games and checks that the phone is asked to open only that page, not the downloads
 * one, and that the MIDlet ends.
 */
package ex;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

import unnamed.Main;

public class MoreGamesTest {

   @Test
   public void moreGamesAsksThePhoneToOpenThePageAndEnds() {
      StringBuffer messages = new StringBuffer();
      Message.addListener((level, title, text, throwable) -> messages.append(text));
      Phone.start(Phone.JAD);

      // With every entry shown, four steps down land on More games.
      for (int i = 0; i < 4; i++)
         Phone.press(Phone.DOWN);

      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> messages.indexOf("http://localhost/more-games") >= 0);

      assertNull(Main.instance);
      assertTrue(messages.toString(), messages.indexOf("http://localhost/downloads") < 0);
   }
}
