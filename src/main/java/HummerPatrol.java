/*
 * Runs the game application: it shows a loading form, loads images and high scores on a background
 * thread, then shows a splash screen that gives way to the main menu. commandAction routes each
 * menu choice by the text of the selected item, so it depends on the labels in mainStr and on the
 * "Continue" item that is inserted at index 0 after the first new game. High scores persist as
 * five three-byte records in the "highScores" record store, and pauseApp and startApp save and
 * restore the current screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The Hummer Patrol application.
 */
public class HummerPatrol extends MIDlet implements CommandListener {

	/**
	 * When true, the help form shows and then clears testSB instead of the help text.
	 */
	static boolean DEBUG = false;
	static StringBuffer testSB= new StringBuffer();	// Used for debugging purposes


	/**
	 * The display.
	 */
	Display display;

	/**
	 * The current displayable.
	 */
	Displayable currentDisplayable;

	/**
	 * The message alert.
	 */
	private Alert alert;

	/**
	 * The loading form.
	 */
	private Form loadingForm;

	/**
	 * The thread.
	 */
	private Thread thread;

	/**
	 * Gauge.
	 */

	Gauge gauge;

	/**
	 * Gauge counter.
	 */

	int gaugeCounter;

	/**
	 * The help text form.
	 */
	private Form helpForm;
	
	/**
	 * The about form.
	 */
	private Form aboutForm;
	
	/**
	 * The back command for the "Help" and "About" screens.
	 */

	Command backCommand;

	/**
	 * The exit command for main menu.
	 */

	Command exitCommand;

	/**
	 * The main menu.
	 */
	List mainList;

	/**
	 * The main menu list items.
	 */

	String[] mainStr = {"New game", "Highest score", "Turn sound off", "Help", "About"};

	/**
	 * The splash canvas.
	 */
	SplashCanvas splashCanvas;
	
		/**
	 * The main game canvas.
	 */
	GameCanvas gameCanvas;


// Images

	/**
	 * Hummer 3510i images.
	 */
	Image[] img;

	/**
	 * Background image for 3510i
	 */

	Image backImg;

	/**
	 * Jeeps images.
	 */
	Image[][] jeeps;

	/**
	 * Mine explosion images.
	 */
	Image [] boomImg;

	/**
	 * Explosions images
	 */	
	Image [] expImg;
	
	/**
	 * Star image
	 */	
	
	Image starImg;

	/**
	 * Congratulations image
	 */	
	
	Image congrat;	
	
	/**
	 * Suspicious vehicle message images
	 */	
	
	Image [] messageImg;		


	/**
	 * The application icon.
	 */		
	
	Image icon;

	/**
	 * The screen width.
	 */
	private int width;

	/**
	 * The screen height.
	 */
	private int height;

	private int screenUpHeight;
	private int screenLowHeight;
	
	/**
	 *  Highest score table
	 */
	static public int [] highScores = new int[5];


// Constants

	final String DEVICE_STR = "3510i";
	final String APP_NAME = getAppProperty("MIDlet-Name");
	/**
	 * Splash resource path built from the MIDlet-Name property and the device string.
	 */
	final String APP_SPLASH = "/" + APP_NAME + "_" + DEVICE_STR + "_Splash.png";
	final String APP_VERSION = "ver " + getAppProperty("MIDlet-Version");
	final String ABOUT_STR = APP_NAME + "\nversion "	+ getAppProperty("MIDlet-Version") + "\nCopyright 2003 Example Games Inc. All rights reserved. Developed by "
				+ getAppProperty("MIDlet-Vendor") + " " + getAppProperty("MIDlet-Info-URL")
		+ "\nSoftware is provided \"AS IS\" without warranty of any kind. In no event, shall we be liable for any claim, damages or other liability.";


