/*
 * A map object that shows queued speech bubbles one at a time and turns movement requests into
 * velocities against the map grid. enqueueMessage and update both call advanceQueue, which
 * promotes the head of the queue only while no bubble is showing. update keeps the shown bubble
 * above the actor and drops it once expired. tryMove and tryWallSlide only set velocityX/velocityY
 * and targetX/targetY; they do not change the position themselves. The position is held in width
 * (x) and height (y), as setPosition shows.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public class Actor extends GameObject {

    public boolean blocked = false;
    public short cooldown = 0;
    public boolean active = false;
    /**
     * Holds SpeechBubble objects waiting to be shown, oldest first; currentMessage is the one on
     * screen.
     */
    public Vector messageQueue = new Vector();
    public SpeechBubble currentMessage;
    public byte speedLevel = 7;
    public String nameText = "";
    public int velocityX = 0;
    public int velocityY = 0;
    public int moveSpeed = 4;
    public byte actionState = 0;
    public byte defaultDir = Actor.DIR_RIGHT;
    public byte moveState;
    public int animIndex;
    public byte moveStep;
    /**
     * Direction values used by defaultDir; they are static but not final.
     */
    public static byte DIR_LEFT = 0;
    public static byte DIR_RIGHT = 2;
    public int targetId2;
    /**
     * setPosition sets targetX/targetY together with the position, and tryWallSlide changes them.
     * In mode 2, tryMove checks walkability from here instead of from the current position.
     */
    public int targetX;
    public int targetY;
    public int mode; /* Một số hành động (set mode) khi di chuyển xong. */
    public int bodyHeight;
    public int hpPercent;
    public short offsetY;

    /**
     * Promotes only when no bubble is showing, so a bubble on screen is never replaced early;
     * later messages wait for update to clear the current one.
     */
    private void advanceQueue() {
        if (currentMessage == null && messageQueue.size() > 0) {
            currentMessage = (SpeechBubble) messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
        }
    }

    public final void enqueueMessage(String text, byte kind) {
        messageQueue.addElement(new SpeechBubble(text, kind));
        advanceQueue();
    }

    @Override
    public void paint(Painter2 painter) {
        // Bubbles are hidden while the circle menu screen is the current state.
        if (currentMessage != null && CanvasAvatar.currentState != CircleMenuScreen.getInstance()) currentMessage.draw(painter);
    }

    public void paintExtra(Painter2 painter, int width, int height, boolean isMirrored) {

    }

    /**
     * Returns true when the move is refused, and then zeroes both velocities. States -1 and 14
     * refuse at once. States 10, 2 and 4 are kept as they are and also refuse. Every other state
     * is reset to 0, so the walk branch runs and sets state 1.
     */
    public boolean tryMove(int dx, int dy) {
        boolean blocked = false;
        if (this.actionState == -1 || this.actionState == 14) {
            this.velocityX = 0;
            this.velocityY = 0;
            blocked = true;
        } else {
            if (this.actionState != 10 && this.actionState != 2
                && this.actionState != 4) {
                this.actionState = 0;
            }
            if (this.actionState == 0 || this.actionState == 1) {
                this.actionState = 1;
                int checkX = this.width;
                int checkY = this.height;
                if (this.mode == 2) {
                    checkX = this.targetX;
                    checkY = this.targetY;
                }
                // Probes one step ahead at the check point plus (dx, dy), so the size of the
                // requested delta matters here, not moveSpeed.
                if (!GameMap.isWalkable(checkX + dx, checkY + dy)) {
                    this.velocityX = 0;
                    this.velocityY = 0;
                    blocked = true;
                } else {
                    // Only axes with a non-zero delta are updated, and a zero axis keeps its old
                    // velocity. Example: dx = -3, dy = 0 and moveSpeed 4 give velocityX = -4 and
                    // leave velocityY unchanged.
                    if (dx != 0) {
                        if (dx > 0) {
                            this.velocityX = this.moveSpeed;
                        } else {
                            this.velocityX = -this.moveSpeed;
                        }
                    }
                    if (dy != 0) {
                        if (dy > 0) {
                            this.velocityY = this.moveSpeed;
                        } else {
                            this.velocityY = -this.moveSpeed;
                        }
                    }
                }
            } else {
                this.velocityX = 0;
                this.velocityY = 0;
                blocked = true;
            }
        }
        return blocked;
    }

    @Override
    public void update() {
        if (this.currentMessage != null) {
            // Anchors the bubble 12 px above the top of the body, which lies bodyHeight above the
            // actor's y.
            this.currentMessage.setPosition(this.width, this.height - this.bodyHeight - 12);
            // The expired bubble is cleared before advanceQueue, so the next queued one takes its
            // place in the same frame.
            if (this.currentMessage.isExpired()) {
                this.currentMessage = null;
                advanceQueue();
            }
        }
    }

    /**
     * Sets the current and target positions together, so a freshly placed actor has no pending
     * target offset.
     */
    public final void setPosition(int x, int y) {
        this.targetY = y;
        this.width = x;
        this.targetX = x;
        this.height = y;
    }

    /**
     * Tries to steer past an obstacle by checking for cell code 80 both at the probe point and one
     * step along it, 24 px to one side. If found, it sets the sideways velocity, resets GameState
     * timers and returns true. Only states 0 and 1 are considered.
     */
    public final boolean tryWallSlide(int dx, int dy) {
        if (this.actionState == 0 || this.actionState == 1) {
            int checkX = this.width;
            // In mode 0 the probe starts 7 px ahead in x; with dx = 0 it shifts +7, because dx < 0
            // is false. Example: width 100 and dx -4 give checkX 93, so the probes are at 89 and
            // 93.
            if (this.mode == 0) {
                checkX += dx < 0 ? -7 : 7;
            }
            if (dx != 0) {
                // The row above is tried before the row below, so when both match the actor goes
                // up.
                if (GameMap.cellCode(checkX + dx, this.height - 24) == 80
                        && GameMap.cellCode(checkX, this.height - 24) == 80) {
                    this.velocityY = -this.moveSpeed;
                    this.targetX = checkX;
                    GameState.getInstance();
                    GameState.resetTimers();
                    return true;
                }
                if (GameMap.cellCode(checkX + dx, this.height + 24) == 80
                        && GameMap.cellCode(checkX, this.height + 24) == 80) {
                    this.velocityY = this.moveSpeed;
                    this.targetX = checkX;
                    GameState.getInstance();
                    GameState.resetTimers();
                    return true;
                }
            } else if (dy != 0) {
                // For vertical moves, left is tried before right; targetY is pinned to the current
                // row while moving sideways.
                if (GameMap.cellCode(checkX - 24, this.height + dy) == 80
                        && GameMap.cellCode(checkX - 24, this.height) == 80) {
                    this.velocityX = -this.moveSpeed;
                    this.targetY = this.height;
                    GameState.getInstance();
                    GameState.resetTimers();
                    return true;
                }
                if (GameMap.cellCode(checkX + 24, this.height + dy) == 80
                        && GameMap.cellCode(checkX + 24, this.height) == 80) {
                    this.velocityX = this.moveSpeed;
                    this.targetY = this.height;
                    GameState.getInstance();
                    GameState.resetTimers();
                    return true;
                }
            }
        }
        return false;
    }
}
