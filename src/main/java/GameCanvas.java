import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
The GameCanvas class extends the FullCanvas class and does all the work 
of displaying the game itself. Some of the key-pad keys are mapped for the purpose
of changing the Hummer's position or speed. The class implements Runnable in order
to run the game loop on its own thread. The class contains all
the game variables that store the hummer's condition or position and also references
to classes like JeepsEngine, ExplosionEngine, and Mine.
*/
public class GameCanvas extends FullCanvas implements Runnable{
	/** Below this amount of free memory the garbage collector is called */
	private final long MIN_MEMORY = 300000;
	/** The number of jeeps for the first stage of the game*/
	private final int NUM_JEEPS = 200;
	/** The number of suspicious jeeps that have to be killed in the second stage*/
	private final int NUM_SUSPICIOUS = 5;
	// counts the presses of the cheat key
	private int cheatCounter;
	private int testCounter;
	/** The message to tell the user to press the fire-key*/
	private final String PRESS_FIRE = "PRESS THE FIRE KEY";
	/** The congratulation message*/
	private final String CONGRAT_STR = "CONGRATULATIONS!";
	private boolean bPressFire;
	
	/** Display surface*/	
	int screenWidth,screenHeight, width, height, x, y;
	int moveRight, moveDown, scoreHeight, lowHeight, hummerUp, hummerLow;
	int hummerImgWidth, hummerImgHeight;
	int v_step = 5, h_step = 1, upperHeight;
	int level, stage, score;
	boolean end;
	boolean doubleStep;
	int numMonsters, numMines, oneAfterAnother;
	private long repaintCounter;
	private int repaintDelay, congratCounter, skyX1, skyX2;
	private boolean moveLeft;
	private Image backImg;
	int step;
	boolean hummerShoot;
	private int shootX, jshootY, jshootX1, jshootX2;
	boolean sound, firstTime;
	DirectGraphics dg;
	private boolean firstPaint;
	// create alert screens to let the user know about his game:
	Alert newStageAlert, gameOverAlert;
	private String resultStr;
	int currentImg;
	Image[] hummerImg;
	Image[][] jeepImg;
	Image congratImg;
	Image[] messageImg;
	Location[] locations;
	// create the engines
	JeepsEngine jeepsEngine;
	ExplosionEngine explosionEngine;
	Mine mine;
	// for the thread
	private Thread t;
	boolean goOn;// goOn is true while the thread is running
	boolean goWait;
	int delay;
	int speed;
	boolean showSpeed;
	private int speedCounter, allSpeed;
	int susCounter;
	int messageCounter;
	boolean dragonKilled, congrat, gameWon, gameLost;
	int outOfBondaries;
	long gameTime, tmpTime;
	long startTime;
	boolean startNewTime;
	int lives;
	boolean bNewStageAlert;
	boolean afterNewStage;
	int hideTimes;
	Font myFont;
	HummerPatrol midlet;
	Random random;
	/** The constructor initializes the global variables and create the engines */
	GameCanvas(HummerPatrol midlet){
		random = new Random();
		this.midlet = midlet;
		backImg = this.midlet.backImg;
		messageImg = this.midlet.messageImg;
		// take the jeep images from the midlet
		jeepImg = this.midlet.jeeps;
		hummerImg = this.midlet.img;
		hummerImgWidth = hummerImg[0].getWidth();
		hummerImgHeight = hummerImg[0].getHeight();
		firstPaint = true;
		// initialize the alerts
		newStageAlert = new Alert("Well done!",resultStr, midlet.icon, AlertType.INFO);
		gameOverAlert = new Alert("Game over",resultStr, midlet.icon, AlertType.INFO);
		myFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		screenWidth=getWidth();
		screenHeight=getHeight();

		width=screenWidth;
		height=screenHeight;
		moveRight=0;
		moveDown=1;
		scoreHeight=myFont.getHeight()+3;
		if (HummerPatrol.DEBUG) System.out.println("scoreHeight = "+scoreHeight);
		
		lowHeight=height-scoreHeight;
		this.hummerUp = moveDown+6;
		hummerLow=screenHeight-(scoreHeight)-(hummerImgHeight);
		jeepsEngine = new JeepsEngine(this);
		explosionEngine = new ExplosionEngine(this);
		mine = new Mine(this);
		locations = null;
		sound = true;
		firstTime = true;
		level=1;
		stage=1;
	}

