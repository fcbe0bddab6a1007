/*
 * Drives the one running MIDlet that Handset.start shares, so every test works on the same game
 * canvas, menu and in-memory record store. Each test starts from the main list and ends with any
 * running game loop stopped and sound turned back on. Names run in ascending order, so the job
 * tests follow one another and the rule tests come after them. Order matters: job01 sees a best
 * score of zeros before any game stores one, and jobs after a new game see the added Continue
 * entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs of the game, one test each in their order, then the rules they rest on, all in the
 * running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HummerPatrolTest {

	/**
	 * Both are reset before each test from the shared handset, so they always point at the live
	 * MIDlet and its one game canvas.
	 */
	HummerPatrol midlet;
	GameCanvas canvas;

	@Before
	public void start() throws Exception {
		midlet = Handset.start();
		canvas = midlet.gameCanvas;
		// Sets the menu directly so a test starts from it whatever screen the last test left; the
		// wait is needed because the change appears asynchronously.
		midlet.display.setCurrent(midlet.mainList);
		Handset.shown(midlet.mainList);
	}

	@After
	public void stopLoop() throws InterruptedException {
		// Only a game whose loop still runs is stopped; the resume keeps a paused loop from
		// waiting on, and the 150 ms sleep gives it time to end before the next test.
		if (canvas.goOn) {
			canvas.stopAnimation(true);
			canvas.resumeAnimation();
			Thread.sleep(150);
		}
		// Sound goes back on because job04 and job05 turn it off.
		canvas.sound = true;
	}

	/** A new game on the canvas, not yet started by fire. */
	void newGame() throws InterruptedException {
		Handset.select("New game");
		// Selecting runs commandAction at once, but the canvas is shown later, so wait for it.
		Handset.shown(canvas);
	}

	/** Puts a live jeep of the engine in the hummer's line of fire. */
	Location jeepInLine(int index) {
		Location jeep = canvas.jeepsEngine.locations[index];
		// The mine is hidden because a mine nearer than the jeep takes the shot instead.
		canvas.mine.shown = false;
		jeep.state = Location.ALIVE;
		jeep.x = 100;
		// Centres the jeep on the hummer's middle row: with y 50, hummer height 20 and jeep height
		// 10, the top is 50 + 10 - 5 = 55 and the jeep spans 55 to 65 around the middle 60.
		jeep.y = canvas.y + canvas.hummerImgHeight / 2 - jeep.h / 2;
		return jeep;
	}

	/**
	 * Opens the existing store (false means it is not created), expects exactly five records and
	 * returns the first, the best score; finally closes the store even when the count check fails.
	 * A best of 12345 is stored as {1, 23, 45}.
	 */
	byte[] storedBest() throws Exception {
		RecordStore store = RecordStore.openRecordStore("highScores", false);
		try {
			assertEquals(5, store.getNumRecords());
			return store.getRecord(1);
		} finally {
			store.closeRecordStore();
		}
	}

	@Test
	public void job01StartLoadsAndShowsTheMenu() throws Exception {
		assertSame(midlet.mainList, midlet.display.getCurrent());
		assertEquals("HummerPatrol", midlet.mainList.getTitle());
		String[] entries = {"New game", "Highest score", "Turn sound off", "Help", "About"};
		assertEquals(entries.length, midlet.mainList.size());
		for (int i = 0; i < entries.length; i++) assertEquals(entries[i], midlet.mainList.getString(i));
		assertEquals("ver 1.0.0", midlet.APP_VERSION);
		assertArrayEquals(new byte[] {0, 0, 0}, storedBest());

		RecordStore store = RecordStore.openRecordStore("highScores", false);
		// A sixth record breaks the five-record layout, which loadHighScore answers by rebuilding
		// the store.
		store.addRecord(HummerPatrol.calcScore(7), 0, 3);
		store.closeRecordStore();
		midlet.loadHighScore();
		assertArrayEquals("a store of six records is made anew", new byte[] {0, 0, 0}, storedBest());
	}

	@Test
	public void job02NewGame() throws Exception {
		newGame();
		Handset.press(Canvas.FIRE);
		// Taken before pausing, since a new game may start another loop thread.
		Thread loop = Handset.loop();
		canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Handset.shown(midlet.mainList);
		newGame();
		loop.join(1000);
		assertFalse("the paused loop of the last game ends", loop.isAlive());
		assertEquals(3, canvas.lives);
		assertEquals(0, canvas.score);
		// Passes only when goOn and goWait are equal.
		assertFalse("the bar asks for the fire key", canvas.goOn ^ canvas.goWait);
		// Starting a game puts Continue at the top, making six entries.
		assertEquals("Continue", midlet.mainList.getString(0));
		assertEquals(6, midlet.mainList.size());
	}

	@Test
	public void job03ContinueReturnsToThePausedGame() throws Exception {
		newGame();
		Handset.press(Canvas.FIRE);
		// Changed while running so the check below proves Continue returns the same game, not a
		// new one.
		canvas.score = 7;
		canvas.keyPressed(FullCanvas.KEY_SOFTKEY1);
		Handset.shown(midlet.mainList);
		Handset.select("Continue");
		assertSame(canvas, Handset.shown(canvas));
		assertEquals(7, canvas.score);
		assertTrue(canvas.goWait);
		Handset.press(Canvas.FIRE);
		assertFalse(canvas.goWait);

		Thread loop = Handset.loop();
		// Holding the canvas monitor, pause and wait up to a second until the loop thread is
		// BLOCKED in run, entering a block synchronized on the canvas; the resume then lands just
		// before the loop takes the lock, and the rising mine counter shows the loop did not go on
		// waiting.
		synchronized (canvas) {
			canvas.pauseAnimation();
			for (int i = 0; i < 100 && !(loop.getState() == Thread.State.BLOCKED && loop.getStackTrace()[0].getMethodName().equals("run")); i++) Thread.sleep(10);
			canvas.resumeAnimation();
		}
		int mineCounter = canvas.mine.counter;
		Thread.sleep(300);
		assertTrue("a resume just before the loop waits is not lost", canvas.mine.counter > mineCounter);
	}

	@Test
	public void job04HighestScoreAlertIsSilentWithoutSound() throws Exception {
		Handset.select("Highest score");
		Alert alert = (Alert) Handset.shown(Alert.class);
		assertEquals(HummerPatrol.highScores[0] + " points", alert.getString());
		assertSame(AlertType.INFO, alert.getType());
		midlet.display.setCurrent(midlet.mainList);
		Handset.shown(midlet.mainList);
		// With sound off the same alert comes without a type.
		canvas.sound = false;
		Handset.select("Highest score");
		assertNull(((Alert) Handset.shown(Alert.class)).getType());
	}

	@Test
	public void job05SoundEntryTogglesAboveAndUnderContinue() throws Exception {
		// Without Continue the sound entry is third (index 2); after a new game adds Continue it
		// moves to index 3.
		midlet.removeContinue();
		Handset.select("Turn sound off");
		assertFalse(canvas.sound);
		assertEquals("Turn sound on", midlet.mainList.getString(2));
		newGame();
		Handset.select("Turn sound on");
		assertTrue(canvas.sound);
		assertEquals("Turn sound off", midlet.mainList.getString(3));
	}

	@Test
	public void job06HelpAndBack() throws Exception {
		Handset.select("Help");
		Form help = (Form) Handset.shown(Form.class);
		assertEquals("Help", help.getTitle());
		assertEquals(midlet.HELP_STR, ((StringItem) help.get(0)).getText());
		midlet.commandAction(midlet.backCommand, help);
		assertSame(midlet.mainList, Handset.shown(midlet.mainList));
	}

	@Test
	public void job07AboutAndBack() throws Exception {
		Handset.select("About");
		Form about = (Form) Handset.shown(Form.class);
		assertEquals("About", about.getTitle());
		assertTrue(((StringItem) about.get(0)).getText().startsWith("HummerPatrol\nversion 1.0.0\n"));
		midlet.commandAction(midlet.backCommand, about);
		assertSame(midlet.mainList, Handset.shown(midlet.mainList));
	}

	@Test
	public void job09FireStartsThenShootsAndSoftKeysPause() throws Exception {
		newGame();
		Handset.press(Canvas.FIRE);
		assertTrue(canvas.goOn && !canvas.goWait);
		// Keeps jeep 1 out of the row set up for jeep 0.
		canvas.jeepsEngine.locations[1].y = canvas.hummerLow;
		Location jeep = jeepInLine(0);
		Handset.press(Canvas.FIRE);
		assertEquals(Location.SHOOT, jeep.state);
		// One jeep is worth twice the speed.
		assertEquals(2 * canvas.speed, canvas.score);
		canvas.keyPressed(FullCanvas.KEY_SOFTKEY2);
		assertTrue(canvas.goWait);
		assertSame(midlet.mainList, Handset.shown(midlet.mainList));
	}

	@Test
	public void job10TheLoopDrivesTheRoad() throws Exception {
		newGame();
		int mineCounter = canvas.mine.counter;
		Handset.press(Canvas.FIRE);
		Thread.sleep(500);
		int passes = canvas.mine.counter - mineCounter;
		// Half a second at about twenty passes a second should give about ten.
		assertTrue("about twenty passes a second: " + passes, passes > 0 && passes < 20);
		assertTrue(canvas.jeepsEngine.locations[0].shootCounter > 0);
	}

	@Test
	public void job11StageTwoAfterTwoHundredJeeps() throws Exception {
		newGame();
		// 199 kills keep stage 1; the 200th moves the next check to stage 2.
		for (int i = 0; i < 199; i++) {
			jeepInLine(0);
			canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y);
		}
		Handset.check();
		assertEquals(1, canvas.stage);
		jeepInLine(0);
		canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y);
		Handset.check();
		assertEquals(2, canvas.stage);
		assertEquals("Keep going! You are very close!", ((Alert) Handset.shown(Alert.class)).getString());
	}

	@Test
	public void job12WinningAfterFiveSuspiciousJeeps() throws Exception {
		newGame();
		// Skips straight to stage 2 with the 200 jeeps already past.
		canvas.stage = 2;
		canvas.numMonsters = 201;
		for (int i = 0; i < 5; i++) {
			jeepInLine(0).suspicious = true;
			canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y);
		}
		assertTrue(canvas.dragonKilled);
		jeepInLine(1);
		canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y);
		// After the win, 200 ticks bring back neither the killed jeeps nor a mine.
		for (int i = 0; i < 200; i++) {
			canvas.jeepsEngine.tick();
			canvas.mine.tick();
		}
		assertTrue("no new jeeps", canvas.jeepsEngine.locations[0].killed && canvas.jeepsEngine.locations[1].killed);
		assertFalse("no new mines", canvas.mine.shown);
		Handset.check();
		assertTrue(canvas.congrat);
		int score = canvas.score;
		// Checks run until gameWon is set; the one after it adds the bonus, which must be 100, 500
		// or 1000 and appear in the result.
		for (int i = 0; i < 202 && !canvas.gameWon; i++) Handset.check();
		Handset.check();
		int bonus = canvas.score - score;
		assertTrue(bonus == 100 || bonus == 500 || bonus == 1000);
		String result = ((Alert) Handset.shown(Alert.class)).getString();
		assertTrue(result, result.startsWith("You are the best!") && result.indexOf("bonus of " + bonus + " points") > 0);
		assertArrayEquals(HummerPatrol.calcScore(canvas.score), storedBest());
		// The finished game drops Continue again.
		assertEquals(5, midlet.mainList.size());
	}

	@Test
	public void job13LosingStoresOnlyANewBestScore() throws Exception {
		newGame();
		canvas.score = 12345;
		canvas.lives = 1;
		// With one life left, setScore(-1) leaves the check below to end the game.
		canvas.setScore(-1);
		Handset.check();
		String result = ((Alert) Handset.shown(Alert.class)).getString();
		assertTrue(result, result.endsWith("Your score is 12345 and it is the highest score till now!"));
		assertArrayEquals(new byte[] {1, 23, 45}, storedBest());
		assertEquals(5, midlet.mainList.size());
		// Zeroing the copy in memory and reloading proves the best score is read back from the
		// store.
		HummerPatrol.highScores[0] = 0;
		midlet.loadHighScore();
		assertEquals(12345, HummerPatrol.highScores[0]);

		newGame();
		canvas.score = 5;
		// A lower score of 5 ends the game without replacing the stored 12345.
		canvas.lives = 0;
		Handset.check();
		assertTrue(midlet.gameCanvas.gameOverAlert.getString().endsWith("Your score is 5"));
		assertArrayEquals(new byte[] {1, 23, 45}, storedBest());
	}

	@Test
	public void job14PauseAndResume() throws Exception {
		newGame();
		Handset.press(Canvas.FIRE);
		// Hiding the canvas after pauseApp must leave the game waiting; startApp then shows it
		// again.
		midlet.pauseApp();
		midlet.display.setCurrent(midlet.mainList);
		Handset.shown(midlet.mainList);
		assertTrue("hiding the canvas pauses the game", canvas.goWait);
		midlet.startApp();
		assertSame(canvas, Handset.shown(canvas));

		// A form open at pause is the screen startApp brings back.
		Handset.select("Help");
		Form help = (Form) Handset.shown(Form.class);
		midlet.pauseApp();
		midlet.display.setCurrent(midlet.mainList);
		Handset.shown(midlet.mainList);
		midlet.startApp();
		assertSame(help, Handset.shown(help));
	}

	@Test
	public void ruleCollisionCostsALifeAndKillsTheJeep() throws Exception {
		newGame();
		Location jeep = jeepInLine(0);
		// Overlaps the hummer's bottom edge; one tick costs a life, scores the jeep at twice the
		// speed and sends it back to the right half.
		jeep.x = canvas.x + 5;
		jeep.y = canvas.y + canvas.hummerImgHeight - jeep.h;
		canvas.jeepsEngine.tick();
		assertEquals(2, canvas.lives);
		assertEquals(2 * canvas.speed, canvas.score);
		assertTrue("the killed jeep comes back", jeep.x > canvas.width / 2);
	}

	@Test
	public void ruleJeepShotHitsTheLowerHalfOfTheHummer() throws Exception {
		newGame();
		Location jeep = jeepInLine(0);
		jeep.x = 40;
		jeep.shootLength = 30;
		// Centres the jeep at three quarters of the hummer's height, in its lower half; its shot
		// of length 30 from x 40 reaches the hummer.
		jeep.y = canvas.y + canvas.hummerImgHeight * 3 / 4 - jeep.h / 2;
		jeep.shoot = 2;
		Location other = canvas.jeepsEngine.locations[1];
		// Jeep 1 is moved away with no shot, so only jeep 0 can cost the life.
		other.y = 20;
		other.shoot = 0;
		Graphics g = Image.createImage(canvas.width, canvas.height).getGraphics();
		canvas.paint(g);
		canvas.paint(g);
		assertEquals(-1, jeep.shoot);
		assertEquals(2, canvas.lives);

		// A jeep wholly above the hummer fires without costing a life.
		jeep.y = canvas.y - jeep.h;
		jeep.shoot = 2;
		canvas.paint(g);
		canvas.paint(g);
		assertEquals(2, canvas.lives);
	}

	@Test
	public void ruleMineDrivenOntoCostsOneLife() throws Exception {
		newGame();
		Mine mine = canvas.mine;
		mine.init();
		mine.x = canvas.x + 10;
		mine.y = canvas.y + canvas.hummerImgHeight - 2;
		mine.check(canvas.x, canvas.y);
		mine.check(canvas.x, canvas.y);
		assertEquals(2, canvas.lives);
		assertFalse(mine.shown);
	}

	@Test
	public void ruleNearerMineTakesTheShotAndEveryFifthGivesALife() throws Exception {
		newGame();
		Location jeep = jeepInLine(0);
		Mine mine = canvas.mine;
		mine.init();
		// At x 60 the mine is nearer than the jeep at 100, so the shot stops at 60 and the jeep
		// lives; with four mines already hit, this fifth one raises three lives to four.
		mine.x = 60;
		mine.y = canvas.y + canvas.hummerImgHeight / 2 - 2;
		canvas.numMines = 4;
		assertEquals(60, canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y));
		assertEquals(Location.ALIVE, jeep.state);
		assertEquals(mine.points, canvas.score);
		assertEquals(4, canvas.lives);
	}

	@Test
	public void ruleNumberKeysShowTheMeterAndSkipAhead() throws Exception {
		newGame();
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertTrue(canvas.showSpeed);
		canvas.keyPressed(Canvas.KEY_NUM0);
		assertFalse(canvas.showSpeed);
		// At stage 1 five presses of 9 jump to 200 jeeps; at stage 2 they set four suspicious
		// kills.
		for (int i = 0; i < 5; i++) canvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals(200, canvas.numMonsters);
		canvas.stage = 2;
		for (int i = 0; i < 5; i++) canvas.keyPressed(Canvas.KEY_NUM9);
		assertEquals(4, canvas.susCounter);
	}

	@Test
	public void ruleShotLowFlipsTheJeep() throws Exception {
		newGame();
		Location jeep = jeepInLine(0);
		// The jeep's bottom sits one pixel below the hummer's middle, so it is hit low; the shot
		// ends at its right edge and the jeep flips.
		jeep.y = canvas.y + canvas.hummerImgHeight / 2 - jeep.h + 1;
		assertEquals(jeep.x + jeep.w, canvas.jeepsEngine.checkMonsters(canvas.x, canvas.y));
		assertTrue(jeep.upsideDown);
	}

	@Test
	public void ruleSpeedKeysStayWithinOneToEightAndShiftTheJeeps() throws Exception {
		newGame();
		Handset.press(Canvas.FIRE);
		Location jeep = jeepInLine(0);
		// A step of 100 and a far-off counter let the speed keys' effect on the jeep be seen after
		// the loop has run for 100 ms.
		jeep.step = 100;
		jeep.counter = -10000;
		Thread.sleep(100);
		// Ten presses stop at speed 8, where the step becomes 10; one step down restores 100 and
		// moves the jeep right.
		for (int i = 0; i < 10; i++) canvas.keyPressed(Canvas.KEY_POUND);
		assertEquals(8, canvas.speed);
		assertTrue(canvas.showSpeed);
		assertEquals(10, jeep.step);
		int x = jeep.x;
		canvas.keyPressed(Canvas.KEY_STAR);
		assertEquals(7, canvas.speed);
		assertEquals(100, jeep.step);
		assertTrue(jeep.x > x);
		for (int i = 0; i < 10; i++) canvas.keyPressed(Canvas.KEY_STAR);
		assertEquals(1, canvas.speed);
	}

	@Test
	public void ruleStreakBonusEveryTenthKillInARow() throws Exception {
		newGame();
		canvas.oneAfterAnother = 9;
		canvas.setScore(Location.JEEP_POINTS);
		// With oneAfterAnother at 9 this jeep is the tenth in a row: 2 points times speed 2 plus a
		// bonus of 10 gives 14; the suspicious jeep then adds 20 times 2.
		assertEquals(2 * 2 + 10, canvas.score);
		canvas.setScore(Location.SUSPICIOUS_POINTS);
		assertEquals(14 + 20 * 2, canvas.score);
		assertEquals(1, canvas.susCounter);
		// A zero score breaks the streak.
		canvas.setScore(0);
		assertEquals(0, canvas.oneAfterAnother);
	}

	@Test
	public void ruleUpAndDownStayWithinBoundsAndAHeldKeyMovesDouble() throws Exception {
		newGame();
		int y = canvas.y;
		Handset.press(Canvas.UP);
		assertEquals(y - canvas.v_step, canvas.y);
		// A held key moves two steps, so after one press and one repeat the hummer is three steps
		// up.
		canvas.keyRepeated(canvas.getKeyCode(Canvas.UP));
		assertEquals(y - 3 * canvas.v_step, canvas.y);
		for (int i = 0; i < 50; i++) Handset.press(Canvas.UP);
		// The hummer stops one pixel below hummerUp and exactly at hummerLow.
		assertEquals(canvas.hummerUp + 1, canvas.y);
		for (int i = 0; i < 50; i++) Handset.press(Canvas.DOWN);
		assertEquals(canvas.hummerLow, canvas.y);
	}
}
