/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * the game calls. The flips are drawn through MIDP 2.0 Graphics.drawRegion with Sprite's mirror
 * transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				int transform = Sprite.TRANS_NONE;
				if ((manipulation & FLIP_HORIZONTAL) != 0) transform = Sprite.TRANS_MIRROR;
				// A vertical flip is a horizontal mirror turned by 180 degrees; both flips are the turn.
				if ((manipulation & FLIP_VERTICAL) != 0) transform ^= Sprite.TRANS_MIRROR_ROT180;
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}
}
