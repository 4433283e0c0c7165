/*
 * Stand-in for the full-screen canvas of a phone porting library, which the game's jar ships:
 * an abstract Canvas in full-screen mode, nothing more.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;

public abstract class FullCn extends Canvas {

   protected FullCn() {
      setFullScreenMode(true);
   }
}
