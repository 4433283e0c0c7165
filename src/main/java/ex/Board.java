package ex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

import unnamed.Main;

/**
 * State 3, the darts game. A career game (gameMode 0) throws at the three targets of a level
 * against its opponent; a practice game (gameMode 1) at one target. Three darts a target.
 * Phase 1 shows the target, phase 2 aims, phase 3 is a dart in flight, phase 4 the target's
 * darts and, after the last target, the result.
 */
public class Board {

   /**
    * Set through setPhase, so each phase starts with elapsedTicks at 0.
    */
   public static int phase;
   public static int gameMode;
   public static int characterIndex;
   public static int targetSetIndex;
   public static int targetIndex;
   // A level's three targets, each row smaller than the one before
   public static int[][] targetSets = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}};
   // An opponent a level: its name's index in Main.strings and the score that beats it
   public static int[][] characterData = {{364, 250}, {365, 280}, {366, 310}};
   // The target played, counted from 0 in the level's set, and the darts thrown at it
   private static int targetCount;
   private static int darts;
   /**
    * Where each dart landed, relative to the target's centre, kept for painting.
    */
   private static int[] dartX = new int[3];
   private static int[] dartY = new int[3];
   private static int targetScore;
   private static int total;
   // The sight's offset from the target's centre, steered by the keys, before its drift
   private static int aimX;
   private static int aimY;
   /**
    * The sight's position when the dart was thrown, drift included.
    */
   private static int throwX;
   private static int throwY;

   public static void init() {
      Main.setMenu((byte)3);
      targetCount = 0;
      total = 0;
      startTarget();
   }

   private static void startTarget() {
      // In practice mode, targetIndex was already chosen on the title menu.
      if (gameMode == 0)
         targetIndex = targetSets[targetSetIndex][targetCount];

      darts = 0;
      targetScore = 0;
      setPhase(1);
   }

   public static void setPhase(int newPhase) {
      phase = newPhase;
      // elapsedTicks drives both the sight's drift and the dart's flight, so each phase restarts
      // them.
      GameState.elapsedTicks = 0;
   }

   private static int radius() {
      // Later targets are smaller. On a 240-pixel-wide screen, target 0 has radius 90 and target 8
      // has radius 50.
      return KeyInput.canvas.getWidth() * (18 - targetIndex) / 48;
   }

   /** The points of a dart landing dx, dy from the centre of a target of radius r. */
   static int score(int dx, int dy, int r) {
      // The distance is truncated and each band is r/5 wide. With r 40, distance 10 gives 5 - 1 =
      // 4, so 40 points. Distance 39 gives 10, and r or more gives 0.
      int distance = (int)Math.sqrt(dx * dx + dy * dy);
      return distance >= r ? 0 : (5 - distance * 5 / r) * 10;
   }

   private static int sightX() {
      // The sight drifts up to 24 px each way. X and y run at different rates, so the sight never
      // settles.
      return aimX + (int)(24 * Math.sin(GameState.elapsedTicks * 0.11));
   }

   private static int sightY() {
      return aimY + (int)(24 * Math.cos(GameState.elapsedTicks * 0.17));
   }

   public static void update() {
      GameState.elapsedTicks += Main.ticks;

      if (phase == 1 && Main.checkKey(4, false)) {
         aimX = 0;
         aimY = 0;
         setPhase(2);
      } else if (phase == 2) {
         // Steering stops 10 px past the target's edge, though the drift can carry the sight
         // further.
         int limit = radius() + 10;
         aimX = Math.max(-limit, Math.min(limit, aimX + (Main.checkKey(3, true) ? 2 : 0) - (Main.checkKey(2, true) ? 2 : 0)));
         aimY = Math.max(-limit, Math.min(limit, aimY + (Main.checkKey(1, true) ? 2 : 0) - (Main.checkKey(0, true) ? 2 : 0)));

         if (Main.checkKey(6, false)) {
            // The sight is fixed here, so drift during the flight cannot move the dart.
            throwX = sightX();
            throwY = sightY();
            setPhase(3);
         }
      } else if (phase == 3 && GameState.elapsedTicks >= 8) {
         dartX[darts] = throwX;
         dartY[darts] = throwY;
         darts++;
         int points = score(throwX, throwY, radius());
         targetScore += points;
         total += points;

         if (KeyInput.soundEnabled && Main.dartSound) {
            try {
               // A failing tone is ignored, so the throw still counts.
               Manager.playTone(84, 80, 80);
            } catch (Exception e) {
            }
         }

         if (darts < 3) {
            setPhase(2);
         } else {
            // itemScores keeps the best of three darts. At most 150, this fits a short.
            if (targetScore > Progress.itemScores[targetIndex])
               Progress.itemScores[targetIndex] = (short)targetScore;

            Progress.itemStates[targetIndex] = 1;
            targetCount++;
            setPhase(4);
         }
      } else if (phase == 4 && Main.checkKey(4, false)) {
         // A practice game ends after its one target, a career game after the third.
         if (gameMode == 0 && targetCount < 3)
            startTarget();
         else
            finish();
      }
   }

   // Records the game in Progress and the records, then shows the scores screen.
   private static void finish() {
      Progress.totalScore += total;
      Progress.highScore = Math.max(Progress.highScore, total);
      Progress.gamesPlayed++;

      // A tie with the opponent's score also wins.
      if (gameMode == 0 && total >= characterData[characterIndex][1]) {
         Progress.gamesWon++;
         GameState.trophies[characterIndex] = true;
         Progress.flags[targetSetIndex] = true;

         // Never lowers a level already open.
         if (GameState.unlockedLevel <= targetSetIndex)
            GameState.unlockedLevel = (byte)(targetSetIndex + 1);

         Main.save(1);
      }

      Progress.mode = (byte)gameMode;
      // Stage means the level in a career game and the target in practice.
      Progress.stage = (byte)(gameMode == 0 ? targetSetIndex : targetIndex);
      Progress.round = (byte)targetCount;
      Main.save(0);
      Main.pushState(2, 0, false, false);
   }

   public static void paint(Graphics g) {
      int height = KeyInput.canvas.getHeight();
      int lineHeight = g.getFont().getHeight();
      g.setColor(0xffffff);
      // Each target owns five strings from 407. The first is drawn as its title, the second on
      // phase 1.
      Layout.draw(g, 407 + targetIndex * 5, null, 2);
      Layout.draw(g, 291, targetScore + "  " + Main.strings[292] + " " + total, height - lineHeight - 2);

      if (phase == 1) {
         int y = Layout.draw(g, 408 + targetIndex * 5, null, lineHeight * 2);

         if (gameMode == 0) {
            y = Layout.draw(g, 293, Main.strings[characterData[characterIndex][0]], y + lineHeight);
            y = Layout.draw(g, 294, "" + characterData[characterIndex][1], y);
         }

         y = Layout.draw(g, 298, null, y + lineHeight);
         Layout.draw(g, 161, null, y + lineHeight);
         return;
      }

      // Phase 4 shows the target's score; the other phases show the darts left.
      Layout.draw(g, phase == 4 ? 297 : 290, "" + (phase == 4 ? targetScore : 3 - darts), lineHeight + 2);

      if (phase == 4) {
         int y = lineHeight * 2 + 2;

         if (gameMode == 0 && targetCount == 3)
            y = Layout.draw(g, total >= characterData[characterIndex][1] ? 295 : 296, null, y);

         Layout.draw(g, 161, null, y);
      }

      int x = KeyInput.canvas.getWidth() / 2;
      int y = height / 2 + 10;
      int r = radius();

      // Drawn from the outside in, so each smaller disc covers the one before. The bands match
      // score's r/5 steps.
      for (int ring = 5; ring > 0; ring--) {
         g.setColor(ring % 2 == 0 ? 0x20a040 : 0xe0e0c0);
         g.fillArc(x - r * ring / 5, y - r * ring / 5, r * ring * 2 / 5, r * ring * 2 / 5, 0, 360);
      }

      g.setColor(0xd00000);
      g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
      g.setColor(0x0000ff);

      for (int i = 0; i < darts; i++)
         g.fillRect(x + dartX[i] - 2, y + dartY[i] - 2, 5, 5);

      if (phase == 2) {
         g.setColor(0xff0000);
         int sightX = x + sightX();
         int sightY = y + sightY();
         g.drawArc(sightX - 6, sightY - 6, 12, 12, 0, 360);
         g.drawLine(sightX - 9, sightY, sightX + 9, sightY);
         g.drawLine(sightX, sightY - 9, sightX, sightY + 9);
      } else if (phase == 3) {
         // The dart flies from the bottom of the screen to where the sight was.
         int flown = Math.min(GameState.elapsedTicks, 8);
         // The dart moves linearly from the bottom centre. At flown 4 it is halfway.
         g.fillRect(x + throwX * flown / 8 - 2, height - (height - y - throwY) * flown / 8 - 2, 5, 5);
      }
   }
}
