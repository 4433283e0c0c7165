package ex;

import org.microemu.app.Headless;

import unnamed.Main;

/** Starts the real MIDlet in MicroEmulator's Headless and plays it through its canvas's keys. */
class Phone {

   static final String JAD = "src/main/jad/darts.jad";
   /**
    * Key codes within the -8..-1 range that KeyInput indexes.
    */
   static final int FIRE = -5;
   static final int DOWN = -2;

   interface Condition {
      boolean holds();
   }

   // Starts the MIDlet with the given descriptor and waits for the title menu.
   static void start(String jad) {
      Headless.main(new String[]{"--usesystemclassloader", "--propertiesjad", jad, "unnamed.Main"});
      waitFor(() -> Main.currentState == 1 && Main.stateChanged);
   }

   static void waitFor(Condition condition) {
      // Any wait gives up after 10 s.
      long end = System.currentTimeMillis() + 10000;

      while (!condition.holds()) {
         if (System.currentTimeMillis() > end)
            throw new AssertionError("timed out");

         sleep();
      }
   }

   private static void sleep() {
      try {
         Thread.sleep(5);
      } catch (InterruptedException e) {
         throw new AssertionError(e);
      }
   }

   // Waits for the loop to run the given number of frames, or for the MIDlet to end.
   static void frames(int count) {
      int end = Main.frameCount + count;

      // Stops early if the MIDlet has ended, instead of waiting forever.
      while (Main.frameCount < end && Main.instance != null)
         sleep();
   }

   // Presses and releases a key, each held for a few frames.
   static void press(int keyCode) {
      ((KeyInput)KeyInput.canvas).keyPressed(keyCode);
      // Held over a few frames so a paint latches the press and an update sees it.
      frames(3);
      ((KeyInput)KeyInput.canvas).keyReleased(keyCode);
      frames(3);
   }
}
