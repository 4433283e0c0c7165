/*
 * Plays darts games on the headless phone and checks what they leave in Progress and the saved
 * records. It also checks that a pause during a dart's flight takes the dart back without counting
 * as play time, and it checks the score rings. One MIDlet serves all the tests, and each game ends
 * on the title menu, where the next test starts.
 */
package ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class BoardTest {

   @BeforeClass
   public static void start() {
      Phone.start(Phone.JAD);
   }

   private static void throwDart() {
      Phone.press(Phone.FIRE);
      // Waiting for phase to leave 3 means the dart has landed and scored.
      Phone.waitFor(() -> Board.phase != 3);
   }

   // Plays the career game of level 1 from the title menu to the scores screen, and back.
   private static void playCareerGame() {
      // GameState.init sets the selection to Play, so FIRE starts the career game of the level
      // shown.
      Phone.press(Phone.FIRE);

      for (int target = 0; target < 3; target++) {
         Phone.waitFor(() -> Main.currentState == 3 && Main.stateChanged && Board.phase == 1);
         Phone.press(Phone.FIRE);

         for (int dart = 0; dart < 3; dart++)
            throwDart();

         assertEquals(4, Board.phase);

         if (target < 2)
            Phone.press(Phone.FIRE);
      }

      backToTitle();
   }

   // From the end of a game, on to the scores screen and back to the title menu
   private static void backToTitle() {
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Main.currentState == 2 && Main.stateChanged);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Main.currentState == 1 && Main.stateChanged);
   }

   @Test
   public void careerGameLandsItsTotalAndOnlyAWinOpensTheNextLevel() {
      int total = Progress.totalScore;
      int played = Progress.gamesPlayed;
      // No game can reach 1000, since 3 targets of 3 darts at most 50 points each give 450, so
      // this game is lost.
      Board.characterData[0][1] = 1000;
      playCareerGame();

      byte[] record = Main.readRecord("GAM");
      assertTrue(Progress.totalScore > total);
      assertEquals(Progress.totalScore, Main.readInt(record, Progress.flagCount));
      assertEquals(played + 1, Main.readShort(record, Progress.flagCount + 8));
      assertEquals(0, Progress.gamesWon);
      assertNull(Main.readRecord("LOK"));

      total = Progress.totalScore;
      Board.characterData[0][1] = 0;
      playCareerGame();

      // Winning level 0 raises unlockedLevel to 0 + 1 = 1, which is read back as LOK's first byte.
      assertEquals(1, Main.readRecord("LOK")[0]);
      assertEquals(1, Progress.gamesWon);
      assertTrue(Progress.flags[0] && GameState.trophies[0]);
      assertTrue(Progress.totalScore > total);
      assertEquals(Progress.totalScore, Main.readInt(Main.readRecord("GAM"), Progress.flagCount));
   }

   @Test
   public void pauseWhileADartFliesTakesItBackAndThePauseCountsNowhere() throws Exception {
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Main.currentState == 3 && Main.stateChanged && Board.phase == 1);
      Phone.press(Phone.FIRE);
      ((KeyInput)KeyInput.canvas).keyPressed(Phone.FIRE);
      Phone.waitFor(() -> Board.phase == 3);
      ((KeyInput)KeyInput.canvas).keyReleased(Phone.FIRE);

      Main.instance.pauseApp();
      // The test expects pauseApp to put a dart in flight back to aiming.
      assertEquals(2, Board.phase);
      Thread.sleep(100);
      long playTime = Progress.playTime;
      Thread.sleep(500);
      assertEquals(playTime, Progress.playTime);

      long resumed = System.currentTimeMillis();
      Main.instance.startApp();
      Phone.frames(5);
      // Play time gained since resuming may not exceed the wall time since then plus 60 ms, so the
      // paused span is not counted.
      assertTrue(Progress.playTime - playTime <= System.currentTimeMillis() - resumed + 60);

      throwDart();
      throwDart();
      // Three more throws are needed to end the target, so the dart pulled back at the pause was
      // not counted.
      assertEquals(2, Board.phase);
      throwDart();
      assertEquals(4, Board.phase);
      backToTitle();
   }

   @Test
   public void dartsScoreMoreNearerTheCentreAndNothingOffTheTarget() {
      assertEquals(50, Board.score(0, 0, 40));
      assertEquals(40, Board.score(6, 8, 40));
      // 39 * 5 / 40 = 4 in whole numbers, leaving (5 - 4) * 10 = 10; at 24, 32 the distance is 40,
      // on the rim, which scores 0.
      assertEquals(10, Board.score(0, -39, 40));
      assertEquals(0, Board.score(24, 32, 40));
      assertEquals(0, Board.score(-70, 0, 40));
   }
}
