/**
 * Base for positioned game entities, with one static engine and camera shared by every instance.
 * Each object holds a position, a size, an active flag, a frame counter, a type code and a facing
 * state (1 left, 2 right, 3 up, 4 down). setEngine must run before any subclass reads engine.
 */
public abstract class GameObject {
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean active;
    public int frameCount;
    public int type;
    public int state;
    public static Game engine;
    public static LevelRenderer camera;

    public static void setEngine(Game gm) {
        engine = gm;
    }

    /**
     * Counts up to maxFrames and then wraps. With maxFrames 3 and frameCount 0, successive calls
     * give 1, 2, 3, 0, a cycle of maxFrames + 1.
     */
    public final void advanceTimer(int maxFrames) {
        if (frameCount >= maxFrames) resetTimer();
        else tick();
    }

    public void tick() {
        frameCount++;
    }

    public final void resetTimer() {
        frameCount = 0;
    }

    public final void faceRight() {
        state = 2;
    }

    public final void faceLeft() {
        state = 1;
    }

    public final void faceUp() {
        state = 3;
    }

    public final void faceDown() {
        state = 4;
    }

    public final void moveX(int dx) {
        posX += dx;
    }

    public final void moveY(int dy) {
        posY += dy;
    }

    public final void activate() {
        active = true;
    }

    public final void deactivate() {
        active = false;
    }

    // Bounding boxes are anchored at the bottom-left corner (posY is the bottom edge)
    public final boolean collidesWith(GameObject other) {
        // Strict comparisons mean that touching edges do not collide. posX 0 with width 10 against
        // other.posX 10 gives 10 > 10, which is false.
        return (posX + width) > other.posX &&
                posX < (other.posX + other.width) &&
                (posY - height) < other.posY &&
                posY > (other.posY - other.height);
    }
}
