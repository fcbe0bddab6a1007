/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * the game calls. Drawing with a flip, got from DirectUtils.getDirectGraphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
