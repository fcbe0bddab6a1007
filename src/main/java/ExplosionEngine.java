/*
 * Keeps up to ten explosion animations in a fixed slot table and advances them once per tick. add
 * claims the first free slot, tick moves each live slot to its next frame and frees or loops it,
 * and the getters let the canvas draw a live slot with its image, position and anchors.
 * isExplosionBehind and isExplosionFront compare an explosion's y with the hummer's bottom edge,
 * so the canvas can paint it before or after the hummer.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ExplosionEngine {

	/**
	 * Each row is {frame, x, y, type}, and frame -1 marks a free slot.
	 */
	private int [][] explosionsArray = new int[][]{{-1, 0, 0, 0},{-1, 0, 0, 0}, {-1, 0, 0, 0}, {-1, 0, 0, 0},
		{-1, 0, 0, 0},{-1, 0, 0, 0},{-1, 0, 0, 0}, {-1, 0, 0, 0},{-1, 0, 0, 0},{-1, 0, 0, 0}};
	GameCanvas canvas;
	private Image [] jeepExp;
	private Image [] mineExp;
	static final int HUMMER = -1;
	static final int JEEP = 1;
	static final int MINE = -2;	
	
	ExplosionEngine (GameCanvas canvas) {
		this.canvas = canvas;
		mineExp = this.canvas.midlet.boomImg;
		jeepExp = this.canvas.midlet.expImg;
	}
	
	void init() {
		for (int i = 0; i < 10; i++) {
			explosionsArray[i][0] = -1;
		}
	}
	
	
	/**
	 * Takes the first free slot only; when all ten are busy, the explosion is dropped.
	 */
	void add(int x, int y, int type) {
		for (int i = 0; i < 10; i++) {
			if (explosionsArray[i][0] != -1 ) continue;
			explosionsArray[i][0] = 0;
			explosionsArray[i][3] = type;
	
			if (type == HUMMER) {
				// A hummer explosion is stored at the hummer's bottom-right corner, which matches
				// the RIGHT and BOTTOM anchors from getAlignX and getAlignY.
				explosionsArray[i][1] = x+canvas.hummerImgWidth;
				explosionsArray[i][2] = y+canvas.hummerImgHeight;
			}
			else {
				explosionsArray[i][1] = x;
				explosionsArray[i][2] = y;
			}	
			break;
		}
	}
	
	boolean isExplosionBehind(int i) {
		// An explosion whose y equals the hummer's bottom edge counts as both behind and in front.
		if (explosionsArray[i][0] > -1 && explosionsArray[i][2] <= canvas.y+canvas.hummerImgHeight) return true;
		return false;
	}
	
	boolean isExplosionFront(int i) {
		if (explosionsArray[i][0] > -1 && explosionsArray[i][2] >= canvas.y+canvas.hummerImgHeight) return true;
		return false;
	}
	

	
	void tick() {
		for (int i = 0; i < 10; i++) {
			if (explosionsArray[i][0] >-1) {
				explosionsArray[i][0]++;
				if (explosionsArray[i][3] == HUMMER) {
					if (explosionsArray[i][0] == jeepExp.length) 
					explosionsArray [i][0] = -1;
				}
				else if (explosionsArray[i][3] == MINE) {
					if (explosionsArray[i][0] == mineExp.length) 
					explosionsArray [i][0] = -1;
				}
				else {
					// Jeep explosions scroll left with the road and loop their frames, and are
					// freed only once the frame lies fully past the left edge.
					explosionsArray[i][1] -= canvas.step;
					// The wrap must come before the next line, which indexes jeepExp with this
					// frame.
					if (explosionsArray[i][0] == jeepExp.length)	explosionsArray[i][0] = 0;
					if (explosionsArray[i][1]+jeepExp[explosionsArray[i][0]].getWidth() < 0)
						explosionsArray [i][0] = -1;
				} 
			}
		}
	}
	
	Image getImage (int i) {
		// Valid only for a live slot, because frame -1 is not an array index.
		if (explosionsArray[i][3] == MINE)	return mineExp[explosionsArray[i][0]];
		else return jeepExp[explosionsArray[i][0]];
	}
	
	int getX (int i) {
		return explosionsArray[i][1];
	}
	
	int getY (int i) {
		return explosionsArray[i][2];
	}
	
	int getType (int i) {
		return explosionsArray[i][3];
	}
	
	/**
	 * Drawing anchors per explosion type; an unknown type gets 0.
	 */
	int getAlignX (int i) {
		int x = 0;
		if (explosionsArray [i][3] == MINE) x = Graphics.LEFT;
		else if (explosionsArray [i][3] == JEEP) x = Graphics.LEFT;
		else if (explosionsArray [i][3] == HUMMER) x = Graphics.RIGHT;
		return x;
	}
	
	int getAlignY (int i) {
		int y = 0;
		if (explosionsArray [i][3] == MINE) y = Graphics.TOP;
		else if (explosionsArray [i][3] == JEEP) y = Graphics.BOTTOM;
		else if (explosionsArray [i][3] == HUMMER) y = Graphics.BOTTOM;	
		return y;
	}
}
