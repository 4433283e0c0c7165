/*
 * Saves all three records with values set, clears the fields, loads them back and checks each
 * field. Then it opens the scores screen from the title menu and leaves it with the right soft
 * key. Both tests share one MIDlet; the first resumes it at its end, and the second waits until it
 * runs on the title menu.
 */
package ex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Main;

public class ProgressTest {

   @BeforeClass
   public static void start() {
      Phone.start(Phone.JAD);
   }

   @Test
   public void recordsGiveBackEachFieldSaved() throws Exception {
      // Paused, the play clock stands still while the fields are saved and read back.
      Main.instance.pauseApp();
      // pauseApp may take effect a moment later, so the test waits for Main.paused.
      Phone.waitFor(() -> Main.paused);
      Progress.flags[1] = true;
      Progress.totalScore = 123456;
      Progress.highScore = 310;
      Progress.gamesPlayed = 300;
      Progress.gamesWon = 3;
      // A negative value checks that the short is read back signed.
      Progress.bestFinish = -2;
      Progress.stage = 2;
      Progress.round = 3;
      Progress.mode = 1;
      Progress.itemStates[4] = 1;
      Progress.itemScores[4] = 140;
      Progress.achievements[9] = 1;
      // 3725000 ms is 3725 s, which the scores screen shows as 1:02:05.
      Progress.playTime = 3725000L;
      GameState.playerName = "ANNA";
      GameState.trophies[12] = true;
      GameState.unlockedLevel = 2;
      GameState.allUnlocked = true;
      KeyInput.soundEnabled = false;
      // Record 0 is GAM and record 1 is LOK, as BoardTest reads them.
      Main.save(0);
      Main.save(1);
      Main.save(2);
      Main.save(2);
      // A second save replaces the record, as the first left the store closed.
      RecordStore sys = RecordStore.openRecordStore("SYS", false);
      assertEquals(1, sys.getNumRecords());
      sys.closeRecordStore();

      // Each field is reset to a value other than the saved one, so each assertion proves the
      // load.
      Progress.flags[1] = false;
      Progress.totalScore = Progress.highScore = Progress.gamesPlayed = Progress.gamesWon = Progress.bestFinish = 0;
      Progress.stage = Progress.round = Progress.mode = Progress.itemStates[4] = Progress.achievements[9] = 0;
      Progress.itemScores[4] = 0;
      Progress.playTime = 0;
      GameState.playerName = "";
      GameState.trophies[12] = GameState.allUnlocked = false;
      GameState.unlockedLevel = 0;
      KeyInput.soundEnabled = true;
      Main.load(0);
      Main.load(1);
      Main.load(2);

      assertArrayEquals(new boolean[]{false, true, false}, Progress.flags);
      assertEquals(123456, Progress.totalScore);
      assertEquals(310, Progress.highScore);
      assertEquals(300, Progress.gamesPlayed);
      assertEquals(3, Progress.gamesWon);
      assertEquals(-2, Progress.bestFinish);
      assertEquals(2, Progress.stage);
      assertEquals(3, Progress.round);
      assertEquals(1, Progress.mode);
      assertEquals(1, Progress.itemStates[4]);
      assertEquals(140, Progress.itemScores[4]);
      // achievementCount was not set before saving, and the test expects it to match the one
      // achievement set.
      assertEquals(1, Progress.achievementCount);
      assertEquals(3725000L, Progress.playTime);
      assertEquals("ANNA", GameState.playerName);
      assertTrue(GameState.trophies[12] && GameState.allUnlocked);
      assertEquals(2, GameState.unlockedLevel);
      assertFalse(KeyInput.soundEnabled);
      Main.instance.startApp();
   }

   @Test
   public void scoresScreenGoesBackToTheTitleMenu() {
      Phone.waitFor(() -> !Main.paused && Main.currentState == 1);
      // Two steps down reach Scores, the third entry.
      Phone.press(Phone.DOWN);
      Phone.press(Phone.DOWN);
      Phone.press(Phone.FIRE);
      Phone.waitFor(() -> Main.currentState == 2 && Main.stateChanged);
      assertEquals(2, Main.currentMenu);

      // Key code -7 is the right soft key.
      Phone.press(-7);
      Phone.waitFor(() -> Main.currentState == 1 && Main.stateChanged);
      assertEquals(1, Main.currentMenu);
   }
}
