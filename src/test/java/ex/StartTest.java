/*
 * Starts the MIDlet and checks the title menu, the loaded strings and the descriptor's flags, then
 * checks that the loop runs at about 20 frames a second once the canvas shows.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Main;

public class StartTest {

   @Test
   public void startsOnTheTitleMenuWithTheVersionAtTwentyFramesASecond() throws Exception {
      Phone.start(Phone.JAD);

      assertEquals(1, Main.currentMenu);
      assertEquals("DARTS", Main.strings[0]);
      assertEquals("Play", Main.strings[107]);
      assertTrue(Main.strings[149].endsWith("1.0.0"));
      assertTrue(Main.hasMoreGames && Main.hasDownloads && Main.hasScores && Main.dartSound);
      // The phone shows what setCurrent asks for once its own event thread gets to it.
      Phone.waitFor(() -> Main.display.getCurrent() == KeyInput.canvas);

      int frames = Main.frameCount;
      Thread.sleep(2000);
      frames = Main.frameCount - frames;
      // At 20 frames a second, 2 s give 40 frames, and the check allows 30 to 42.
      assertTrue(frames + " frames in 2 s", frames >= 30 && frames <= 42);
   }
}