	final String HELP_STR = "Your mission is catching the leader of a dangerous gang of terrorists. Now you are driving a Hummer equipped with the latest combat technologies. Terrorists try to escape. Your Hummer is getting closer. The aim of the game to destroy five suspicious vechicles in the head of the convoy. "+
		"The terrorists' leader drives one of them. Press the fire key to start the game. Use up and down navigation keys to move your Hummer. Press the pound key to increase your speed. Press the star key to decrease it. "+
		"Press the '0' key to see your speed on the upper part of the screen and press it one more time to hide it. Please note that all the terrorists' vehicles you pass have armed people inside. "+
		"If you don't shoot these vehicles they might shoot you. Beware of the mines on your way! Your Hummer has a protection shield. However this shield can be destroyed if it is damaged three times by the terrorist's shooting or by driving on a mine. "+
		"Press the fire key to shoot. You get points for every vechicle you shoot according to the speed of your Hummer. If you succeed shooting ten vechicles in a row you get extra points. \nFor more information please contact us at " + APP_NAME + "@studio.example.";


		/**
		 * Removes index 0 only when the list holds more items than mainStr, which happens only
		 * while "Continue" is present.
		 */
		void removeContinue() {
			if (mainList.size() > mainStr.length ) mainList.delete(0);
		}

