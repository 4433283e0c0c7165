package ex;

import javax.microedition.lcdui.Graphics;

import unnamed.Main;

/**
 * State 2, the scores screen, and the player's record that Main saves in the GAM record.
 * bestFinish and achievements are kept and saved as loaded.
 */
public class Progress {

   // One flag a career level and one item a target: Board.targetSets has 3 rows of targets 0..8.
   public static final int flagCount = 3;
   public static final int itemCount = 9;
   public static boolean[] flags = new boolean[flagCount];
   public static int totalScore;
   public static int highScore;
   public static short gamesPlayed;
   public static short gamesWon;
   public static short bestFinish;
   public static byte stage;
   public static byte round;
   public static byte mode;
   // itemStates[t] is 1 once target t is played; itemScores[t] is the best total on it.
   public static byte[] itemStates = new byte[itemCount];
   public static short[] itemScores = new short[itemCount];
   public static byte[] achievements = new byte[10];
   public static int achievementCount;
   // Milliseconds played, counted by GameLoop
   public static long playTime;

   public static void init() {
      Main.setMenu((byte)2);
   }

   public static void update() {
      // Keys 4 and 5 both leave, back to whichever state came before.
      if (Main.checkKey(4, false) || Main.checkKey(5, false))
         Main.pushState(Main.previousState, 0, false, false);
   }

   public static void paint(Graphics g) {
      long seconds = playTime / 1000;
      g.setColor(0xffff00);
      int y = Layout.draw(g, 221, null, 4) + 4;
      g.setColor(0xffffff);
      y = Layout.draw(g, 222, GameState.playerName, y);
      y = Layout.draw(g, 223, "" + totalScore, y);
      y = Layout.draw(g, 224, "" + highScore, y);
      y = Layout.draw(g, 225, "" + gamesPlayed, y);
      y = Layout.draw(g, 226, "" + gamesWon, y);
      // Shown as h:mm:ss. For example, 3725000 ms is 3725 s, which shows as 1:02:05.
      y = Layout.draw(g, 227, seconds / 3600 + ":" + seconds / 600 % 6 + seconds / 60 % 10 + ":" + seconds % 60 / 10 + seconds % 10, y);

      // The best total on each target played, two targets a line
      String best = "";

      for (int t = 0; t < itemCount; t++) {
         // Only targets played are listed, numbered from 1.
         if (itemStates[t] == 1)
            best += (best.length() > 0 ? "  " : "") + (t + 1) + ": " + itemScores[t];

         // A line is drawn after each pair or the last target, only if it holds something. With
         // targets 0 and 3 played, one line shows 1: and the next 4:.
         if (best.length() > 0 && (t % 2 == 1 || t == itemCount - 1)) {
            y = Layout.draw(g, 162, best, y);
            best = "";
         }
      }

      g.setColor(0xa0a0a0);
      Layout.draw(g, 161, null, KeyInput.canvas.getHeight() - g.getFont().getHeight() - 4);
   }
}
