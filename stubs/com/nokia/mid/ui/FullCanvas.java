/*
 * Stand-in for the handset's Nokia UI API (com.nokia.mid.ui), which no registry serves: only what
 * the game calls. A Canvas in MIDP 2.0 full-screen mode, so the soft keys reach keyPressed as -6
 * and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
