/*
 * Checks the title menu when a copy of the descriptor turns off scores and dart sound: the game
 * starts from that copy, two DOWN presses and FIRE pick the third entry, and sound must end up
 * disabled with state 1.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import unnamed.Main;

public class TitleMenuTest {

   @Test
   public void withoutScoresInTheDescriptorTheThirdEntryIsSound() throws Exception {
      File jad = File.createTempFile("darts", ".jad");
      jad.deleteOnExit();
      // ISO-8859-1 maps each byte to one char, so untouched bytes are written back unchanged.
      String properties = new String(Files.readAllBytes(new File(Phone.JAD).toPath()), "ISO-8859-1");
      Files.write(jad.toPath(), properties.replace("URL-Scores: true", "URL-Scores: no")
            .replace("Switch-DartSound: true", "Switch-DartSound: false").getBytes("ISO-8859-1"));
      Phone.start(jad.getPath());
      // Fails here if either exact "true" line was absent from the descriptor.
      assertFalse(Main.hasScores || Main.dartSound);

      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);

      assertFalse(KeyInput.soundEnabled);
      assertEquals(1, Main.currentState);
   }
}
