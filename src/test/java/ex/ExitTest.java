/*
 * Switches sound off on the title menu, then picks Exit, and checks that the MIDlet ended and that
 * SYS holds sound off as 0.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import unnamed.Main;

public class ExitTest {

   @Test
   public void soundSwitchedOffIsInTheSysRecordAfterExit() {
      Phone.start(Phone.JAD);

      // With every entry shown, three steps down reach Sound, and three more reach Exit.
      for (int i = 0; i < 3; i++)
         Phone.press(Phone.DOWN);

      Phone.press(Phone.FIRE);

      for (int i = 0; i < 3; i++)
         Phone.press(Phone.DOWN);

      Phone.press(Phone.FIRE);

      assertNull(Main.instance);
      assertEquals(0, Main.readRecord("SYS")[0]);
   }
}
