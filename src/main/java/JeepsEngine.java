import java.util.Random;

import javax.microedition.lcdui.AlertType;

class JeepsEngine {

	/**
	 * Two jeep slots; slot 0 is not randomized on init.
	 */
	Location [] vec;
	int hh, ww;
	long count;

	Random random;
	GameCanvas canvas;


	JeepsEngine (GameCanvas canvas)	{ 

		this.canvas=canvas;
		random = new Random();
		vec = new Location [2];

		vec[0] = new Location(this.canvas);
		vec[1] = new Location(this.canvas);
}

	void init () {
		vec[0].init();
		for (int i = 1; i < vec.length; i++)	{
			vec[i].init();
			randomize(i);
		}
	}

	void randomize (int index) {

		// Re-rolls coordinates until this jeep is at least 10 pixels vertically from every other
		// jeep; this never ends if no such position can be generated.
		if (!ok(index))	{
			do	{
				vec[index].setCoordinates ();
			}
			while(!ok(index));
		}
	}

	boolean ok (int index) {

		for (int i = 0; i < vec.length; i++) {
			if (i == index) continue;
			if ((Math.abs(vec[i].y - vec[index].y) < 10)) return false;
		}

		return true;
	}

	Location [] getLocations () {
		return vec;
	}

	/**
	 * Finds what a shot from the hummer at x, y hits first. The result is the x where the shot
	 * stops: the mine x, the struck jeep's right edge, or off screen.
	 */
	int checkMonsters(int x, int y) {

			int type = -1;
			int min = -1;
			int result;

			int y0 = y+ canvas.hummerImgHeight/2;
			int x0 = x+canvas.hummerImgWidth;
			
			for (int i = 0; i < vec.length; i++)	{
				if (vec[i].state != Location.ALIVE) continue;
				// Only alive jeeps already on screen to the hummer's right can be hit;
				// the loop takes the first match by index, not the nearest.
				if (y0 >= vec[i].y && y0 <= vec[i].y+vec[i].h
						&& x0 < vec[i].x && vec[i].x < canvas.width)   {
					min = i;
										
					// A hit within the bottom 3 pixels of the jeep flips it.
					if (y0 <= vec[i].y+vec[i].h && y0 >= vec[i].y+vec[i].h - 3)
						vec[i].upsideDown = true;
						
					break;	
				}	
			}
			
			// A mine wins when it lies on the shot line and is nearer than the matched jeep.
			if (canvas.mine.shown && y0 >= canvas.mine.y 
						&& y0 <= canvas.mine.y + canvas.mine.diam
						&& canvas.mine.x > x0 
						&& (min < 0 || canvas.mine.x < vec[min].x)
						)	{ 
					type = ExplosionEngine.MINE;

			}
			
			if (type == ExplosionEngine.MINE)	{
				result = canvas.mine.x;
				canvas.mine.cleared = true;
				canvas.mine.shown = false;
				if (min >= 0) vec[min].upsideDown = false;// the jeep behind the mine is not hit
				canvas.explosionEngine.add(canvas.mine.x, canvas.mine.y, ExplosionEngine.MINE);
				if (canvas.sound) AlertType.INFO.playSound(canvas.midlet.display);
				canvas.setScore(canvas.mine.points);
			}
			else if (min >= 0) {
				vec[min].state = Location.SHOOT;
				canvas.explosionEngine.add(vec[min].x, vec[min].y+vec[min].h, ExplosionEngine.JEEP);
				result = vec[min].x+vec[min].w;
				if (vec[min].suspicious)  canvas.setScore(Location.SUSPICIOUS_POINTS);
				else canvas.setScore(Location.JEEP_POINTS);
			}
			else result = canvas.moveRight+canvas.width;

		return result;

	}

	void tick () {

		for (int i = 0; i < vec.length; i++) {
			vec[i].tick ();
		
			if (vec[i].x+vec[i].w < 0) {
				// A jeep that leaves the screen while still alive counts as a pass and calls
				// setScore(0).
				if (vec[i].state == Location.ALIVE ) canvas.setScore(0);
				vec[i].killed = true;
			}

			else if (vec[i].x < canvas.width - 2)	{
				// Collision needs the bottoms within 3 pixels of each other and horizontal
				// overlap; boom limits each jeep to one collision.
				if (vec[i].boom == false && vec[i].x <= canvas.x + canvas.hummerImgWidth
						&& vec[i].x >= canvas.x - vec[i].w
						&& vec[i].y+vec[i].h <= canvas.y + canvas.hummerImgHeight + 3
						&& vec[i].y+vec[i].h >= canvas.y + canvas.hummerImgHeight - 3) {
		
							if (canvas.sound) AlertType.ALARM.playSound(canvas.midlet.display);
							vec[i].boom = true;
							canvas.explosionEngine.add(canvas.x, canvas.y, ExplosionEngine.HUMMER);
							canvas.setScore(-1);
									if (vec[i].state == Location.ALIVE)	{
										canvas.explosionEngine.add(vec[i].x, vec[i].y+vec[i].h, ExplosionEngine.JEEP);
										canvas.setScore(Location.JEEP_POINTS);
										vec[i].killed = true;
									}
					}

			}
			
			// Killed jeeps are respawned only while dragonKilled is false.
			if (vec[i].killed && !canvas.dragonKilled) {
					vec[i].init();
					randomize(i);
			}
		}                
	}

		void speedDecreased (boolean flag) {
				for (int i = 0; i < vec.length; i++) {
					if (flag) vec[i].x += canvas.step;
					// A larger jeep step appears to slow the jeep; speedIncreased clamps it at 10.
					vec[i].step += 90;
				}
		}
		
		void speedIncreased (boolean flag) {
				for (int i = 0; i < vec.length; i++)	 {
					if (flag) vec[i].x -= canvas.step;
					vec[i].step -= 90;
					if (vec[i].step < 10) vec[i].step = 10;
				}

		}

}
