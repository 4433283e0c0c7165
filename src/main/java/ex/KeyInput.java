package ex;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Main;

/**
 * The game's canvas and its key state. A key held down counts while it is down; a key pressed
 * counts for the one frame after it, since each frame's paint hands the presses that came before
 * it to the next frame's update.
 */
public class KeyInput extends FullCn {

   public static Canvas canvas;
   public static boolean soundEnabled = true;
   // Indexed by key code + 8, which covers the soft and arrow keys (-8..-1) and the digits.
   private static boolean[] held = new boolean[72];
   private static boolean[] pressed = new boolean[72];
   private static boolean[] seen = new boolean[72];
   private static int[] actions = new int[72];
   private static int latchedFrame = -1;

   public KeyInput() {
      canvas = this;
   }

   protected void keyPressed(int keyCode) {
      // Codes outside -8..63 are ignored, which keeps the index inside the 72-slot arrays.
      if (keyCode >= -8 && keyCode < 64) {
         held[keyCode + 8] = true;
         pressed[keyCode + 8] = true;

         try {
            // A code without a game action throws. Its slot then keeps the action stored before.
            actions[keyCode + 8] = getGameAction(keyCode);
         } catch (IllegalArgumentException e) {
         }
      }
   }

   protected void keyReleased(int keyCode) {
      if (keyCode >= -8 && keyCode < 64)
         held[keyCode + 8] = false;
   }

   public static boolean isKeyCode(int keyCode, boolean continuous) {
      // keyCode must be in -8..63.
      return (continuous ? held : seen)[keyCode + 8];
   }

   public static boolean isGameAction(int action, boolean continuous) {
      for (int i = 0; i < actions.length; i++) {
         // True if any key mapped to that action is down or just pressed.
         if (actions[i] == action && (continuous ? held : seen)[i])
            return true;
      }

      return false;
   }

   // Soft key 0 is the left one (key code -6), 1 the right one (-7).
   public static boolean isSoftKey(int n) {
      return isKeyCode(-6 - n, false);
   }

   protected void paint(Graphics g) {
      // The first paint of each frame hands the presses on; a repaint the phone asks for does not.
      if (latchedFrame != Main.frameCount) {
         latchedFrame = Main.frameCount;

         for (int i = 0; i < seen.length; i++) {
            // Presses that arrive after this point wait for the next frame's paint.
            seen[i] = pressed[i];
            pressed[i] = false;
         }
      }

      g.setColor(0x003000);
      g.fillRect(0, 0, getWidth(), getHeight());

      // The background is always cleared, but the screen is drawn only once Main marks the state
      // ready.
      if (Main.stateChanged) {
         switch (Main.currentState) {
            case 1:
               GameState.paint(g);
               break;
            case 2:
               Progress.paint(g);
               break;
            case 3:
               Board.paint(g);
               break;
         }
      }
   }
}
