/*
 * A mine that enters at the right edge at a random height with random points and colour, then
 * scrolls left by canvas.step each tick. tick re-runs init every 200 ticks while the dragon is
 * alive, and clears and hides the mine once canvas.dragonKilled is set. check compares the
 * hummer's bottom edge with the mine; a hit hides the mine, lowers the score, adds a hummer
 * explosion and may play an alarm.
 */
import java.util.Random;

import javax.microedition.lcdui.AlertType;

class Mine {

	Random random = new Random();

	GameCanvas canvas;

	int x;
	int y;
	int diam;
	int points;

        boolean cleared;

	boolean shown;
	int counter;

	int color;

	Mine(GameCanvas canvas) {
	   this.canvas=canvas;
	   diam = 5;
           // Starting at -50 makes counter reach 0 after 50 ticks, so the first re-init comes then
           // and later ones every 200 ticks.
           counter = -50;
	}

	void  init(){

	   x=getMineX();
           y=getMineY();
           setMinePoints();
           shown = true;
           cleared = false;

        }

	private int getMineY() {
	   // Gives 20 up to lowHeight - 11; lowHeight must exceed 30 or the modulus fails.
	   return Math.abs(random.nextInt() % (canvas.lowHeight - diam * 2 - 20)) + 20;
        }

	private int getMineX() {
	   return canvas.width;
	}

	private void setMinePoints() {
           // Three equally likely kinds: 5, 10 or 15 points, each with its own colour.
           int type  = Math.abs(random.nextInt() % 3);
	   if (type == 0) {
	      points = 5;
              color = 0x996666;
           }
	   else if (type == 1) {
	      points = 10;
              color = 0x336600;
           }
           else {
              points = 15;
              color = 0x009933;
           }
        }

        void check(int hummerX, int hummerY) {
           // cleared stops one mine from being hit twice before the next init.
           if (!cleared && x <= hummerX + canvas.hummerImgWidth) {
              // the hummer's bottom edge is within the mine's vertical span
              if ((hummerY + canvas.hummerImgHeight >= y) && (hummerY + canvas.hummerImgHeight <= y + diam)){
                 cleared = true;
                 shown = false;
                 canvas.setScore(-1);
                 canvas.explosionEngine.add(hummerX, hummerY, ExplosionEngine.HUMMER);
                 if (canvas.sound) {
                    AlertType.ALARM.playSound(canvas.midlet.display);
                 }
              }
           }
        }

	void tick () {

           if (!canvas.dragonKilled) {
              counter++;
              if (counter % 200 == 0) {
                 init();
              }

              x -= canvas.step;
              // Hidden once fully past the left edge, yet it keeps moving until the next init.
              if (x + diam < 0) {
                 shown = false;
              }
           }
           else {
              cleared = true;
              shown = false;
           }
	}

}
