/*
 * Runs two jeep slots: it places them, moves them each tick, resolves shots against jeeps and the
 * mine, and detects collisions with the hummer, reporting each outcome through canvas.setScore and
 * ExplosionEngine. randomize keeps every jeep at least 10 pixels in y from the others, both at
 * start and when a killed jeep respawns. speedIncreased and speedDecreased change each jeep's step
 * by 90 when the hummer changes speed.
 */
import java.util.Random;

import javax.microedition.lcdui.AlertType;

class JeepsEngine {

	Location [] locations;
	int hh, ww;
	long count;

	Random random;
	GameCanvas canvas;


	JeepsEngine (GameCanvas canvas)	{ 

		this.canvas=canvas;
		random = new Random();
		locations = new Location [2];

		locations[0] = new Location(this.canvas);
		locations[1] = new Location(this.canvas);
}

	void init () {
		// Slot 0 keeps its position, and each later slot is re-placed against the ones before it.
		locations[0].init();
		for (int i = 1; i < locations.length; i++)	{
			locations[i].init();
			randomize(i);
		}
	}

	void randomize (int index) {

		// Retries setCoordinates until ok passes, and keeps the first position when it already
		// does.
		if (!ok(index))	{
			do	{
				locations[index].setCoordinates ();
			}
			while(!ok(index));
		}
	}

	boolean ok (int index) {

		for (int i = 0; i < locations.length; i++) {
			if (i == index) continue;
			// Rejects a y gap under 10: jeeps at y 40 and 48 are too close, and 40 and 50 are
			// allowed.
			if ((Math.abs(locations[i].y - locations[index].y) < 10)) return false;
		}

		return true;
	}

	Location [] getLocations () {
		return locations;
	}

	/**
	 * Fires from the hummer's vertical middle (y0) and right edge (x0), and returns the x where
	 * the shot ends: the mine's x, the hit jeep's right edge, or moveRight+width when nothing is
	 * hit.
	 */
	int checkMonsters(int x, int y) {

			int type = -1;
			int min = -1;
			int result;

			int y0 = y+ canvas.hummerImgHeight/2;
			int x0 = x+canvas.hummerImgWidth;
			
			for (int i = 0; i < locations.length; i++)	{
				if (locations[i].state != Location.ALIVE) continue;
				// Only alive jeeps already on screen to the hummer's right can be hit;
				// the loop takes the first match by index, not the nearest.
				if (y0 >= locations[i].y && y0 <= locations[i].y+locations[i].h
						&& x0 < locations[i].x && locations[i].x < canvas.width)   {
					min = i;
										
					// A hit within the jeep's bottom three pixels marks it upsideDown.
					if (y0 <= locations[i].y+locations[i].h && y0 >= locations[i].y+locations[i].h - 3)
						locations[i].upsideDown = true;
						
					break;	
				}	
			}
			
			// The mine wins only when it lies on the shot line, ahead of the hummer, and nearer
			// than any jeep found.
			if (canvas.mine.shown && y0 >= canvas.mine.y 
						&& y0 <= canvas.mine.y + canvas.mine.diam
						&& canvas.mine.x > x0 
						&& (min < 0 || canvas.mine.x < locations[min].x)
						)	{ 
					type = ExplosionEngine.MINE;

			}
			
			if (type == ExplosionEngine.MINE)	{
				result = canvas.mine.x;
				canvas.mine.cleared = true;
				canvas.mine.shown = false;
				if (min >= 0) locations[min].upsideDown = false;// the jeep behind the mine is not hit
				canvas.explosionEngine.add(canvas.mine.x, canvas.mine.y, ExplosionEngine.MINE);
				if (canvas.sound) AlertType.INFO.playSound(canvas.midlet.display);
				canvas.setScore(canvas.mine.points);
			}
			else if (min >= 0) {
				// The jeep is marked SHOOT here; the killed flag is not set in this method.
				locations[min].state = Location.SHOOT;
				canvas.explosionEngine.add(locations[min].x, locations[min].y+locations[min].h, ExplosionEngine.JEEP);
				result = locations[min].x+locations[min].w;
				if (locations[min].suspicious)  canvas.setScore(Location.SUSPICIOUS_POINTS);
				else canvas.setScore(Location.JEEP_POINTS);
			}
			else result = canvas.moveRight+canvas.width;

		return result;

	}

	void tick () {

		for (int i = 0; i < locations.length; i++) {
			locations[i].tick ();
		
			// Fully past the left edge: its right edge is below 0.
			if (locations[i].x+locations[i].w < 0) {
				// A jeep that leaves the screen while still alive counts as a pass and calls
				// setScore(0).
				if (locations[i].state == Location.ALIVE ) canvas.setScore(0);
				locations[i].killed = true;
			}

			else if (locations[i].x < canvas.width - 2)	{
				// A collision needs horizontal overlap with the hummer and the jeep's bottom
				// within 3 pixels of the hummer's; boom limits each jeep to one collision.
				if (locations[i].boom == false && locations[i].x <= canvas.x + canvas.hummerImgWidth
						&& locations[i].x >= canvas.x - locations[i].w
						&& locations[i].y+locations[i].h <= canvas.y + canvas.hummerImgHeight + 3
						&& locations[i].y+locations[i].h >= canvas.y + canvas.hummerImgHeight - 3) {
		
							if (canvas.sound) AlertType.ALARM.playSound(canvas.midlet.display);
							locations[i].boom = true;
							canvas.explosionEngine.add(canvas.x, canvas.y, ExplosionEngine.HUMMER);
							// Reports the collision with -1, and a live jeep is then destroyed and
							// scored too.
							canvas.setScore(-1);
									if (locations[i].state == Location.ALIVE)	{
										canvas.explosionEngine.add(locations[i].x, locations[i].y+locations[i].h, ExplosionEngine.JEEP);
										canvas.setScore(Location.JEEP_POINTS);
										locations[i].killed = true;
									}
					}

			}
			
			// Killed jeeps respawn unless dragonKilled is set.
			if (locations[i].killed && !canvas.dragonKilled) {
					locations[i].init();
					randomize(i);
			}
		}                
	}

		void speedDecreased (boolean flag) {
				for (int i = 0; i < locations.length; i++) {
					// flag also pushes each jeep right by canvas.step.
					if (flag) locations[i].x += canvas.step;
					locations[i].step += 90;
				}
		}
		
		void speedIncreased (boolean flag) {
				for (int i = 0; i < locations.length; i++)	 {
					if (flag) locations[i].x -= canvas.step;
					locations[i].step -= 90;
					// Clamped at 10, so a step of 50 becomes 10 rather than -40.
					if (locations[i].step < 10) locations[i].step = 10;
				}

		}

}
