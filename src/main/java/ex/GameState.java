/*
 * Builds the title menu from the entries Main's flags allow, moves the selection, steps the level
 * or practice target with the side keys and acts on the chosen entry. Play and Practice fill
 * Board's static fields before pushing state 3, and Board.init then reads them. The first init
 * also loads the records. elapsedTicks is the tick count Board shares for timing its phases.
 */
package ex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Main;

/**
 * State 1, the title menu: Play, Practice, Scores, Sound, More games, Downloads and Exit, the
 * entries Main's properties leave out skipped. Also holds the player's name, trophies and the
 * levels open.
 */
public class GameState {

   public static int elapsedTicks;
   public static String playerName = "PLAYER";
   public static boolean[] trophies = new boolean[13];
   public static boolean dataSaved;
   /**
    * Board raises it to one past the career level won, and lastLevel caps what the menu offers.
    */
   public static byte unlockedLevel;
   public static boolean allUnlocked;
   public static int language;
   // The entries shown, as offsets from string 107 (Play), and the one selected
   private static int[] entries = new int[7];
   private static int entryCount;
   private static int selected;
   // The level shown on Play and the target shown on Practice
   private static int level;
   private static int target;

   public static void init() {
      // A negative menu means this is the first init since start, so the records are loaded before
      // any menu is set.
      if (Main.currentMenu < 0) {
         Main.load(2);
         Main.load(1);
         Main.load(0);
         Main.setMenu((byte)0);
      }

      Main.setMenu((byte)1);
      entryCount = 0;

      for (int e = 0; e < entries.length; e++) {
         // Scores, More games and Downloads are left out when Main's flag for them is off, and the
         // other entries always show, so Play is always entries[0] and Practice entries[1].
         if ((e != 2 || Main.hasScores) && (e != 4 || Main.hasMoreGames) && (e != 5 || Main.hasDownloads))
            entries[entryCount++] = e;
      }

      selected = 0;
   }

   // The last level open, counted from 0
   private static int lastLevel() {
      // allUnlocked opens all three levels; otherwise unlockedLevel, which Board can raise to 3,
      // is capped at 2.
      return allUnlocked ? Board.targetSets.length - 1 : Math.min(unlockedLevel, Board.targetSets.length - 1);
   }

   public static void update() {
      elapsedTicks += Main.ticks;

      // Adding entryCount - 1 steps back one without going negative: with 7 entries, 0 wraps to 6.
      if (Main.checkKey(0, false))
         selected = (selected + entryCount - 1) % entryCount;

      if (Main.checkKey(1, false))
         selected = (selected + 1) % entryCount;

      int step = Main.checkKey(3, false) ? 1 : Main.checkKey(2, false) ? -1 : 0;
      int levels = lastLevel() + 1;

      // Adding levels keeps the sum positive: with 3 levels open, level 0 stepped left gives (0 -
      // 1 + 3) % 3 = 2. Practice offers 3 targets for each open level, so 2 open levels give
      // targets 0 to 5.
      if (entries[selected] == 0)
         level = (level + step + levels) % levels;
      else if (entries[selected] == 1)
         target = (target + step + levels * 3) % (levels * 3);

      if (Main.checkKey(4, false)) {
         switch (entries[selected]) {
            case 0:
               Board.gameMode = 0;
               Board.targetSetIndex = level;
               Board.characterIndex = level;
               Main.pushState(3, 0, false, false);
               break;
            case 1:
               Board.gameMode = 1;
               Board.targetIndex = target;
               Main.pushState(3, 0, false, false);
               break;
            case 2:
               Main.pushState(2, 0, false, false);
               break;
            case 3:
               KeyInput.soundEnabled = !KeyInput.soundEnabled;
               break;
            case 4:
               Main.openUrl(Main.moreGamesUrl);
               break;
            case 5:
               Main.openUrl(Main.downloadsUrl);
               break;
            case 6:
               Main.instance.exitGame();
               break;
         }
      }
   }

   public static void paint(Graphics g) {
      int width = KeyInput.canvas.getWidth();
      int lineHeight = g.getFont().getHeight();
      g.setColor(0xffff00);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
      int y = Layout.draw(g, 0, null, 16) + 12;
      g.setFont(Font.getDefaultFont());

      for (int i = 0; i < entryCount; i++) {
         int e = entries[i];
         String value = e == 0 ? "< " + Main.strings[116] + " " + (level + 1) + " >"
                      : e == 1 ? "< " + Main.strings[162] + " " + (target + 1) + " >"
                      : e == 3 ? Main.strings[KeyInput.soundEnabled ? 114 : 115] : null;

         if (i == selected) {
            g.setColor(0x806000);
            g.fillRect(8, y, width - 16, lineHeight);
         }

         g.setColor(0xffffff);
         // Labels are strings 107 onward in entry order, and the level, target or sound value goes
         // after the label's last line.
         y = Layout.draw(g, 107 + e, value, y);
      }

      g.setColor(0xa0a0a0);
      Layout.draw(g, 149, null, KeyInput.canvas.getHeight() - lineHeight - 4);
   }
}
