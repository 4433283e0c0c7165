package ex;

import unnamed.Main;

/**
 * The play clock. While it runs, each tick adds the time since the last tick to
 * Progress.playTime. stop() halts it; the first tick after that starts it again without
 * counting the gap, and no tick starts it while the game is suspended.
 */
public class GameLoop {

   private static boolean running;
   private static long lastTime;

   public static void start() {
      lastTime = System.currentTimeMillis();
      running = true;
   }

   public static void stop() {
      running = false;
   }

   public static void tick() {
      long time = System.currentTimeMillis();

      if (running)
         Progress.playTime += time - lastTime;

      lastTime = time;
      // Time is only counted while not suspended. A tick during suspension leaves running false,
      // so the gap before the next tick is dropped.
      running = !Main.suspended;
   }
}