	/**
	 * A command has been triggered.
	 *
	 * @param command CommandAction.
	 * @param displayable current Displayable.
	 */
	public void commandAction(Command command, Displayable displayable) {

		// Any command from another screen, such as Back on help or about, returns to the main
		// list.
		if (displayable == mainList) {
			
			if (command == exitCommand) {
				exit();
			}
			
			else if (mainList.getString (mainList.getSelectedIndex()).equals(mainStr[0]))	{

				// Resets the game before showing it, and the "Continue" item resumes it later
				// without a reset.
				gameCanvas.init();
				currentDisplayable = gameCanvas;
				display.setCurrent(currentDisplayable);
				// The size check inserts "Continue" only once, and every other item then shifts
				// down by one index.
				if (mainList.size() == mainStr.length)	mainList.insert (0, "Continue", null);

			}
			else if (mainList.getString (mainList.getSelectedIndex()).equals("Continue"))	{

				currentDisplayable = gameCanvas;
				display.setCurrent(currentDisplayable);			
			}
			else if (mainList.getString (mainList.getSelectedIndex()).equals(mainStr[1])){
				
				
				String str =  highScores[0] + " points";
        		alert = null;
			// With sound off the alert has a null type, so no type-specific sound plays.
			if (gameCanvas.sound)	{
					alert = new Alert (mainStr[1], str, icon, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert, mainList);
				}
				else {
					alert = new Alert (mainStr[1], str, icon, null);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert, mainList);
				}			
			}
    		else if (mainList.getString (mainList.getSelectedIndex()).equals(mainStr[2]))	{
        	gameCanvas.sound = false;
		// The sound item sits at index 2 without "Continue" and at index 3 with it.
		if (mainList.size() == mainStr.length) 	mainList.set(2, "Turn sound on", null);
		else 	mainList.set(3, "Turn sound on", null);
        	currentDisplayable = mainList;
        	display.setCurrent(currentDisplayable);
   		}
			else if (mainList.getString (mainList.getSelectedIndex()).equals("Turn sound on"))	{
        	gameCanvas.sound = true;
		if (mainList.size() == mainStr.length) mainList.set(2, mainStr[2], null);
		else mainList.set(3, mainStr[2], null);
        	currentDisplayable = mainList;
        	display.setCurrent(currentDisplayable);
   		}
			else if (mainList.getString (mainList.getSelectedIndex()).equals(mainStr[3]))	{
				currentDisplayable = getHelpForm();
				display.setCurrent(currentDisplayable);
			}
			else if (mainList.getString (mainList.getSelectedIndex()).equals(mainStr[4]))	{
				currentDisplayable = getAboutForm();
				display.setCurrent(currentDisplayable);
			}
			
			else if (mainList.getString (mainList.getSelectedIndex()).equals("Exit"))	{
				exit();
			}
		}
		else {
			currentDisplayable = mainList;
			display.setCurrent(currentDisplayable);
		}	
	}

	/**
	 * Start the application.
	 */
	public void startApp() {
	
		// display is null only on the first start; later calls restore the screen that pauseApp
		// saved.
		if (display == null) {

			display = Display.getDisplay(this);
			loadingForm = new Form("Loading..." );
			currentDisplayable = loadingForm;
			
			// Non-interactive gauge with a maximum of 9, raised by one after each loading stage.
			gauge = new Gauge("Please wait", false, 9, 0);
			loadingForm.append(gauge);
			gaugeCounter = 0;
			gauge.setValue(gaugeCounter);
			display.setCurrent(loadingForm);

			// Loading runs on its own thread so the loading form can be shown and updated
			// meanwhile.
			thread = new Thread() {
				public void run() {
					try {
		
        			// Commands are created before the menu and forms that use them.
        			backCommand = new Command("Back", Command.BACK, 2);
        			exitCommand = new Command("Exit", Command.EXIT, 5);
		
					loadHighScore();
					gauge.setValue(++gaugeCounter);


					icon = Image.createImage("/icon.png");

					starImg = Image.createImage("/star.png");

					backImg = Image.createImage ("/" + APP_NAME + "_" + DEVICE_STR + "_back.png");
					gauge.setValue(++gaugeCounter);

					img = new Image[2];

					for (int i = 0; i < img.length; i++)	{

						// Files hummer_3510i_0.png and hummer_3510i_1.png.
						img[i] = Image.createImage ("/hummer_" + DEVICE_STR + "_" + i +".png");

					}
					gauge.setValue(++gaugeCounter);

					jeeps = new Image[4][2];

						for (int i = 0; i < 4; i++)	{
								// File names join both indices, so jeeps[2][1] loads
								// jeep_3510i_21.png.
								for (int j = 0; j < 2; j++) 
									jeeps[i][j] = Image.createImage ("/jeeps/jeep_" + DEVICE_STR + "_" + i +""+j+".png");
						}

					gauge.setValue(++gaugeCounter);

					expImg = new Image[8];

						for (int i = 0; i < expImg.length; i++)
								expImg[i] = Image.createImage ("/bigExp/e" + i +".png");
						
					gauge.setValue(++gaugeCounter);

					boomImg = new Image[4];
					
						for (int i = 0; i < boomImg.length; i++) 
							boomImg[i] = Image.createImage ("/mineExp/e" + (i+1) +".png");


					gauge.setValue(++gaugeCounter);

					congrat = Image.createImage("/congrat.png");
					
					messageImg = new Image [2];
						messageImg[0] = Image.createImage("/susp0.png");
						messageImg[1] = Image.createImage("/susp1.png");

					mainList = new List(APP_NAME, List.IMPLICIT, mainStr, null);
					mainList.addCommand (exitCommand);
					mainList.setCommandListener(HummerPatrol.this);
					
					
					gauge.setValue(++gaugeCounter);

					// GameCanvas gets this application only after every image field is set.
					gameCanvas = new GameCanvas(HummerPatrol.this);

					gauge.setValue(++gaugeCounter);
									
					currentDisplayable = mainList;
					// The SplashCanvas constructor makes itself the current screen and, when
					// dismissed, shows mainList. If any load throws, the exception is only printed
					// and the loading form stays.
					splashCanvas = new SplashCanvas(HummerPatrol.this, currentDisplayable);
					
					
				}
				catch (Exception e) {e.printStackTrace();}
				}
			};
			thread.start();		// starts this thread as configured	
		} else {

			// the current displayable is set
			display.setCurrent(currentDisplayable);

		}
	}

	/**
	 * Return the help text form.
	 *
	 * @return the help text Form.
	 */
	Form getHelpForm() {
		// Built once on first request and then reused.
		if (helpForm == null) {
			helpForm = new Form("Help");
			helpForm.append(HELP_STR);
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
		}
		// In debug mode the help text is replaced by the buffered output, and the buffer is
		// emptied.
		if (DEBUG)	{
			helpForm.delete(0);
			helpForm.append(testSB.toString());
			testSB.delete(0, testSB.length());
		}
		return helpForm;
	}
	
	/**
	 * Return the about form.
	 *
	 * @return the about Form.
	 */
	Form getAboutForm() {
		if (aboutForm == null) {
			aboutForm = new Form("About");
			aboutForm.append(ABOUT_STR);
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
		}
		return aboutForm;
	}
	
		/**
		 * Shows the same best-score alert as the menu branch, but without the icon.
		 */
		void getHighScore() {
		
				String str =  highScores[0] + " points";
        		Alert alert = null;
				if (gameCanvas.sound)	{
					alert = new Alert (mainStr[1], str, null, AlertType.INFO);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert, mainList);
				}
				else {
					alert = new Alert (mainStr[1], str, null, null);
					alert.setTimeout(Alert.FOREVER);
					display.setCurrent(alert, mainList);
				}					
			}


	/**
	 * Exit the MIDlet application.
	 */
	public void exit() {
		// After notifying the platform, destroyApp is called to drop references, and any exception
		// it throws is ignored.
		notifyDestroyed();
        try {
            destroyApp(true);
        } catch (Exception e) {}
	}

	/**
	 * Pause this MIDlet application.
	 */
	public void pauseApp() {

		// if the game is running
		if (currentDisplayable != mainList) {
			// Saves the screen showing now, whether game or alert, so startApp can restore it;
			// while the menu is current nothing changes.
			currentDisplayable = display.getCurrent();
		}
	}




	/**
	 * Destroy this MIDlet application.
	 */
	public void destroyApp(boolean unconditional) {
		
		// Clears every reference so the objects can be garbage collected.
		testSB = null;
		
		display = null;
		
		
		currentDisplayable = null;
		alert = null;
		loadingForm = null;
	
		thread = null;
	
		gauge = null;
		helpForm = null;
		
		aboutForm = null;
				
		
		backCommand = null;
		exitCommand = null;
		

		mainList = null;
		
		mainStr = null;

		splashCanvas = null;
		gameCanvas = null;

		img = null;
		backImg = null;
		jeeps = null;
		boomImg = null;
		expImg = null;
		starImg = null;
		congrat = null;
		messageImg = null;
	
		icon = null;

	}


	/**
	 * Splits a score into three base-100 parts: 123456 gives 12, 34 and 56, and loadHighScore
	 * rebuilds it as 12*10000+34*100+56. A round trip holds only for non-negative scores whose
	 * score/10000 fits a byte, at most 127.
	 */
	static byte [] calcScore (int score) {
		byte [] b = new byte [3];
		b[0] = (byte) (score/10000);
		b[1] = (byte) ((score%10000)/100);
		b[2] = (byte) (score%100);
		return b;
	}


	/**
	 * Reads exactly five records into highScores. Any other non-zero count deletes the store, and
	 * the store is then filled with five zero records, as is a new or empty one.
	 */
	final void loadHighScore () {
	
		// Open recordstore for latest highest scores
		RecordStore rs = null;
		try	{
							
			rs = RecordStore.openRecordStore("highScores", true);
			if ( rs.getNumRecords() == 5 ) {	
				// Record IDs are read as 1 to 5, which matches a store filled by the loop below.
				for (int i = 1; i < 6; i++)	{
					byte[] b = rs.getRecord(i);	
					highScores[i-1] = b[0]*10000 + b[1]*100 + b[2];
				}
				return;
			}
			else if (rs.getNumRecords() > 0) {
				// Closed first, because an open store cannot be deleted, and reopened with
				// create enabled.
				rs.closeRecordStore();
				deleteScoresDatabase();
				rs = RecordStore.openRecordStore("highScores", true);	
			}
			

			
			// Each record holds calcScore(0), three zero bytes.
			for (int i = 1; i < 6; i ++) {
				rs.addRecord(calcScore(0), 0, 3);
				highScores[i-1] =0;
			}

		}
		catch (RecordStoreException rse)	{
			// Any store error deletes the whole store, so the next load starts from zeros.
			deleteScoresDatabase();
			rse.printStackTrace();
		}
		finally	{
			
			// Runs after the early return as well, so the store is closed on every path.
			try {
				if (rs != null) rs.closeRecordStore();
			}
			catch (RecordStoreException e) {}
		}
	}

	private void deleteScoresDatabase () {
		try {
			// A failure, such as a missing store, is only printed.
			RecordStore.deleteRecordStore("highScores");
		}
		catch (RecordStoreException e) {e.printStackTrace();}

	}


	/**
	 * The splash screen. Dissapears either after 5 seconds or when user presses any key.
	 */
	static class SplashCanvas extends FullCanvas {

		/**
		 * The owning application.
		 */
		private final HummerPatrol patrol;

		/**
		 * Timer for the splash screen.
		 */
		private Timer timer;

		/**
		 * Big font used for the application name.
		 */
		private Font bigFont;

		/**
		 * Small font used for the version.
		 */
		private Font smallFont;

		/**
		 * Splash image.
		 */
		private Image splashImg;

		/**
		 * The width and Height.
		 */
		private int width, height, x, y1, y2;

		/**
		 * The Displayable.
		 */
		private Displayable curDisplayable;

		/**
		 * Constructor.
		 */
		SplashCanvas(HummerPatrol patrol, Displayable curDisplayable) {
			// Builds fonts, size and image, then makes itself current at once.
			this.patrol = patrol;
			timer = new Timer();
			bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
			smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

			this.curDisplayable = curDisplayable;
			width  = getWidth();
			height = getHeight();

			try {
				// If the image fails to load, splashImg stays null and paint draws the name and
				// version instead.
				splashImg  = Image.createImage(patrol.APP_SPLASH);
			} catch(IOException ioe) {
				ioe.printStackTrace();
			}
			patrol.display.setCurrent(this);
		}

		/**
		 * Set the timer.
		 */
		protected void showNotify() {
			// Schedules dismissal five seconds after each time the canvas is shown.
			timer.schedule(new CountDown(this), 5000);
		}

		/**
		 * A key is pressed.
		 */
		protected void keyPressed(int keyCode) {
			dismiss();
		}

		/**
		 * Pointer is used.
		 */
		protected void pointerPressed(int x, int y) {
			dismiss();
		}

		/**
		 * Draw the screen.
		 */
		protected void paint(Graphics g ) {

			// Text fallback: the name sits just above the vertical middle and the version just
			// below it.
			if (splashImg == null) {

				// draw the background
				g.setColor(0xffffff);
				g.fillRect(0, 0, width, height);

				// draw the name of the application
				g.setColor(0x000000);
				g.setFont(bigFont);
				g.drawString(patrol.APP_NAME, width/2, height/2-10,g.HCENTER | g.BOTTOM );

				// draw the version of the application
				g.setFont(smallFont);
				g.drawString(patrol.APP_VERSION,width/2,height/2+10,g.HCENTER | g.TOP);

			}
			else {
				g.drawImage(splashImg, 0, 0, g.TOP | g.LEFT);
			}
		}

		/**
		 * dismiss the timer and the current displayable.
		 */
		private void dismiss() {
			// Either a key or pointer press or the timer ends the splash; cancelling stops the
			// timer from firing after a key press.
			timer.cancel();
			patrol.display.setCurrent(curDisplayable);
		}

		/**
		 * The timer task class.
		 */
		private static class CountDown extends TimerTask {

			/**
			 * Calls dismiss on this splash when the timer fires.
			 */
			private final SplashCanvas splash;

			/**
			 * Constructor.
			 */
			private CountDown(SplashCanvas splash) {
				this.splash = splash;
			}

			/**
			 * Run the task.
			 */
			public void run() {
				splash.dismiss();
			}
		}
	}

}