	/** Initialize the values for a new game*/
	public void init(){
		if (HummerPatrol.DEBUG) System.out.println("gameCanvas: init");
		end=false;
		stage=1;
		lives=3;
		score=0;
		resultStr="";

		showSpeed=false;
		// speed of game
		speed = 2;
		step=1;
		congratCounter=0;
		repaintCounter=-1;
		// Position the hummer in the middle of the screen
		x=moveRight;
		y=(height/2)-(hummerImgHeight/2);
		explosionEngine.init();
		if (HummerPatrol.DEBUG) System.out.println("gameCanvas: init: explosionEngine.init()");
		jeepsEngine.init();
		if (HummerPatrol.DEBUG) System.out.println("gameCanvas: init: jeepsEngine.init()");
		numMonsters = 0;
		skyX1 = 0;
		skyX2=screenWidth;
		moveLeft=true;
		susCounter = 0;
		dragonKilled = false;
		gameWon = false;
		gameLost = false;
		outOfBondaries = 0;
		hummerShoot = false;
		congrat=false;// no congratulations
		if (!firstTime) {
			// ends the paused loop of the last game, so that fire starts only one loop
			stopAnimation(true);
			resumeAnimation();
		}
	}

	/** 
	The run method contained in this class implements the Runnable interface and
	it is the main loop of the program. It repaints constantly the screen and 
	performs ticks to the relevant engines.
	*/
	public void run(){
		while(goOn){
			// goWait is tested again under the lock, so a resume that clears it before the wait
			// starts is not lost.
			if(goWait){
				try{
					synchronized(this){
						while(goWait) wait();
					}// synchronized{}
				}catch(Exception e){};
			}// if(goWait)
			// the core of the loop..
			try{
				long freeMem = Runtime.getRuntime().freeMemory();
				// Force GC when the free memory is low:
				if (freeMem < MIN_MEMORY) System.gc();
				// Set delay for next iteration:
				delay = 50;
				repaintDelay = 1;
				step = speed;
				this.repaint();
				this.serviceRepaints();
				checkIfGameIsOver();
				// With repaintDelay set to 1 every pass, the engines tick on every frame;
				// repaintCounter starts at -1 after init so the first frame is drawn without a
				// tick.
				repaintCounter++;
				if(repaintCounter >= repaintDelay){
					repaintCounter = 0;
					jeepsEngine.tick();
					moveBackground();
					mine.tick();
					explosionEngine.tick();
				}
				try{
					Thread.sleep(delay);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			} catch (Exception e) {
				if (HummerPatrol.DEBUG) System.out.println("---in run---");
				e.printStackTrace();
			}
		}// while(goOn
	}// public void run()
		
	/** The hummer's movement is graphically simulated by the background's movement
	from one side to the other of the screen.
	*/			
	void moveBackground(){
		// The two background copies leapfrog: once one has scrolled more than a screen width off
		// the left, it is placed a screen width to the right of the other one.
		if(skyX1<-1*screenWidth){
			skyX1=skyX2+screenWidth;
		}
		else {
			skyX1-=step;
		}

		if(skyX2<-1*screenWidth){
			skyX2=skyX1+screenWidth;
		}
		else {
			skyX2-=step;
		}
	}

	/** Starts the game animation: the first time a new thread is created,
	otherwise the paused thread is resumed.
	*/
	void startAnimation(){
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
		HummerPatrol.testSB.append("\n---startAnimation");
		if (firstTime) {
			// if it is the first time, create and start a new thread
			firstTime = false;
			goOn = true;
			goWait = false;
			t = null;
			System.gc();
			t = new Thread(this);
			t.start();
		} else {// not first time
			resumeAnimation();
		}//if(firstTime), else 

		HummerPatrol.testSB.append("\ngoOn = "+goOn);
		HummerPatrol.testSB.append("\ngoWait = "+goWait);
	}// startAnimation()

	/** Stops the thread when reset is true, otherwise pauses it. */
	void stopAnimation(boolean reset){
		HummerPatrol.testSB.append("\n---stopAnimation");	

		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
		// A reset clears goOn so the loop exits after the current pass, and firstTime makes the
		// next start create a new thread.
		if(goOn) {
			if (reset) {
				firstTime = true;
				goOn = false;
				t = null;
			} else{
				pauseAnimation();
			}
		}
		HummerPatrol.testSB.append("\ngoOn = "+goOn);
		HummerPatrol.testSB.append("\ngoWait = "+goWait);
	}// stopAnimation()
	
	/** Pauses the game: if goWait is true then the run method waits
	until resumeAnimation() is called.
	*/
	void pauseAnimation(){
		HummerPatrol.testSB.append("\n---pauseAnimation");
		if(!goWait){
			goWait=true;
		}
	}

	/** The reverse function to pause. */
	void resumeAnimation(){
		synchronized(this){
			goWait=false;
			// wake up the waiting game loop
			notifyAll();
		}
	}
	
	/** Pauses the game when the canvas is hidden. */	
	protected void hideNotify(){
		stopAnimation(false);
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
	}

	/**
	Realigns the two background images when the canvas is shown again.
	 */
	protected void showNotify() {
		if (Runtime.getRuntime().freeMemory() < MIN_MEMORY) System.gc();
		if (HummerPatrol.DEBUG) System.out.println("goOn = "+goOn);
		if (HummerPatrol.DEBUG) System.out.println("goWait = "+goWait);
		// Whichever copy is further left is kept and the other is placed exactly one screen width
		// after it, which removes any gap left by the last scroll.
		if (skyX1<skyX2) {
			skyX2=skyX1+screenWidth;
		} else {
			skyX1=skyX2+screenWidth;
		}
	}

	/** Draws a frame: the background, the jeeps, the mine, the explosions,
	the hummer and the score bar. Jeeps, mines and explosions are drawn behind
	or in front of the hummer depending on their vertical position.<br>
	dg means DirectGraphics.
	 */
	public void paint(Graphics g){
		try{
			if (firstPaint) {
				// DirectGraphics dg used by paint()
				dg = DirectUtils.getDirectGraphics(g);
				firstPaint = false;
			}
			if(backImg==null){
				g.setColor(0xfeeaa2);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			else{
				g.drawImage(backImg,skyX1, 0 ,Graphics.TOP|Graphics.LEFT);
				dg.drawImage(backImg,skyX2, 0 ,Graphics.TOP|Graphics.LEFT,DirectGraphics.FLIP_HORIZONTAL);
			}
			
			//
			// draw jeeps that are behind the hummer:
			//
			locations = jeepsEngine.getLocations();
			// The mine is drawn behind the hummer when its bottom is at or above the hummer's
			// bottom, and in front otherwise; it is checked for a hit in either branch.
			if ((mine.shown)&&(mine.y+mine.diam <= y+hummerImgHeight)) {
				g.setColor(mine.color);
				g.fillArc(mine.x, mine.y, mine.diam, mine.diam, 0, 360);// circle will be drawn using arcs
				mine.check(x,y);
			}			
			for(int i=0; i<locations.length; i++){
				// only jeeps whose bottom is above the hummer's bottom:
				if (locations[i].y+locations[i].h <= y+hummerImgHeight) {
					if (jeepImg[locations[i].type][locations[i].frame]!=null) {
						if (locations[i].upsideDown) {
								dg.drawImage(jeepImg[locations[i].type][locations[i].frame],locations[i].x,locations[i].y,Graphics.LEFT|Graphics.TOP,DirectGraphics.FLIP_VERTICAL);
						} else {

							g.drawImage(jeepImg[locations[i].type][locations[i].frame],locations[i].x,locations[i].y,Graphics.LEFT|Graphics.TOP);
							
						}// if (locations[i].upsideDown)
					}// if (jeepImg != null)
					// a negative shoot value means the jeep is not shooting
					if (locations[i].shoot >= 0) {
						locations[i].shoot++;
						// Cases 1 to 3 fall through on purpose: the first frame of a shot plays
						// the sound and then draws the line like frames 2 and 3; frame 4 checks
						// the hit and clears shoot back to -1.
						switch (locations[i].shoot) {
							case 1: {
										if (sound) {
											AlertType.ERROR.playSound(midlet.display);
										}
								}
							case 2:
							case 3: {
										jshootY=locations[i].y+locations[i].h/2;
										jshootX1=locations[i].x;
										jshootX2=locations[i].x-locations[i].shootLength;
										g.setColor(0xff0000);// the color of the jeep's shot
										g.setStrokeStyle(Graphics.DOTTED);
										g.drawLine(jshootX1, jshootY,jshootX2,jshootY);							
										break;
								}
							case 4: {
										locations[i].shoot = -1;// end of the shot
										jshootY=locations[i].y+locations[i].h/2;
										jshootX2=locations[i].x-locations[i].shootLength;
										// The shot hits only if its left end reaches the hummer's
										// right edge and its height lies in the lower half of the
										// hummer image.
										if (jshootX2<x+hummerImgWidth && jshootY<=y+hummerImgHeight && jshootY>=y+hummerImgHeight/2) {
											explosionEngine.add(x,y,ExplosionEngine.HUMMER);
											setScore(-1);
										}
										break;
								}// case 4
						}// switch (locations[i].shoot)
					}
					if ((locations[i].suspicious)&&(locations[i].markSuspicious)) {
						messageCounter++;
						// messageCounter alternates the two message images each frame; after it
						// reaches a multiple of 50 the mark is cleared, so the message blinks for
						// at most 50 frames.
						g.drawImage(messageImg[(messageCounter%2)], locations[i].x,locations[i].y+locations[i].h/2,Graphics.VCENTER|Graphics.RIGHT);
						if (messageCounter%50==0) {
							locations[i].markSuspicious = false;
						}
					}// if ((locations[i].suspicious)&&(locations[i].markSuspicious))
				}// if (locations[i].y+locations[i].h <= y+hummerImgHeight)
			}// for(int i=0; i<locations.length; i++)
			
			for(int i=0; i<10; i++){
				if (explosionEngine.isExplosionBehind(i)){
					if (explosionEngine.getImage(i)!=null) {
						g.drawImage(explosionEngine.getImage(i), explosionEngine.getX(i), explosionEngine.getY(i),
									explosionEngine.getAlignX(i)|explosionEngine.getAlignY(i));
					}
				}
			}// for(int i=0; i<10; i++){ ee.behind
			if(hummerShoot){
				hummerShoot = false;
				g.setStrokeStyle(Graphics.DOTTED);
				g.setColor(0x0000ff);// the color of the hummer's shot
				g.drawLine(x+hummerImgWidth/2, y+(hummerImgHeight/2),shootX, y+(hummerImgHeight/2));
				jeepsEngine.checkMonsters(x,y);
			}
			g.drawImage(hummerImg[currentImg],x,y,Graphics.LEFT|Graphics.TOP);
			currentImg++;
			if(currentImg>=hummerImg.length){
				currentImg = 0;
			}
			//
			// draw the objects that are in front of the hummer:
			//
			if ((mine.shown)&&(mine.y+mine.diam > y+hummerImgHeight)) {
				g.setColor(mine.color);
				g.fillArc(mine.x, mine.y, mine.diam, mine.diam, 0, 360);// circle will be drawn using arcs
				mine.check(x,y);
			}
			// The split test here is the exact complement of the first loop, so every jeep is
			// drawn once per frame, either behind or in front of the hummer.
			for(int i=0; i<locations.length; i++){
				// only jeeps whose bottom is below the hummer's bottom:
				if (locations[i].y+locations[i].h > y+hummerImgHeight) {
					if (jeepImg[locations[i].type][locations[i].frame]!=null) {
						if (locations[i].upsideDown) {
								dg.drawImage(jeepImg[locations[i].type][locations[i].frame],locations[i].x,locations[i].y,Graphics.LEFT|Graphics.TOP,DirectGraphics.FLIP_VERTICAL);
						} else{
							g.drawImage(jeepImg[locations[i].type][locations[i].frame],locations[i].x,locations[i].y,Graphics.LEFT|Graphics.TOP);
						}
					}// if (jeepImg != null)
					if (locations[i].shoot >= 0) {
						locations[i].shoot++;
						switch (locations[i].shoot) {
							case 1: {
										if (sound) {
											AlertType.ERROR.playSound(midlet.display);
										}
								}
							case 2:
							case 3: {
										jshootY=locations[i].y+locations[i].h/2;
										jshootX1=locations[i].x;
										jshootX2=locations[i].x-locations[i].shootLength;
										g.setColor(0xff0000);// the color of the jeep's shot
										g.setStrokeStyle(Graphics.DOTTED);
										g.drawLine(jshootX1, jshootY,jshootX2,jshootY);							
										break;
								}
							case 4: {
										locations[i].shoot = -1;// end of the shot
										jshootY=locations[i].y+locations[i].h/2;
										jshootX2=locations[i].x-locations[i].shootLength;
										if (jshootX2<x+hummerImgWidth && jshootY<=y+hummerImgHeight && jshootY>=y+hummerImgHeight/2) {
											explosionEngine.add(x,y,ExplosionEngine.HUMMER);
											setScore(-1);
										}
										break;
								}// case 4
						}// switch (locations[i].shoot)
					}
					
					if ((locations[i].suspicious)&&(locations[i].markSuspicious)) {
						messageCounter++;
						g.drawImage(messageImg[messageCounter%2], locations[i].x,locations[i].y+locations[i].h/2,Graphics.VCENTER|Graphics.RIGHT);
						if (messageCounter%50==0) {
							locations[i].markSuspicious = false;
						}
					}// if ((locations[i].suspicious)&&(locations[i].markSuspicious))
				}// if (locations[i].y+locations[i].h > y+hummerImgHeight)
			}// for(int i=0; i<locations.length; i++)
			
			
			for(int i=0; i<10; i++){
				if (explosionEngine.isExplosionFront(i)){
					if (explosionEngine.getImage(i)!=null) {
						g.drawImage(explosionEngine.getImage(i), explosionEngine.getX(i), explosionEngine.getY(i),
									explosionEngine.getAlignX(i)|explosionEngine.getAlignY(i));
					}
				}
			}
			//
			// draw the score and the number of lives:
			//
			g.setFont(myFont);
			g.setColor(0x000000);
			g.fillRect(0, lowHeight, width, scoreHeight);
			g.setColor(0xfce8a1);
			// goOn XOR goWait is false both when the loop is paused (true, true) and when it was
			// never started or was reset (false, false); either way the bar shows the fire prompt
			// instead of the score.
			if((goOn ^ goWait)==false){	// the game is not running
				g.drawString(PRESS_FIRE, width/2, height-2, Graphics.BOTTOM|Graphics.HCENTER);
			} else if (!congrat) {
				g.drawString(String.valueOf(score), 2, height-2, Graphics.BOTTOM|Graphics.LEFT);
				for(int i = lives-1,tmpX = width-3; i>=0; i--, tmpX-=6){
					g.drawImage(midlet.starImg, tmpX, height-3, Graphics.BOTTOM|Graphics.RIGHT);
				}
			} else {
				g.drawString(CONGRAT_STR, width/2, height-2, Graphics.BOTTOM|Graphics.HCENTER);
			}
			if(showSpeed){
				g.setColor(0x000000);
				g.setStrokeStyle(Graphics.SOLID);
				g.drawString("speed:", 2, 2, Graphics.TOP|Graphics.LEFT);
				int lineWidth = 5, spaceBetweenLines = 3;
				int lineHeight=myFont.getHeight()-4;
				// sC = starting X of the speed bars
				int sC = myFont.charsWidth("speed:".toCharArray(), 0, "speed:".length())-3;
				int sH = 4;//startHeight;
				// at most 8 bars are shown
				int shownSpeed = speed;
				if (shownSpeed>8) {
					shownSpeed = 8;
				}
				// Cases fall through from the current speed down to 2 so that bars 2..speed are
				// filled; speed 1 fills only the first bar, drawn after the switch.
				switch (shownSpeed) {
					case 1: break;
					case 8: g.fillRect(sC+(spaceBetweenLines+lineWidth)*8, sH, lineWidth, lineHeight);
					case 7: g.fillRect(sC+(spaceBetweenLines+lineWidth)*7, sH, lineWidth, lineHeight);
					case 6: g.fillRect(sC+(spaceBetweenLines+lineWidth)*6, sH, lineWidth, lineHeight);
					case 5: g.fillRect(sC+(spaceBetweenLines+lineWidth)*5, sH, lineWidth, lineHeight);
					case 4: g.fillRect(sC+(spaceBetweenLines+lineWidth)*4, sH, lineWidth, lineHeight);
					case 3: g.fillRect(sC+(spaceBetweenLines+lineWidth)*3, sH, lineWidth, lineHeight);
					case 2: g.fillRect(sC+(spaceBetweenLines+lineWidth)*2, sH, lineWidth, lineHeight);
							break;
					// A speed below 1 returns from paint before the outline bars are drawn.
					default: return;
				}// switch (shownSpeed)
				// Bars are spaced 8 pixels apart: bar n starts at sC + 8*n, so with sC = 30 the
				// eighth bar starts at x = 94.
				g.fillRect(sC+spaceBetweenLines+lineWidth, sH, lineWidth, lineHeight);
				g.drawRect(sC+spaceBetweenLines+lineWidth, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*2, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*3, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*4, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*5, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*6, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*7, sH, lineWidth, lineHeight);
				g.drawRect(sC+(spaceBetweenLines+lineWidth)*8, sH, lineWidth, lineHeight);
			}// if(showSpeed)

		}catch(Exception e){
			e.printStackTrace();
		}
	}// public void paint(Graphics g){

	/**
	* Repeated direction keys move the hummer with a double step
	* while the game is not paused.
	*/
	protected void keyRepeated(int kc){
		if(goWait == false){
			if( (this.getGameAction(kc)==Canvas.RIGHT) || 
				(this.getGameAction(kc)==Canvas.LEFT) || 
				(this.getGameAction(kc)==Canvas.UP) || 
				(this.getGameAction(kc)==Canvas.DOWN) ){
				doubleStep = true;
				keyPressed(kc);
			}
		}
	}

	protected void keyPressed(int kc){
		//
		// the soft keys return to the main menu:
		//
		if ((kc==KEY_SOFTKEY1)||(kc==KEY_SOFTKEY2)) {
			HummerPatrol.testSB.append("\n*** "+kc+" pressed");
			stopAnimation(false);
			midlet.currentDisplayable=midlet.mainList;
			midlet.display.setCurrent(midlet.currentDisplayable);
		} else {
			if(this.getGameAction(kc)==Canvas.UP){
				// adjust moving up
				if(y>hummerUp){
					if(doubleStep){
						// A repeated key moves twice as far once, then doubleStep is cleared so
						// the next plain press moves a single step.
						y-=(2*v_step);
						doubleStep = false;
					} else {
						y-=v_step;
					}
					if(y<hummerUp){
						// After clamping, y is one pixel below hummerUp, so further up presses
						// still pass the y > hummerUp test.
						y=hummerUp+1;
					}// if(y < hummerUp)
				}// if(y > hummerUp)
			} else if(this.getGameAction(kc)==Canvas.DOWN){
				// adjust moving down
				if(y<hummerLow){
					if(doubleStep){
						y+=(2*v_step);
						doubleStep = false;
					}else {
						y+=v_step;
					}
					if(y>hummerLow){
						y=hummerLow;
					}
				}// if(y < hummerLow)
			} else if(this.getGameAction(kc)==Canvas.FIRE){
				// Same running test as in paint: when the loop is paused or not started, fire
				// starts or resumes it instead of shooting.
				if ((goOn ^ goWait)==false) {
					startAnimation();
				} else {
					// shoot: the shot ends where the first jeep is hit
					shootX = jeepsEngine.checkMonsters(x,y);
					hummerShoot = true;
				}// if (goOn==goWait), go else
			} else if(kc==Canvas.KEY_STAR){
				showSpeed=true;
				if (speed>1) {
					speed--;
					// The extra XOR with dragonKilled inverts the running test once the final jeep
					// is dead, so the flag passed to the jeeps engine flips in that phase.
					if (((goOn ^ goWait)==false)^dragonKilled) {
						this.repaint();
						this.serviceRepaints();
						jeepsEngine.speedDecreased(false);
					} else {
						jeepsEngine.speedDecreased(true);
					}
				}
			} else if(kc==Canvas.KEY_POUND){
				showSpeed=true;
				if (speed<8) speed++;
				// Unlike "*", the engine is notified even when speed is already at the upper limit
				// of 8.
				if (((goOn ^ goWait)==false)^dragonKilled) {
					this.repaint();
					this.serviceRepaints();
					jeepsEngine.speedIncreased(false);
				} else {
					jeepsEngine.speedIncreased(true);
				}
			} else if(kc==Canvas.KEY_NUM9){
				// cheat: pressing "9" five times skips ahead in the current stage
				cheatCounter++;
				// The fifth press triggers the cheat and resets the counter.
				if (cheatCounter>4) {
					cheatCounter = 0;
					if (stage == 1) {
						// Setting numMonsters to NUM_JEEPS makes the next check of the game state
						// move to the second stage.
						numMonsters=NUM_JEEPS;
					} else {
						// Setting the counter one short means the next suspicious jeep killed
						// completes the stage.
						if (!dragonKilled) susCounter = NUM_SUSPICIOUS-1;
						if (HummerPatrol.DEBUG) System.out.println("stage 2: susCounter = "+susCounter);
					}
				}
			} else if (kc==Canvas.KEY_NUM0) {// shows/hides the speed meter
				if (showSpeed) showSpeed=false;
				else showSpeed=true;
			} 
		}//if ((kc==KEY_SOFTKEY1)||(kc==KEY_SOFTKEY2)) else
	}// keyPressed

	/**
	Updates the score and the lives according to the given points.
	A negative value means that the hummer was hit.
	 */
	void setScore(int delta) {
		if (delta<0) {// hummer shot
			oneAfterAnother = 0;
			lives--;
		} else if (delta==0) {
			oneAfterAnother = 0;
		} else if (delta==Location.OUT_POINTS) {
			oneAfterAnother = 0;
			score+=delta;
		} else if (delta==Location.JEEP_POINTS || delta==Location.SUSPICIOUS_POINTS) {// a jeep (20 for a suspicious one) was killed
			// A kill scores delta times speed, e.g. a suspicious jeep at speed 3 gives 60; every
			// tenth kill in a row adds a bonus of 10 per ten kills, and the hundredth gives 1000
			// and restarts the streak.
			score+=delta*speed;
			numMonsters++;
			oneAfterAnother++;				
			switch (oneAfterAnother) {
				case 10: score+=10;
						break;
				case 20: score+=20;
						break;
				case 30: score+=30;
						break;
				case 40: score+=40;
						break;
				case 50: score+=50;
						break;
				case 60: score+=60;
						break;
				case 70: score+=70;
						break;
				case 80: score+=80;
						break;
				case 90: score+=90;
						break;
				case 100: score+=1000;
						oneAfterAnother = 0;
						break;
				default: break;
			}// switch
			if (delta==Location.SUSPICIOUS_POINTS) {
				susCounter++;// increase the suspicious counter
				if (susCounter>=NUM_SUSPICIOUS) {
					dragonKilled = true;
				}
			}
		} else if (delta==mine.points) {// destroy a mine
			numMines++;
			score+=delta;
			// every fifth mine gives a new life
			if (numMines%5==0) lives++;
		} else if (delta>99) {// bonus
			score+=delta;
		}
	}

	/** Checks if the score is higher than the stored high score of the level 
	* and if so saves it in the RMS
	*
	*/
	private boolean isHighestScore() {
		// level is used as a 1-based index: highScores[level-1] in memory and record id level in
		// the store.
		if (score>HummerPatrol.highScores[level-1]) {
			HummerPatrol.highScores[level-1]=score;
			RecordStore recordStore = null;
			try{
				recordStore = RecordStore.openRecordStore("highScores",false);
				// create an array of 3 bytes of the score
				byte[] record = HummerPatrol.calcScore(score);
				// Only the first 3 bytes of the record are written; the store is opened without
				// creation, so a missing store ends in the caught exception after the in-memory
				// score has already been updated.
				recordStore.setRecord(level, record, 0, 3);
			}catch(RecordStoreException e){
				e.printStackTrace();
			}finally{
				try{
					if (recordStore != null) recordStore.closeRecordStore();
				}catch(RecordStoreException ignore){}
			}// finally
			return true;
		}// if (score>HummerPatrol.highScores[level-1])
		return false;
	}// isHighestScore()

	/** 
	* Checks if the user has run out of lives, has reached the second stage
	* or has won the game, and shows the matching alert.
	* 
	*/
	private void checkIfGameIsOver(){
		if(lives<1){
			stopAnimation(true);
			resultStr="Sorry... You lost...\nYour Hummer is comletely desroyed...\nYour score is "+score;
			if (isHighestScore()) {
				resultStr+=" and it is the highest score till now!";
			}
			gameOverAlert.setString(resultStr);
			gameOverAlert.setTimeout(Alert.FOREVER);
			if (sound) {
				gameOverAlert.setType(AlertType.INFO);
			} else {
				gameOverAlert.setType(null);
			}
			midlet.removeContinue();
			midlet.currentDisplayable=midlet.mainList;
			midlet.display.setCurrent(gameOverAlert,midlet.currentDisplayable);
		} else if(numMonsters == NUM_JEEPS){
			// Incrementing past NUM_JEEPS makes this branch run only once, and later passes go to
			// the final-stage branch.
			numMonsters++;
			stage=2;
			stopAnimation(false);
			resultStr = "Keep going! You are very close!";
			if (sound) {
				newStageAlert.setType(AlertType.INFO);
			} else {
				newStageAlert.setType(null);
			}
            
            newStageAlert.setString(resultStr);
			newStageAlert.setTimeout(Alert.FOREVER);// shown until dismissed
			midlet.display.setCurrent(newStageAlert,midlet.currentDisplayable);

		} else if(numMonsters > NUM_JEEPS){
			if (gameWon) {
				stopAnimation(true);
				// the average is multiplied by 10 to keep one decimal in integer math
				int avgSpeed = 10*allSpeed/speedCounter;
				int bonus = 100;
				String bonusStr = "You were fast and you get a bonus of "+bonus+" points! ";
				if (avgSpeed>25) {
					bonus = 1000;
					bonusStr = "You are the fastest and you get a bonus of "+bonus+" points! ";
				}
				else if (avgSpeed>15) {
					bonus = 500;
					bonusStr = "You were very fast and you get a bonus of "+bonus+" points! ";
				}
				setScore(bonus);
				resultStr = "You are the best! You desroyed the terrorists! "+bonusStr+"Your score is "+score+"!";
				if (isHighestScore()) {
					resultStr+=" It is the highest score till now!";
				}
				gameOverAlert.setString(resultStr);
				if (sound) {
					gameOverAlert.setType(AlertType.INFO);
				} else {
					gameOverAlert.setType(null);
				}
				gameOverAlert.setTimeout(Alert.FOREVER);
				midlet.removeContinue();
				midlet.currentDisplayable=midlet.mainList;
				midlet.display.setCurrent(gameOverAlert, midlet.currentDisplayable);
			} else if (dragonKilled) {
				if (!congrat) {
					// count the jeeps that are still alive:
					int jeepsLeft = 0;
					for (int i=0;i<jeepsEngine.locations.length;i++) {
						if (!jeepsEngine.locations[i].killed) jeepsLeft++;
					}
					// congratulate when all the jeeps are killed:
					if (jeepsLeft==0) {
						congrat=true;
					}
				} else {
					// After the congratulation the speed rises every 10 frames and the game is won
					// after 200 frames.
					congratCounter++;
					if (congratCounter%10==0) speed++;
					if (congratCounter>200) {
						gameWon = true;
					}
				}// if (!congrat) else 
			}// if (gameWon) else
		}// if(lives<1) else 
	}// checkIfGameIsOver

	/** Accumulates the speed in order to calculate the average speed.
	*/
	void updateSpeed() {
		speedCounter++;
		allSpeed += speed;
	}
	/** Adds the thread state to the test log and shows the help form. 
	*/
	private void printDetails() {
		HummerPatrol.testSB.append("\ngoOn = "+goOn);
		if (HummerPatrol.DEBUG) System.out.println("goOn = "+goOn);
		HummerPatrol.testSB.append("\ngoWait = "+goWait);
		if (HummerPatrol.DEBUG) System.out.println("goWait = "+goWait);
		if (goOn){
			HummerPatrol.testSB.append("\nthread alive = "+t.isAlive());
			if (HummerPatrol.DEBUG) System.out.println("thread alive = "+t.isAlive());
			HummerPatrol.testSB.append("\nt = "+t);
			if (HummerPatrol.DEBUG) System.out.println("t = "+t);
		}
		midlet.currentDisplayable=midlet.getHelpForm();
		midlet.display.setCurrent(midlet.currentDisplayable);
	}// printDetails()
}// public class GameCanvas extends FullCanvas implements Runnable{}
