import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless handset, in this JVM, and drives it as a player does.
 */
class Handset {

	static HummerPatrol midlet;

	/** Starts the MIDlet once, dismisses the splash with a key and waits for the menu. */
	static HummerPatrol start() throws Exception {
		if (midlet != null) return midlet;
		Thread emulator = new Thread() {
			public void run() {
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--propertiesjad", "HummerPatrol.jad", "HummerPatrol"});
			}
		};
		emulator.setDaemon(true);
		emulator.start();
		for (int i = 0; i < 400 && (midlet == null || midlet.splashCanvas == null); i++) {
			Thread.sleep(50);
			if (MIDletBridge.getCurrentMIDlet() instanceof HummerPatrol) midlet = (HummerPatrol) MIDletBridge.getCurrentMIDlet();
		}
		shown(midlet.splashCanvas);
		midlet.splashCanvas.keyPressed(Canvas.KEY_NUM5);
		shown(midlet.mainList);
		return midlet;
	}

	/** Waits until the handset shows the screen, and returns it. */
	static Displayable shown(Displayable screen) throws InterruptedException {
		for (int i = 0; i < 100 && midlet.display.getCurrent() != screen; i++) Thread.sleep(20);
		return midlet.display.getCurrent();
	}

	/** Waits until the handset shows a screen of the class, and returns it. */
	static Displayable shown(Class screenClass) throws InterruptedException {
		for (int i = 0; i < 100 && !screenClass.isInstance(midlet.display.getCurrent()); i++) Thread.sleep(20);
		return midlet.display.getCurrent();
	}

	/** Chooses a menu entry by its text, as the select key does. */
	static void select(String entry) {
		List menu = midlet.mainList;
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(entry)) menu.setSelectedIndex(i, true);
		}
		midlet.commandAction(List.SELECT_COMMAND, menu);
	}

	/** Presses the key of a game action on the game canvas. */
	static void press(int gameAction) {
		midlet.gameCanvas.keyPressed(midlet.gameCanvas.getKeyCode(gameAction));
	}

	/** The thread of the game loop. */
	static Thread loop() throws Exception {
		Field loop = GameCanvas.class.getDeclaredField("t");
		loop.setAccessible(true);
		return (Thread) loop.get(midlet.gameCanvas);
	}

	/** One pass of the game loop's check for a lost, next-stage or won game. */
	static void check() throws Exception {
		Method check = GameCanvas.class.getDeclaredMethod("checkIfGameIsOver");
		check.setAccessible(true);
		check.invoke(midlet.gameCanvas);
	}
}
