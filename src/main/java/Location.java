/*
 * Models one jeep: its position, sprite type, animation frame and firing timers. init randomizes
 * all of these from the canvas bounds and sprite sizes, deciding whether the jeep is suspicious
 * (never on stage 1), then calls canvas.updateSpeed. tick advances the frame, firing timer and
 * slow leftward drift while ALIVE, or moves with the canvas scroll step in SHOOT state.
 */
import java.util.Random;

class Location {

    static final int RED = 0;
    static final int GREEN = 1;
    static final int BROWN = 2;
    static final int SMALL = 3;
    static final int ALIVE  = 1;
    static final int SHOOT  = 2;


    static final int OUT_POINTS      = 1;
    static final int JEEP_POINTS     = 2;
    static final int SUSPICIOUS_POINTS  = 20;

    Random random = new Random();
    
    int x;
    int y;
    int frame;
    boolean upsideDown;
    int step;
    int type;
    int w;
    int h;
    int state;
    boolean boom;
    boolean killed;
    int shoot;
    int shootDelay;
    int shootLength;
    boolean suspicious;
    boolean markSuspicious;


    GameCanvas canvas;
    int counter;
    int shootCounter;
    int slowDownCounter;

    Location(GameCanvas canvas) {
       this.canvas=canvas;
    }

    
    void  init(){

        boom = false;
        frame = 0;
        counter = 0;
        upsideDown = false;



        slowDownCounter = 0;

        // no suspicious jeeps on the first stage, one in three afterwards
        if (canvas.stage == 1) {
            suspicious = false;
        } else {
            // The remainder of nextInt() % 3 lies in -2..2, so abs gives 0..2 and 0 comes up about
            // one time in three.
            if (Math.abs(random.nextInt() % 3) == 0) {
                suspicious = true;
            } else {
                suspicious = false;
            }
        }

        if (suspicious) {
            if (HummerPatrol.DEBUG) {
                shootLength = 10;
            } else {
                shootLength = 60;
            }
            markSuspicious = true;
        }

        else {
            // Non-suspicious jeeps get a shootLength of 30, 40 or 50.
            shootLength = 10 * (Math.abs(random.nextInt() % 3) + 3);
            markSuspicious = false;
        }

        shootCounter = 0;
        shoot = -1;

        // Ticks between shots: 50, 60 or 70.
        shootDelay = 10*(Math.abs(random.nextInt() % 3) + 5);


        // Ticks per one-pixel drift in tick: 100 to 500, so jeeps creep left at different rates.
        step = 100 * (Math.abs(random.nextInt() % 5) + 1);

        state=ALIVE;

        // w and h must be set before getX, which centres on w; they come from frame 0 of the
        // chosen sprite row 0..3.
        type=Math.abs(random.nextInt() % 4);
        w = canvas.midlet.jeeps[type][0].getWidth();
        h = canvas.midlet.jeeps[type][0].getHeight();

        x=getX();
        y=getY();
        killed = false;

        canvas.updateSpeed();
    }


    String getDetails() {

        return "---> x=" + x + " : y=" + y +
               " : w=" + w + " : h=" + h +
               " : frame=" + frame +
               " : step=" + step +
               " : type=" + type +
               " : killed="+killed;

    }

    int getX() {
        // Example: width 240 and w 40 give 220 plus an offset of -5..4, so x lands in 215..224.
        return canvas.width - w / 2 + (Math.abs(random.nextInt() % 10) - 5);
    }

    int getY() {
        // random position between the upper and lower hummer bounds
        return Math.abs(random.nextInt() % (canvas.hummerLow - canvas.hummerUp - 3)) + (canvas.hummerUp + 3);
    }

    void setCoordinates() {
        x=getX();
        y=getY();
    }

    void tick() {

        if (state == ALIVE) {

            frame++;
            // Alternates the frame between 0 and 1 each tick.
            if (frame > 1) frame = 0;

            shootCounter++;

            // shoot goes to 0 each time shootCounter hits a multiple of shootDelay, e.g. ticks 50
            // and 100 for a delay of 50; init starts it at -1.
            if ((shootCounter > 0) && (shootCounter % shootDelay == 0)) {
                shoot = 0;
            }

            // drift left by one pixel every 'step' ticks
            counter++;
            if (counter > step) {
                counter = 0;
                x--;
            }

        }
        else if (state == SHOOT) {
            // In SHOOT state the jeep moves with the canvas scroll instead of drifting.
            x -= canvas.step;
        }


    }

}
