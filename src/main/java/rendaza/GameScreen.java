/*
 * Base screen with three soft-key menu items that update polls every tick. Each tick it counts
 * down three timers, lets the shared screen renderer pick an item on a released tap, and maps key
 * 7 to onAction and keys 5, 12 and 13 to the items. A chosen item goes through openChild, which
 * clears input flags and dialogs, runs the item's command, plays sound 7 and zeroes the three
 * touch states. runCommand prefers the item's Action, then its target screen, then this screen's
 * own onPointerDrag. The pointer, hide and action hooks are empty here.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public class GameScreen {
    public static int level = 0;
    public static int exp = 0;
    public static int scale = 0;
    public static int gold = 0;
    public static int itemSize;
    public static float zoom = 1.0F;
    private static int timerR;
    private static int timerS;
    private static int timerT;
    /**
     * stateJ, stateK and stateL gate taps on first, second and third. A tap opens an item only
     * when its state is 4 or scaleFactor is 0. Every handled tap and every opened item resets all
     * three to 0.
     */
    public static byte stateJ = 0;
    public static byte stateK = 0;
    public static byte stateL = 0;
    public static byte slotE;
    public static byte slotF;
    public static byte slotG;
    public static byte slotH;
    public MenuItem first;
    public MenuItem second;
    public MenuItem third;
    public boolean pressed;
    public boolean active = false;

    public void onHide() {
    }

    public void onAction() {
    }

    /**
     * A null item does nothing at all. Otherwise the press and release flags and the open dialogs
     * are cleared before the command runs, and the sound and state reset follow it.
     */
    private void openChild(MenuItem item) {
        if(item != null) {
            CanvasAvatar.pressStarted = false;
            CanvasAvatar.tapReleased = false;
            CanvasAvatar.clearDialogs();
            this.runCommand(item);
            SoundManager.playSound(7);
            stateJ = 0;
            stateK = 0;
            stateL = 0;
        }

    }

    public void onPointerDown(int x, int y) {
    }

    public void onPointerDrag(int x, int y) {
    }

    public void onPointerUp(int x, int y) {
    }

    /**
     * The item's action wins. With no action, its target screen gets onPointerUp with the item's
     * type and param. With neither, this screen's onPointerDrag receives them, and that does
     * nothing in this class.
     */
    public final void runCommand(MenuItem item) {
        if(item != null) {
            if(item.action != null) {
                item.action.performAction();
            } else if(item.target != null) {
                item.target.onPointerUp(item.type, item.param);
            } else {
                this.onPointerDrag(item.type, item.param);
            }
        }
    }

    /**
     * The camera offset is applied to g first, so the three items are drawn relative to it.
     */
    public void render(Painter2 g) {
        CanvasAvatar.applyCameraOffset(g);
        CanvasAvatar.screenRenderer.drawTriple(g, this.first, this.second, this.third);
    }

    public void update() {
        // Each timer drops by one per update and stays at zero once it gets there.
        if(timerR > 0) {
            --timerR;
        }

        if(timerS > 0) {
            --timerS;
        }

        if(timerT > 0) {
            --timerT;
        }

        // The tap handling in the else branch runs when any one of these fails: no active dialog,
        // soft keys present, the tutorial needs a redraw, and the tutorial view is the current
        // state.
        if(CanvasAvatar.activeDialog == null && CanvasAvatar.softKeys != null && TutorialScreen.needsRedraw && TutorialScreen.currentView == CanvasAvatar.currentState) {
            if(CanvasAvatar.currentState != MessageScreen.instance && (CanvasAvatar.softKeys == null || !TutorialScreen.needsRedraw || TutorialScreen.currentView != CanvasAvatar.currentState)) {
                CanvasAvatar.screenRenderer.save();
            }
        } else {
            CanvasAvatar.screenRenderer.chooseTarget(this.first, this.second, this.third);
            if(CanvasAvatar.tapReleased) {
                // pickItem yields the tapped item's index, 0 to 2, and any other value opens
                // nothing. Example: with scaleFactor 3 and stateK 2, picking index 1 skips
                // openChild, and the next step zeroes the states anyway.
                switch(CanvasAvatar.screenRenderer.pickItem(this.first, this.second, this.third)) {
                case 0:
                    if(stateJ == 4 || CanvasAvatar.scaleFactor == 0) {
                        this.openChild(this.first);
                    }
                    break;
                case 1:
                    if(stateK == 4 || CanvasAvatar.scaleFactor == 0) {
                        this.openChild(this.second);
                    }
                    break;
                case 2:
                    if(stateL == 4 || CanvasAvatar.scaleFactor == 0) {
                        this.openChild(this.third);
                    }
                }

                stateL = stateK = stateJ = 0;
            }

            // save is skipped while the message screen is the current state.
            if(CanvasAvatar.currentState != MessageScreen.instance) {
                CanvasAvatar.screenRenderer.save();
            }
        }

        // The else-if chain stops at the first consumeKeyPress that returns true. So at most one
        // of codes 7, 5, 12 and 13 is acted on per update, and later codes are not queried that
        // tick.
        if(CanvasAvatar.consumeKeyPress(7)) {
            this.onAction();
        } else if(CanvasAvatar.consumeKeyPress(5)) {
            // Key 5 opens second only if it has a label. When there is no second item, key 5 falls
            // back to first, but only while this screen is the overlay menu.
            if(this.second != null && this.second.label != null) {
                CanvasAvatar.clearDialogs();
                this.openChild(this.second);
            }

            if(this.second == null && this.first != null && CanvasAvatar.overlayMenu == this) {
                this.openChild(this.first);
            }
        } else if(CanvasAvatar.consumeKeyPress(12)) {
            if(this.first != null && this.first.label != null) {
                this.openChild(this.first);
            }
        } else if(CanvasAvatar.consumeKeyPress(13) && this.third != null && this.third.label != null) {
            this.openChild(this.third);
        }

    }
}
