/*
 * Keeps one shared map camera: scrollX/scrollY is the drawn offset, and targetX/targetY is where
 * it is heading. focusOn runs when a map is entered and sets tileSize, the scroll limits and the
 * start position, so it has to come before update. update runs each frame. While a fling velocity
 * is set, it moves the view and bounces it off the edges. Once the velocity is gone, it eases
 * toward the target and, unless manualScroll is set, re-aims that target at the followed actor.
 * clampScroll centres any map smaller than the screen. The static fields are shared with other
 * screens.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class MapCamera {

    /**
     * While true, update stops re-aiming at the actor. update sets it when another screen state is
     * current and there are no soft keys, and clears it while GameState.followLock holds with a
     * target. focusOn also clears it.
     */
    public static boolean manualScroll;
    /**
     * On-screen size in pixels of one map cell: GameMap.cellSize × GameScreen.scale × zoom. For
     * example, 16 × 2 × 1.5 = 48. Every bound below depends on it.
     */
    public static int tileSize;
    public static boolean dragging = false;
    private static MapCamera instance;
    private static int playerOffset;
    /**
     * The easing accumulators hold sixteenths of a pixel carried from one frame to the next.
     */
    private float fracVelX;
    private float fracVelXAccum;
    private float fracVelY;
    private float fracVelYAccum;
    public static boolean snapEnabled = false;

    public Actor target;
    public float scrollX;
    public float scrollY;
    public float targetX;
    public float targetY;
    /**
     * Largest scroll offsets, computed in focusOn as map size minus view size, divided by the zoom
     * and truncated.
     */
    public float maxScrollX;
    public float maxScrollY;
    private float scale = 1.0f;
    public long lastTapTime;

    public static MapCamera getInstance() {
        if (instance == null) {
            instance = new MapCamera();
        }
        return instance;
    }

    public static void setPlayerOffset(int offset) {
        playerOffset = offset;
    }

    /**
     * Vertically, a map with no background (bgIndexes entry -1 and no bgImage2) that is shorter
     * than the view is centred with a negative scroll; otherwise scrollY is only capped at
     * maxScrollY. Horizontally, a map narrower than the screen is centred; otherwise scrollX is
     * floored at 0. Example: screenWidth 480 and 10 columns of 32 gives scrollX = -(480 - 320) / 2
     * = -80. Each branch writes both scroll and target.
     */
    private void clampScroll() {
        int viewHeight = CanvasAvatar.viewHeight;
        if (GameMap.levelId >= 0 && GameMap.levelId < GameMap.bgIndexes.length && GameMap.bgIndexes[GameMap.levelId] == -1 && GameMap.bgImage2 == null) {
            if (viewHeight > GameMap.mapRows * tileSize) {
                this.scrollY = this.targetY = -(viewHeight - GameMap.mapRows * tileSize) / 2;
            }
        } else if (this.scrollY > this.maxScrollY) {
            this.scrollY = this.targetY = this.maxScrollY;
        }

        if (CanvasAvatar.screenWidth > GameMap.mapCols * tileSize) {
            this.scrollX = this.targetX = -(CanvasAvatar.screenWidth - GameMap.mapCols * tileSize) / 2;
        } else if (this.scrollX < 0.0F) {
            this.scrollX = this.targetX = 0.0F;
        }

    }

    /**
     * Aims so that (x, y) lands at the view's centre, clamping each axis to [0, map size − view
     * size]. The upper bound is applied last, so on a map smaller than the view the target goes
     * negative before clampScroll re-centres it.
     */
    public final void centerOn(float x, float y) {
        this.targetX = x - (float) CanvasAvatar.centerX;
        this.targetY = y - (float) (CanvasAvatar.viewHeight / 2);
        if (this.targetX < 0.0F) {
            this.targetX = 0.0F;
        }

        if (this.targetX > (float) (GameMap.mapCols * tileSize) - (float) CanvasAvatar.screenWidth) {
            this.targetX = (float) (GameMap.mapCols * tileSize) - (float) CanvasAvatar.screenWidth;
        }

        if (this.targetY < 0.0F) {
            this.targetY = 0.0F;
        }

        int viewHeight = CanvasAvatar.viewHeight;
        if (this.targetY > (float) (GameMap.mapRows * tileSize) - (float) viewHeight) {
            this.targetY = (float) (GameMap.mapRows * tileSize) - (float) viewHeight;
        }

        this.clampScroll();
    }

    /**
     * Does nothing until a target actor is set. The actor's position is read from its width (x)
     * and height (y) fields.
     */
    public final void focusOn(int mapId, int viewHeight) {
        if (target != null) {
            this.scale = 1.0f;
            manualScroll = false;
            this.scale = GameScreen.zoom;
            tileSize = (int) ((float) GameMap.cellSize * (float) GameScreen.scale * this.scale);
            // The lead distance is a twentieth of the screen width, at least 20 px. For example,
            // 320 / 20 = 16 becomes 20.
            playerOffset = CanvasAvatar.screenWidth / 20;
            if (playerOffset < 20) {
                playerOffset = 20;
            }

            // An actor past half the screen is centred, unless that would pass the right edge;
            // then the view aligns to the map's right edge, floored at 0.
            if ((float) this.target.width * GameScreen.scale * this.scale > (float) CanvasAvatar.centerX) {
                if ((float) this.target.width * GameScreen.scale * this.scale < (float) (GameMap.mapCols * tileSize) - (float) CanvasAvatar.centerX - (float) tileSize) {
                    this.targetX = (float) ((int) ((float) this.target.width * GameScreen.scale * this.scale - (float) CanvasAvatar.centerX));
                } else {
                    this.targetX = (float) (GameMap.mapCols * tileSize) - (float) CanvasAvatar.screenWidth;
                    if (this.targetX < 0.0F) {
                        this.targetX = 0.0F;
                    }
                }
            } else {
                this.targetX = 0.0F;
            }

            // A map narrower than the screen is always centred, whatever was chosen above.
            if (CanvasAvatar.screenWidth > GameMap.mapCols * tileSize) {
                this.targetX = -(CanvasAvatar.screenWidth - GameMap.mapCols * tileSize) / 2;
            }

            // these maps are centred vertically when shorter than the view
            if (viewHeight > GameMap.mapRows * tileSize && (mapId - 1 == 57 || mapId - 1 == 58 || mapId - 1 == 59 || mapId - 1 == 108)) {
                this.targetY = -(viewHeight - GameMap.mapRows * tileSize) / 2;
            } else {
                // Any other map starts aligned to its bottom edge.
                this.targetY = GameMap.mapRows * tileSize - viewHeight;
            }

            this.maxScrollX = (float) ((int) ((float) (GameMap.mapCols * tileSize - CanvasAvatar.screenWidth) / this.scale));
            this.maxScrollY = (float) ((int) ((float) (GameMap.mapRows * tileSize - viewHeight) / this.scale));
            this.scrollX = this.targetX;
            if (this.targetY > this.maxScrollY) {
                this.targetY = this.maxScrollY;
            }

            // This needs target to be non-null, which the enclosing check ensures. It recomputes
            // both targets from the actor; the copy into scroll that follows is then clamped to
            // [0, maxScrollX] and capped at maxScrollY.
            this.updateTargetFromPlayer();
            this.scrollX = this.targetX;
            this.scrollY = this.targetY;
            if (this.scrollX < 0.0F) {
                this.scrollX = 0.0F;
            }

            if (this.scrollX > this.maxScrollX) {
                this.scrollX = this.maxScrollX;
            }

            if (this.scrollY > this.maxScrollY) {
                this.scrollY = this.maxScrollY;
            }
        }

    }

    /**
     * Jumps straight to the target with no easing and no clamping.
     */
    public final void snapToTarget() {
        this.scrollX = this.targetX;
        this.scrollY = this.targetY;
    }

    /**
     * Scroll and target are set together, so no easing follows; the values are not clamped.
     */
    public final void setScrollPosition(int x, int y) {
        this.targetX = (float) x;
        this.scrollX = (float) x;
        this.targetY = (float) y;
        this.scrollY = (float) y;
    }

    public final void update() {
        if (CanvasAvatar.currentState != GameState.instance && CanvasAvatar.softKeys == null) {
            manualScroll = true;
        }

        if (target != null && GameState.followLock) {
            manualScroll = false;
        }

        // A drag ends once both velocities have dropped to a magnitude of 1 or less. Zeroing them
        // lets the easing branch run on the same frame.
        if (dragging && GameUtil.abs((int) this.velocityX) <= 1 && GameUtil.abs((int) this.velocityY) <= 1) {
            dragging = false;
            System.currentTimeMillis();
            this.velocityY = this.velocityX = 0.0F;
        }

        float minScrollY;
        // Fling motion is frozen while an overlay menu or dialog is open.
        if (CanvasAvatar.overlayMenu == null && CanvasAvatar.activeDialog == null) {
            if (this.velocityY != 0.0F) {
                // The lower bound is maxScrollY minus the whole map height at scale.
                minScrollY = this.maxScrollY - (float) (GameMap.mapRows * GameMap.cellSize) * GameScreen.scale;
                if (this.scrollY < minScrollY) {
                    this.scrollY = minScrollY;
                }

                // Each frame moves velocity / 15, then takes off 5%. Within 100 × scale of the
                // bottom an extra 10% is taken off. Example: velocityY 300 moves 20 px and drops
                // to 285.
                this.scrollY += this.velocityY / 15.0F;
                if (this.scrollY > this.maxScrollY - GameScreen.scale * 100) {
                    this.velocityY -= this.velocityY / 10.0F;
                    if (this.scrollY > this.maxScrollY) {
                        this.scrollY = this.maxScrollY;
                    }
                }

                this.targetY = this.scrollY;
                this.velocityY -= this.velocityY / 20.0F;
            }

            if (this.velocityX != 0.0F) {
                // Near the left edge the step is damped. If the next step would pass 0, the view
                // pins at 0 and the velocity reverses at one sixth. Example: scrollX 2 and
                // velocityX -60 pins at 0, the velocity becomes 10, the view moves 0.67, and the
                // velocity decays to 9.5.
                if (this.scrollX + this.velocityX / 15.0F < GameScreen.scale * 100) {
                    if (this.scrollX + this.velocityX / 15.0F < 0.0F) {
                        this.targetX = this.scrollX = 0.0F;
                        this.velocityX /= 6.0F;
                        this.velocityX = -this.velocityX;
                    } else {
                        this.velocityX -= this.velocityX / 20.0F;
                    }
                }

                // The same bounce happens at maxScrollX on the right edge.
                if (this.scrollX + this.velocityX / 15.0F > this.maxScrollX - GameScreen.scale * 100) {
                    if (this.scrollX + this.velocityX / 15.0F >= this.maxScrollX) {
                        this.targetX = this.scrollX = this.maxScrollX;
                        this.velocityX /= 6.0F;
                        this.velocityX = -this.velocityX;
                    } else {
                        this.velocityX -= this.velocityX / 20.0F;
                    }
                }

                this.scrollX += this.velocityX / 15.0F;
                this.targetX = this.scrollX;
                this.velocityX -= this.velocityX / 20.0F;
            }
        }

        // Easing and following run only once both velocities are exactly zero.
        if (this.velocityX == 0.0F && this.velocityY == 0.0F) {
            // ease toward the target, carrying the remainder in sixteenths
            if (this.scrollX != this.targetX) {
                // The step is twice the truncated distance, added to the accumulator. Whole
                // sixteenths (>> 4) move the view and the low 4 bits carry over, so each frame
                // covers about an eighth of the gap. Example: a gap of 40 gives 80, a move of 5
                // and a remainder of 0. A gap under 1 px truncates to 0, so the view stays put.
                this.fracVelX = (float) (((int) (this.targetX - this.scrollX)) << 1);
                this.fracVelXAccum += this.fracVelX;
                this.scrollX += (float) (((int) this.fracVelXAccum) >> 4);
                this.fracVelXAccum = (float) (((int) this.fracVelXAccum) & 15);
                if (this.scrollX < 0.0F) {
                    this.scrollX = 0.0F;
                }

                if (this.scrollX > this.maxScrollX) {
                    this.scrollX = this.maxScrollX;
                }
            }

            if (this.scrollY != this.targetY) {
                this.fracVelY = (float) (((int) (this.targetY - this.scrollY)) << 1);
                this.fracVelYAccum += this.fracVelY;
                this.scrollY += (float) (((int) this.fracVelYAccum) >> 4);
                this.fracVelYAccum = (float) (((int) this.fracVelYAccum) & 15);
                if (this.scrollY > this.maxScrollY) {
                    this.scrollY = this.maxScrollY;
                }
            }

            // The view follows the target (none before the first map is entered) and leads
            // playerOffset ahead of the facing direction.
            if (!manualScroll && this.target != null) {
                this.targetX = (float) ((int) ((this.target.defaultDir == Actor2.DIR_LEFT ? this.target.width * GameScreen.scale + playerOffset : this.target.width * GameScreen.scale - playerOffset) - CanvasAvatar.centerX / this.scale));
                int viewHeight = CanvasAvatar.viewHeight;
                // The target puts the actor tileSize / 3 below the view's vertical middle: the
                // subtracted term reduces to viewHeight / 2 / scale + tileSize / 3. offsetY is
                // added to the actor's height here.
                this.targetY = (float) ((int) ((this.target.height + this.target.offsetY) * GameScreen.scale - (viewHeight / this.scale - (viewHeight / 2 / this.scale - tileSize / 3))));
                // Facing right near the left edge snaps to 0; any other facing is only capped at
                // maxScrollX.
                if (this.target.defaultDir == Actor2.DIR_RIGHT) {
                    if ((float) this.target.width < (float) CanvasAvatar.centerX / (GameScreen.scale * this.scale)) {
                        this.targetX = 0.0F;
                    }
                } else if (this.targetX > this.maxScrollX) {
                    this.targetX = this.maxScrollX;
                }
            }
            // Runs on every easing frame, so a small map stays centred even while following.
            this.clampScroll();
        }

    }

    /**
     * Uses the same horizontal rule as following but leaves out offsetY, and applies both the left
     * snap and the maxScrollX cap whatever the facing. It dereferences target, so that must be
     * non-null.
     */
    public final void updateTargetFromPlayer() {
        this.targetX = (float) ((int) ((this.target.defaultDir == Actor2.DIR_LEFT ? this.target.width * GameScreen.scale + playerOffset : this.target.width * GameScreen.scale - playerOffset) - CanvasAvatar.centerX / this.scale));
        int viewHeight = CanvasAvatar.viewHeight;
        this.targetY = (float) ((int) (this.target.height * GameScreen.scale - (viewHeight / this.scale - (viewHeight / 2 / this.scale - tileSize / 3))));

        if ((float) this.target.width < (float) CanvasAvatar.centerX / (GameScreen.scale * this.scale)) {
            this.targetX = 0.0F;
        }

        if (this.targetX > this.maxScrollX) {
            this.targetX = this.maxScrollX;
        }

    }

    /**
     * Fling velocities, set outside this class. update applies a fifteenth of each per frame.
     */
    public float velocityY;

    public float velocityX;
}
