/*
 * Runs the MIDlet: the constructor reads application properties, and the first startApp shows
 * KeyInput.canvas, queues state 1 and starts a game thread whose run loop drives everything else.
 * Each pass of that loop applies pending pause or resume flags, drains the state queue under lock
 * (running each queued state's init), calls the update of the current state 1, 2 or 3, ticks
 * GameLoop and repaints, then waits so frames advance in steps of frameMillis. save and load pack
 * Progress and GameState fields into the shared recordBuffer with the big-endian helpers, and each
 * of the three record stores is kept as one record. setMenu picks index ranges of a language
 * resource, and loadStrings copies those strings into the shared strings array at per-table
 * offsets.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import ex.Board;
import ex.GameLoop;
import ex.GameState;
import ex.KeyInput;
import ex.Layout;
import ex.Progress;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Main extends MIDlet implements Runnable {

   /**
    * Counts the frames in which run was not paused; the constructor resets it to zero.
    */
   public static int frameCount;
   /**
    * Whole frame periods elapsed since lastTick, never below 1 after a loop pass. With frameMillis
    * 50 and 130 ms elapsed, it is 2.
    */
   public static int ticks;
   public static long now;
   /**
    * Advances by ticks * frameMillis rather than jumping to now, so the leftover fraction carries
    * into the next frame. With 130 ms elapsed and 2 ticks it moves 100 ms, and the other 30 ms
    * count toward the next frame.
    */
   public static long lastTick;
   public static int fps = 20;
   /**
    * Integer division, so 20 fps gives 50 ms. setFps recomputes it so the two values stay in step.
    */
   public static int frameMillis = 1000 / fps;
   public static Display display;
   /**
    * While false, the lag check in run never pauses the game.
    */
   public static boolean pauseOnLag = false;
   public static boolean paused;
   /**
    * The pause and resume request flags are set by pause and resume and are only applied at the
    * top of the next loop pass, on the game thread.
    */
   public static boolean pauseRequested;
   public static boolean resumeRequested;
   public static boolean pendingPause;
   public static boolean started;
   public static boolean active;
   /**
    * run leaves its loop once this is true.
    */
   public static boolean quit = false;
   public static boolean ready = false;
   public static int loadedLanguage = 0;
   public static String[] resourcePaths = {"/lng"};
   /**
    * Number of strings in each of the three tables; together they size strings to 459 entries.
    */
   public static final int[] sectionSizes = {107, 183, 169};
   public static final int totalSize;

   static {
      totalSize = sectionSizes[0] + sectionSizes[1] + sectionSizes[2];
   }
   /**
    * Start of each table inside strings, here 0, 107 and 290: string i of table t is stored at i +
    * sectionOffsets[t].
    */
   public static final int[] sectionOffsets = {0, sectionSizes[0], sectionSizes[0] + sectionSizes[1]};
   /**
    * Starts at -1, which no menu uses, so the first setMenu call always loads strings.
    */
   public static byte currentMenu = -1;
   public static String[] strings = new String[totalSize];
   public static Main instance;
   /**
    * States pushed since the last processQueue. It holds four entries and is emptied once per loop
    * pass.
    */
   public static int[] queue = new int[4];
   public static int currentState;
   /**
    * Set only when the state being left is 1 or 2. Pushing 3 from 2 records 2, and pushing 1 from
    * 3 keeps the older value.
    */
   public static int previousState;
   public static byte queueSize = 0;
   /**
    * False from a push until processQueue has run the new state's init. run, pause and resume
    * check it, so no update runs before init.
    */
   public static boolean stateChanged;
   /**
    * Guards queue and queueSize, because pushState can run on the MIDlet thread (from startApp)
    * while processQueue runs on the game thread.
    */
   public static Object lock = new Object();
   public static boolean suspended;
   /**
    * Byte size of the GAM record: one byte per flag, two ints, three shorts, three single bytes,
    * itemCount bytes, itemCount shorts, 10 achievement bytes, 8 name bytes, 13 trophy bytes, one
    * long and one name-length byte. The LOK and SYS records reuse only the first 2 or 1 bytes of
    * the buffer.
    */
   public static final int recordSize = Progress.flagCount + 4 + 4 + 2 + 2 + 2 + 1 + 1 + 1 + Progress.itemCount + Progress.itemCount * 2 + 10 + 8 + 13 + 8 + 1;
   public static byte[] recordBuffer = new byte[recordSize];
   /**
    * The only handle used by deleteStore, readRecord and writeRecord. deleteStore closes whatever
    * it still holds.
    */
   private static RecordStore store = null;
   public static String dartSoundProp;
   public static boolean dartSound = false;
   public static boolean hasMoreGames = false;
   public static boolean hasDownloads = false;
   public static boolean hasScores = false;
   public static String moreGamesUrl;
   public static String downloadsUrl;
   public static String scoresUrl;


   /**
    * KeyInput is constructed last here, before startApp hands KeyInput.canvas to the display.
    */
   public Main() {
      System.gc();
      instance = this;
      paused = false;
      resumeRequested = false;
      frameCount = 0;
      started = false;

      System.gc();

      downloadsUrl = instance.getAppProperty("URL-Downloads");

      // A value must be longer than one character to count.
      if (downloadsUrl != null && downloadsUrl.length() > 1)
         hasDownloads = true;


      moreGamesUrl = instance.getAppProperty("URL-MoreGames");

      if (moreGamesUrl != null && moreGamesUrl.length() > 1)
         hasMoreGames = true;


      scoresUrl = instance.getAppProperty("URL-Scores");

      // When the property is absent, hasScores keeps its default of false. Only the exact text
      // true enables it.
      if (scoresUrl != null) {
         if (scoresUrl.equals("true")) {
            hasScores = true;
         } else {
            hasScores = false;
         }

      }

      // Sound stays on unless the property is exactly false.
      dartSound = true;
      dartSoundProp = instance.getAppProperty("Switch-DartSound");

      if (dartSoundProp != null) {
         if (dartSoundProp.equals("false")) {
            dartSound = false;
         }
      }

      new KeyInput();
   }

   /**
    * On the first call, state 1 is queued before the thread starts, so the loop's first
    * processQueue runs GameState.init. Later calls, after pauseApp, only request a resume.
    */
   public final void startApp() {
      System.gc();
      active = true;

      if (!started) {
         started = true;
         display = Display.getDisplay(this);
         display.setCurrent(KeyInput.canvas);
         System.gc();
         pushState(1, 0, false, false);
         new Thread(this).start();
      } else {
         resume();
      }
   }

   public final void pauseApp() {
      pause();
   }

   public final void destroyApp(boolean unconditional) {
   }

   /**
    * Only the SYS settings record (type 2) is saved here. Any exception is swallowed, so steps
    * after the failing one are skipped.
    */
   public final void exitGame() {
      try {
         save(2);
         GameLoop.stop();
         notifyDestroyed();
         instance = null;
      } catch (Exception ex) {
      }
   }

   /**
    * newFps must not be zero. The division truncates: 30 fps gives 33 ms, about 30.3 frames per
    * second.
    */
   public static void setFps(int newFps) {
      fps = newFps;
      frameMillis = 1000 / fps;
   }

   // Runs the init step of every state queued since the last frame
   public static void processQueue() {
      synchronized (lock) {
         if (queueSize > 0) {
            // After this loop, currentState is the last state queued. States outside 1 to 3 get no
            // init.
            for (int i = 0; i < queueSize; i++) {
               currentState = queue[i];

               switch (currentState) {
                  case 1:
                     GameState.init();
                     break;
                  case 2:
                     Progress.init();
                     break;
                  case 3:
                     Board.init();
                     break;
               }

            }
            queueSize = 0;
            // Set only after every queued init has run, which allows run to call update again.
            stateChanged = true;
         }
      }
   }

   public static void pushState(int state, int nextState, boolean fade, boolean instant) {
      if (currentState == 1 || currentState == 2) {
         previousState = currentState;
      }

      // currentState changes at once, but stateChanged stays false until processQueue has run the
      // new state's init.
      currentState = state;

      synchronized (lock) {
         stateChanged = false;
         queue[queueSize] = currentState;
         queueSize++;
      }
   }

   /**
    * Every phase of a frame runs on this thread, and the loop ends only through quit or an
    * exception.
    */
   public final void run() {
      ticks = 1;
      lastTick = System.currentTimeMillis();
      GameLoop.start();

      try {
         while (!quit) {
            // Both flags are read once per pass. When both are set, the game ends unpaused because
            // resume is applied second.
            if (pauseRequested) {
               paused = true;
               pauseRequested = false;
            }

            if (resumeRequested) {
               paused = false;
               resumeRequested = false;
            }

            processQueue();

            if (!paused) {
               if (currentState > 0 && stateChanged) {
                  // A failing update is swallowed, so one bad frame does not end the game loop.
                  try {
                     switch (currentState) {
                        case 1:
                           GameState.update();
                           break;
                        case 2:
                           Progress.update();
                           break;
                        case 3:
                           Board.update();
                           break;
                     }
                  } catch (Exception e) {
                  }
               }

               GameLoop.tick();
               frameCount += 1;
               ((FullCn)KeyInput.canvas).repaint();
               ((FullCn)KeyInput.canvas).serviceRepaints();
            }

            now = System.currentTimeMillis();

            // A gap of more than 1.5 s between frames counts as lag, but only while pauseOnLag is
            // set.
            if (now - lastTick > 1500L && pauseOnLag) {
               ticks = 1;
               pause();
            }

            ticks = (int)((now - lastTick) / frameMillis);

            // Less than one frame period has passed, so the thread waits in steps of about 10 ms
            // until frameMillis has elapsed since lastTick. With 50 ms frames and 20 ms elapsed,
            // it waits about 30 ms more.
            if (ticks <= 0) {
               ticks = 1;

               while (System.currentTimeMillis() - lastTick < frameMillis) {
                  Thread.sleep(5L);
                  Thread.yield();
                  Thread.sleep(5L);
               }
            }

            try {
               Thread.sleep(5L);
            } catch (InterruptedException ie) {
            }

            // Moves lastTick by whole frames only. With 130 ms elapsed the stored time moves 100
            // ms and keeps the 30 ms remainder.
            lastTick += ticks * frameMillis;
         }
      } catch (Exception e) {
      }
      instance = null;
   }

   public static void resetTimer() {
      lastTick = System.currentTimeMillis();
   }

   /**
    * Called from pauseApp and from the lag check in run. The paused flag itself is only set by run
    * on its next pass.
    */
   public static void pause() {
      suspended = true;
      pauseRequested = true;
      pendingPause = true;

      if (currentState > 0 && stateChanged) {
         // Only when state 3 is fully initialised and Board.phase is 3 is the phase set to 2,
         // before GameLoop stops.
         if (currentState == 3 && Board.phase == 3) {
            Board.setPhase(2);
         }
      }

      GameLoop.stop();
   }

   public static void resume() {
      suspended = false;
      resumeRequested = true;

      // In states 1 and 3, GameState.elapsedTicks restarts from zero. State 2 keeps its count.
      if (currentState > 0 && stateChanged) {
         if (currentState == 1) {
            GameState.elapsedTicks = 0;
         } else if (currentState == 3) {
            GameState.elapsedTicks = 0;
         }
      }
   }

   // Big-endian reads and writes on a byte buffer
   public static long readLong(byte[] bytes, int offset) {
      long value = 0L;
      // Each byte is masked with 255L so its sign does not spread into higher bits. The bytes
      // 0,0,0,0,0,0,1,0 read as 256.
      value += (bytes[offset] & 255L) << 56;
      value += (bytes[offset + 1] & 255L) << 48;
      value += (bytes[offset + 2] & 255L) << 40;
      value += (bytes[offset + 3] & 255L) << 32;
      value += (bytes[offset + 4] & 255L) << 24;
      value += (bytes[offset + 5] & 255L) << 16;
      value += (bytes[offset + 6] & 255L) << 8;
      value += bytes[offset + 7] & 255L;
      return value;
   }

   /**
    * Bytes 0x80,0,0,1 give -2147483647, which is the same bit pattern writeInt produces.
    */
   public static int readInt(byte[] bytes, int offset) {
      int result = 0;
      // Masking with 255 keeps each byte in 0..255 before the shift, so a negative byte value
      // cannot spread its sign.
      result += (bytes[offset] & 255) << 24;
      result += (bytes[offset + 1] & 255) << 16;
      result += (bytes[offset + 2] & 255) << 8;
      result += bytes[offset + 3] & 255;
      return result;
   }

   public static short readShort(byte[] bytes, int offset) {
      // The cast restores the sign: 0xFF,0xFE reads as -2.
      return (short)((bytes[offset] & 255) << 8 | (bytes[offset + 1] & 255));
   }


   /**
    * The write helpers store the highest byte first, matching the read helpers, and return the
    * byte count so callers can advance with offset +=.
    */
   public static int writeLong(long value, byte[] bytes, int offset) {
      bytes[offset++] = (byte)((int)(value >> 56 & 255L));
      bytes[offset++] = (byte)((int)(value >> 48 & 255L));
      bytes[offset++] = (byte)((int)(value >> 40 & 255L));
      bytes[offset++] = (byte)((int)(value >> 32 & 255L));
      bytes[offset++] = (byte)((int)(value >> 24 & 255L));
      bytes[offset++] = (byte)((int)(value >> 16 & 255L));
      bytes[offset++] = (byte)((int)(value >> 8 & 255L));
      bytes[offset] = (byte)((int)(value & 255L));
      return 8;
   }

   public static int writeInt(int value, byte[] bytes, int offset) {
      bytes[offset++] = (byte)(value >> 24 & 255);
      bytes[offset++] = (byte)(value >> 16 & 255);
      bytes[offset++] = (byte)(value >> 8 & 255);
      bytes[offset] = (byte)(value & 255);
      return 4;
   }

   public static int writeShort(short value, byte[] bytes, int offset) {
      bytes[offset++] = (byte)(value >> 8 & 255);
      bytes[offset] = (byte)(value & 255);
      return 2;
   }


   /**
    * The store is opened with create=true, so a missing store is created, closed and then deleted.
    * A RecordStoreException still counts as success, so writeRecord goes ahead. A store that the
    * caller left open is closed first, as an open store cannot be deleted.
    */
   public static boolean deleteStore(String name) {
      try {
         // store is null before the first open. The exception that causes is caught here, the same
         // as a failed close.
         store.closeRecordStore();
      } catch (Exception e) {
      }

      store = null;

      try {
         store = RecordStore.openRecordStore(name, true);

         if (store != null) {
            store.closeRecordStore();
            store = null;
            RecordStore.deleteRecordStore(name);
         }

         return true;
      } catch (RecordStoreException rse) {
         return true;
      } catch (Exception e) {
         // Any other failure returns false, which makes writeRecord skip writing.
         return false;
      }
   }

   // Returns the last record of the store, or null if it is empty or unreadable
   public static byte[] readRecord(String name) {
      byte[] result = null;
      store = null;

      try {
         // With create false, a missing store throws. The catch then calls deleteStore, which also
         // closes the handle, and null is returned.
         store = RecordStore.openRecordStore(name, false);
         int count = store.getNumRecords();

         if (count == 0) {
            deleteStore(name);
            return null;
         } else {
            // writeRecord recreates the store with one record, so count is normally 1 and the loop
            // keeps record ID 1. If the IDs are not 1..count, getRecord throws and the store is
            // deleted.
            for (int i = 0; i < count; i++)
               result = store.getRecord(i + 1);

            store.closeRecordStore();
         }
      } catch (Exception e) {
         deleteStore(name);
      }

      return result;
   }

   // Replaces the store with a single record holding the first count bytes of recordBuffer
   public static void writeRecord(String name, int count) {
      if (deleteStore(name)) {
         store = null;

         try {
            store = RecordStore.openRecordStore(name, true);

            // When space runs short, the method returns with the store empty, because the old data
            // was already deleted.
            if (count > store.getSizeAvailable()) {
               store.closeRecordStore();
               return;
            }

            store.addRecord(recordBuffer, 0, count);
            store.closeRecordStore();
            return;
         } catch (Exception e) {
            // A failure after opening deletes the store again, so no partial record is kept.
            deleteStore(name);
         }
      }

   }

   /**
    * Each type reads its store in exactly the order save writes it. A record shorter than that
    * layout throws out of this method. Types other than 0, 1 and 2 do nothing.
    */
   public static void load(int type) {
      int offset = 0;


      if (type == 0) {
         byte[] recordBytes;

         if ((recordBytes = readRecord("GAM")) != null) {
            // Each flag takes one byte and is true only when that byte is exactly 1.
            for (int i = 0; i < Progress.flags.length; i++)
               Progress.flags[i] = (recordBytes[offset++] == 1);

            Progress.totalScore = readInt( recordBytes, offset );
            offset += 4;

            Progress.highScore = readInt( recordBytes, offset );
            offset += 4;

            Progress.gamesPlayed = readShort( recordBytes, offset );
            offset += 2;
            Progress.gamesWon = readShort( recordBytes, offset );
            offset += 2;

            Progress.bestFinish = readShort( recordBytes, offset );
            offset += 2;

            Progress.stage = recordBytes[offset++];
            Progress.round = recordBytes[offset++];
            Progress.mode = recordBytes[offset++];

            int i;

            for (i = 0; i < Progress.itemCount; i++)
               Progress.itemStates[i] = recordBytes[offset++];

            for (i = 0; i < Progress.itemCount; i++) {
               Progress.itemScores[i] = readShort( recordBytes, offset );
               offset += 2;
            }

            // The count is rebuilt from the stored bytes: three achievement bytes equal to 1 give
            // a count of 3.
            Progress.achievementCount = 0;

            for (i = 0; i < 10; i++) {
               Progress.achievements[i] = recordBytes[offset++];

               if (Progress.achievements[i] == 1)
                  Progress.achievementCount += 1;
            }

            byte nameLen = recordBytes[offset++];

            // Only nameLen bytes are decoded, so the padding save leaves after the name is never
            // read.
            GameState.playerName = new String(recordBytes, offset, nameLen);

            // the name always occupies 8 bytes
            offset += 8;

            for (i = 0; i < 13; i++)
               GameState.trophies[i] = (recordBytes[offset++] == 1);

            Progress.playTime = readLong( recordBytes, offset );
            // Marks the data as matching a stored record, the same as after save.
            GameState.dataSaved = true;
         }
      } else if (type == 1) {
         byte[] recordBytes;

         if ((recordBytes = readRecord("LOK")) != null) {
            // The LOK record is two bytes: the unlocked level, then 1 when everything is unlocked.
            GameState.unlockedLevel = recordBytes[0];
            GameState.allUnlocked = (recordBytes[1] == 1);
         }
      } else if (type == 2) {
         byte[] recordBytes;

         if ((recordBytes = readRecord("SYS")) != null) {
            KeyInput.soundEnabled = (recordBytes[0] == 1);
         }
      }
   }


   public static void save(int type) {
      int offset = 0;

      // The record is built in recordBuffer and exactly offset bytes are written, so every field
      // added here must also be read at the same position in load.
      if (type == 0) {
         for (int i = 0; i < Progress.flags.length; i++)
            recordBuffer[offset++] = (byte)(Progress.flags[i] ? 1 : 0);

         offset += writeInt( Progress.totalScore, recordBuffer,  offset );
         offset += writeInt( Progress.highScore, recordBuffer,  offset );

         offset += writeShort( Progress.gamesPlayed, recordBuffer,  offset );
         offset += writeShort( Progress.gamesWon, recordBuffer,  offset );
         offset += writeShort( Progress.bestFinish, recordBuffer,  offset );

         recordBuffer[offset++] = Progress.stage;
         recordBuffer[offset++] = Progress.round;
         recordBuffer[offset++] = Progress.mode;

         int i;

         for (i = 0; i < Progress.itemCount; i++)
            recordBuffer[offset++] = Progress.itemStates[i];

         for (i = 0; i < Progress.itemCount; i++)
            offset += writeShort( Progress.itemScores[i], recordBuffer,  offset );

         for (i = 0; i < 10; i++)
            recordBuffer[offset++] = Progress.achievements[i];

         // Each name character keeps only its low 8 bits.
         recordBuffer[offset++] = (byte)GameState.playerName.length();

         for (i = 0; i < GameState.playerName.length(); i++)
            recordBuffer[offset++] = (byte)GameState.playerName.charAt(i);

         // pad the name to 8 bytes
         offset += 8 - GameState.playerName.length();

         for (i = 0; i < 13; i++)
            recordBuffer[offset++] = (byte)(GameState.trophies[i] ? 1 : 0);


         offset += writeLong( Progress.playTime, recordBuffer,  offset );

         // For a name of at most 8 characters, offset here equals recordSize.
         writeRecord("GAM", offset);

         GameState.dataSaved = true;
      } else if (type == 1) {
         // The LOK and SYS records overwrite only the first 2 or 1 bytes of the shared buffer.
         recordBuffer[0] = GameState.unlockedLevel;
         recordBuffer[1] = (byte)(GameState.allUnlocked ? 1 : 0);
         writeRecord("LOK", 2);
      } else if (type == 2) {
         recordBuffer[0] = (byte)(KeyInput.soundEnabled ? 1 : 0);
      
         writeRecord("SYS", 1); 
      }
   }


   public static void openUrl(String url) {
      try {
         instance.platformRequest(url);
      } catch (Exception ex) {
      }

      // The game exits whether or not platformRequest succeeded.
      instance.exitGame();
   }

   // Loads the string ranges needed by the given menu, unless already loaded for the current language
   public static void setMenu(byte menu) {
      // A reload happens whenever the menu changes or the language differs from the one last
      // loaded. loadStrings sets loadedLanguage, so after menu 0 it holds 9999.
      if (menu != currentMenu || GameState.language != loadedLanguage) {
         // Cleared whenever strings are reloaded.
         Layout.textCache = null;

         switch (menu) {
            case 0:
               // Table 0 is loaded only once. clearStrings starts at index 107, so table 0
               // survives later menu changes.
               if (strings[0] == null) {
                  loadStrings(9999, 0, new short[][]{{0, (short)sectionSizes[0]}});
                  if (instance.getAppProperty("MIDLET-Coin") != null) {
                     String coinProp = instance.getAppProperty("MIDLET-Coin");
                  }
               }
               break;
            case 1:
               clearStrings();
               loadStrings(GameState.language, 1, new short[][]{{0, 63}, {90, 91}, {110, 114}, {166, 173}});
               StringBuffer sb = new StringBuffer();
               // strings[149] is table 1 index 42, inside the loaded range 0 to 63. The MIDlet
               // version is appended to it.
               sb.append(strings[149]);
               sb.append(instance.getAppProperty("MIDlet-Version"));
               strings[149] = sb.toString();
               break;
            case 2:
               clearStrings();
               // Menu 2 loads table 1 from index 54 to its end and table 2 indexes 13 to 15.
               loadStrings(GameState.language, 1, new short[][]{{54, (short)sectionSizes[1]}});
               loadStrings(GameState.language, 2, new short[][]{{13, 16}});
               break;
            case 3:
               clearStrings();
               loadStrings(GameState.language, 1, new short[][]{{54, 67}, {72, 76}, {109, (short)sectionSizes[1]}});

               // characterData[...][0] holds an absolute strings index, and subtracting
               // sectionOffsets[2] (290) makes it table-relative: 300 loads table 2 index 10
               // alone. Each target uses five strings starting at 117 + 5 * id, so id 2 loads
               // indexes 127 to 131.
               if (Board.gameMode == 0) {
                  loadStrings(GameState.language, 2, new short[][]{{0, 74}, {(short)(Board.characterData[Board.characterIndex][0] - sectionOffsets[2]), (short)(Board.characterData[Board.characterIndex][0] - sectionOffsets[2] + 1)}, {(short)(117 + Board.targetSets[Board.targetSetIndex][0] * 5), (short)(117 + Board.targetSets[Board.targetSetIndex][0] * 5 + 5)}, {(short)(117 + Board.targetSets[Board.targetSetIndex][1] * 5), (short)(117 + Board.targetSets[Board.targetSetIndex][1] * 5 + 5)}, {(short)(117 + Board.targetSets[Board.targetSetIndex][2] * 5), (short)(117 + Board.targetSets[Board.targetSetIndex][2] * 5 + 5)}, {86, (short)sectionSizes[2]}});
               } else {
                  loadStrings(GameState.language, 2, new short[][]{{0, 74}, {(short)(Board.characterData[Board.characterIndex][0] - sectionOffsets[2]), (short)(Board.characterData[Board.characterIndex][0] - sectionOffsets[2] + 1)}, {(short)(117 + Board.targetIndex * 5), (short)(117 + Board.targetIndex * 5 + 5)}, {86, (short)sectionSizes[2]}});
               }

               break;
            case 4:
               // Menu 4 skips clearStrings, so these ranges are added to the strings already held.
               loadStrings(GameState.language, 1, new short[][]{{107, (short)sectionSizes[1]}});
               loadStrings(GameState.language, 2, new short[][]{{290, (short)sectionSizes[2]}});
               break;
         }

         currentMenu = menu;
      }
   }

   /**
    * Clears tables 1 and 2 (indexes 107 to 458) but keeps index 170, which is table 1 index 63.
    * Nothing is cleared while the current menu is 0.
    */
   public static void clearStrings() {
      if (currentMenu == 0)
         return;

      for (int i = sectionOffsets[1]; i < strings.length; i++) {
         if (i != 170)
            strings[i] = null;
      }
   }

   // Reads one string table from the language resource and keeps only the strings inside the given [start, end) ranges
   public static void loadStrings(int language, int table, short[][] ranges) {
      // Table 0 is shared by every language. Every other table sits at language*2+table, so
      // language 3 with table 1 reads table 7. setMenu passes 9999 with table 0, which still selects
      // table 0.
      int index = table == 0 ? 0 : language * 2 + table;

      DataInputStream stream = null;

      try {
         // The resource starts with one int per table, each giving the table's absolute byte
         // offset. For index 7 the stream skips 28 bytes, reads the int (now at byte 32) and skips
         // offset minus 32 more.
         stream = new DataInputStream(instance.getClass().getResourceAsStream(resourcePaths[0]));
         stream.skip(index * 4);
         stream.skip(stream.readInt() - (index * 4) - 4L);
         // A table holds a short string count, a short giving the longest length (the buffer
         // size), the length list, then one byte per character.
         short totalStrings = stream.readShort();
         int[] lengths = new int[totalStrings];
         char[] buffer = new char[stream.readShort()];

         int i;

         for (i = 0; i < totalStrings; i++) {
            lengths[i] = stream.readByte();

            // A length byte with its top bit set continues into the next byte as the higher bits.
            // The bytes 0x85,0x02 give 5 | (2 << 7) = 261.
            if ((lengths[i] & 128) != 0) {
               lengths[i] = (lengths[i] & 127) | (stream.readByte() << 7);
            }
         }

         for (i = 0; i < totalStrings; i++) {
            for (int j = 0; j < lengths[i]; j++) {
               int ch = stream.readByte();

               // Maps the signed byte back to 0..255, so each byte becomes a char of the same
               // value.
               if (ch < 0) {
                  ch = 256 + ch;
               }

               buffer[j] = (char)ch;
            }

            // All strings in the table are read to keep the stream position. Only those with an
            // index in some [start, end) range are stored, at index + sectionOffsets[table].
            for (int k = 0; k < ranges.length; k++) {
               if (i >= ranges[k][0] && i < ranges[k][1]) {
                  strings[i + sectionOffsets[table]] = new String(buffer, 0, lengths[i]);
               }
            }
         }
      }
      catch (Exception e) {
      }
      finally {
         try {
            stream.close();
         } catch (Exception e) {
         }
      }

      // Set even when reading failed part way, since the catch above swallows the exception.
      loadedLanguage = language;
      System.gc();
   }

   /**
    * Maps logical keys 0 to 10 to keypad codes and game actions; checkContinuous is passed to each
    * KeyInput query. Key 4 accepts soft key 0, FIRE or 5, key 6 only FIRE or 5, and key 5 only
    * soft key 1. Any other value gives false.
    */
   public static boolean checkKey(int key, boolean checkContinuous) {
      boolean result = false;

      switch (key) {
         case 0:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM2, checkContinuous) || KeyInput.isGameAction(Canvas.UP, checkContinuous);
            break;
         case 1:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM8, checkContinuous) || KeyInput.isGameAction(Canvas.DOWN, checkContinuous);
            break;
         case 2:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM4, checkContinuous) || KeyInput.isGameAction(Canvas.LEFT, checkContinuous);
            break;
         case 3:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM6, checkContinuous) || KeyInput.isGameAction(Canvas.RIGHT, checkContinuous);
            break;
         case 4:
            result = KeyInput.isSoftKey(0) || KeyInput.isGameAction(Canvas.FIRE, checkContinuous) || KeyInput.isKeyCode(Canvas.KEY_NUM5, checkContinuous);
            break;
         case 5:
            result = KeyInput.isSoftKey(1);
            break;
         case 6:
            result = KeyInput.isGameAction(Canvas.FIRE, checkContinuous) || KeyInput.isKeyCode(Canvas.KEY_NUM5, checkContinuous);
            break;
         case 7:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM7, checkContinuous);
            break;
         case 8:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM9, checkContinuous);
            break;
         case 9:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM1, checkContinuous);
            break;
         case 10:
            result = KeyInput.isKeyCode(Canvas.KEY_NUM3, checkContinuous);
            break;
         default:
            result = false;
            break;
      }

      return result;
   }
}
