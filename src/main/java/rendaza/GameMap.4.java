package rendaza;

import android.graphics.Bitmap;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Static map state shared by every screen, plus drag and tap handling on the map and a
 * breadth-first path search over the cell grid.
 */
public final class GameMap {
    public static int levelId = -1;
    public static short[] tileCodes;
    public static short mapCols;
    public static short mapRows;
    static int offsetBase;
    public static int cursorX;
    public static int cellSize;

    public static FrameImage levelInfo;
    public static Vector items;
    public static boolean busy;
    public static Position3D point;
    public static int mapVariant;
    public static Bitmap bgImage2;
    public static Vector actors2;
    public static int bgLevel;
    public static boolean fastMode;
    public static Bitmap[] frameImages;
    public static int pathLength;
    public static byte[] cellFlags;
    public static int hintX;
    private int menuSelection;
    private boolean dragging = false;
    private short[] heightMap;
    private short[] cellMarks;
    private boolean[][] walkable;
    private short[] pathQueue;
    public static int dragOffset;
    public static int fallbackLevel;
    public static int gridOffsetX;
    public static int gridOffsetY;
    private int lastSnapX;
    private int lastSnapY;
    private float dragStartX;
    private float dragStartY;
    private long frameCounter2;
    private long anchorX;
    private float cameraStartX = 0.0F;
    private float cameraStartY = 0.0F;
    private long anchorY = 0L;
    private byte nightFlag = 0;
    private byte directionFlag = 0;
    private int effectType;
    private int rightLimit;
    private int rightBound;
    private int lastAction;
    private int animTick;

    public final void handleTouchInput() {
        if (!GameMidlet.player.locked && CanvasAvatar.activeMenu == null && CanvasAvatar.activeDialog == null && CanvasAvatar.activePopup == null && (CanvasAvatar.activeTutorial == null || !TutorialScreen.needsRedraw)) {
            float zoom = GameScreen.zoom;
            frameCounter2 = 1L + frameCounter2;
            if (CanvasAvatar.pointerPressed && CanvasAvatar.isPointerInRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight)) {
                // lastSnapX follows the vertical pointer coordinate and lastSnapY the horizontal
                // one. The drag step below reads them the same way.
                lastSnapX = CanvasAvatar.pressY;
                lastSnapY = CanvasAvatar.pressX;
                CanvasAvatar.pointerPressed = false;
                anchorX = frameCounter2;
                // cameraStartX is the base for the vertical offset and cameraStartY for the
                // horizontal one.
                cameraStartX = MapCamera.getInstance().offsetY;
                cameraStartY = MapCamera.getInstance().offsetX;
                dragging = true;
                MapCamera.getInstance().velocityY = 0.0F;
                MapCamera.getInstance().velocityX = 0.0F;
            }

            if (dragging) {
                long frameNow = frameCounter2;
                long anchorFrame = anchorX;

                // Per-frame finger movement in map units, e.g. a 30 px move down at zoom 1.5 gives
                // -20. Each frame adds only this step to the base.
                int dragStep = (int) ((float) (lastSnapX - CanvasAvatar.pointerY) / GameScreen.zoom);
                lastSnapX = CanvasAvatar.pointerY;
                int dragDeltaY = (int) ((float) (lastSnapY - CanvasAvatar.pointerX) / GameScreen.zoom);
                lastSnapY = CanvasAvatar.pointerX;
                if (CanvasAvatar.pointerDown) {
                    // Samples the pointer position every second frame. On release, swipe speed is
                    // measured from this sample, not from the press.
                    if (frameCounter2 % 2L == 0L) {
                        dragStartX = (float) CanvasAvatar.pointerY;
                        dragStartY = (float) CanvasAvatar.pointerX;
                        anchorY = frameCounter2;
                        long best = frameCounter2;
                    }

                    MapCamera.getInstance().velocityY = 0.0F;
                    MapCamera.getInstance().velocityX = 0.0F;
                    if (CanvasAvatar.currentScreen != TileMapScreen.instance) {
                        // Outside TileMapScreen, horizontal dragging happens only when the scaled
                        // map is wider than the screen. The target is clamped to 0..maxX.
                        if ((float) CanvasAvatar.screenWidth < (float) (mapCols * cellSize) * GameScreen.scale) {
                            MapCamera.getInstance().targetX = (int) (cameraStartY + (float) dragDeltaY);
                            if (MapCamera.getInstance().targetX <= 0.0F) {
                                MapCamera.getInstance().targetX = 0.0F;
                            } else if (MapCamera.getInstance().targetX > MapCamera.getInstance().maxX) {
                                MapCamera.getInstance().targetX = MapCamera.getInstance().maxX;
                            }
                        }
                    }

                    // Vertical dragging happens only with a second background, one of the listed
                    // levels, or a map variant other than -1.
                    if (bgImage2 != null || levelId == 68 || levelId == 69 || levelId == 70 || levelId == 110 || mapVariant != -1) {
                        MapCamera.getInstance().targetY = (int) (cameraStartX + (float) dragStep);
                        if (CanvasAvatar.currentScreen == TileMapScreen.instance) {
                            // On TileMapScreen the view may go a third of the screen height above
                            // the map top. Elsewhere it may go a full screen height.
                            if (MapCamera.getInstance().targetY < -(CanvasAvatar.screenHeight / 3)) {
                                MapCamera.getInstance().targetY = -(CanvasAvatar.screenHeight / 3);
                            }

                            if (MapCamera.getInstance().targetY > MapCamera.getInstance().maxY) {
                                MapCamera.getInstance().targetY = MapCamera.getInstance().maxY;
                            }

                            // Horizontal panning here allows one cell of margin on each side
                            // (cellSize << 1 in total). The target is clamped to one cell beyond 0
                            // and beyond maxX.
                            if ((float) CanvasAvatar.screenWidth < (float) (mapCols * cellSize) * GameScreen.scale + (float) (cellSize << 1) * GameScreen.scale) {
                                MapCamera.getInstance().targetX = (int) (cameraStartY + (float) dragDeltaY);
                                if (MapCamera.getInstance().targetX <= -cellSize * GameScreen.scale) {
                                    MapCamera.getInstance().targetX = -cellSize * GameScreen.scale;
                                } else if (MapCamera.getInstance().targetX > MapCamera.getInstance().maxX + cellSize * GameScreen.scale) {
                                    MapCamera.getInstance().targetX = MapCamera.getInstance().maxX + cellSize * GameScreen.scale;
                                }
                            } else {
                                // Centres a narrow map. For example, screen 480, 10 cols, cell 24,
                                // scale 1 gives -(480 - 240) / 2 = -120.
                                MapCamera.getInstance().targetX = -(CanvasAvatar.screenWidth - mapCols * cellSize * GameScreen.scale) / 2;
                            }
                        } else if (MapCamera.getInstance().targetY < -CanvasAvatar.screenHeight) {
                            MapCamera.getInstance().targetY = -CanvasAvatar.screenHeight;
                        } else if (MapCamera.getInstance().targetY > MapCamera.getInstance().maxY) {
                            MapCamera.getInstance().targetY = MapCamera.getInstance().maxY;
                        }

                        // The clamped value becomes the new base. Overshoot past a limit is not
                        // stored, so reversing direction moves the view at once.
                        cameraStartX = (float) MapCamera.getInstance().targetY;
                        MapCamera.getInstance().offsetY = MapCamera.getInstance().targetY;
                    }

                    // The horizontal base is refreshed even when vertical dragging is disabled.
                    cameraStartY = (float) MapCamera.getInstance().targetX;
                    MapCamera.getInstance().offsetX = MapCamera.getInstance().targetX;
                    // A move beyond 20 * scale counts as scrolling. lastScrollTime is kept in
                    // tenths of a second.
                    if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) > GameScreen.scale * 20 || GameUtil.abs(CanvasAvatar.getDragDeltaY()) > GameScreen.scale * 20) {
                        MapCamera.getInstance().lastScrollTime = System.currentTimeMillis() / 100L;
                    }
                } else {
                    // Once the pointer is no longer down, the drag ends even without a release
                    // event.
                    dragging = false;
                }

                if (CanvasAvatar.pointerReleased) {
                    dragging = false;
                    // Frames since the last two-frame sample. This is the divisor for the fling
                    // speed.
                    int elapsedFrames = (int) (frameCounter2 - anchorY);
                    float swipeDelta = dragStartX - (float) CanvasAvatar.pointerY;
                    float dragDeltaX = dragStartY - (float) CanvasAvatar.pointerX;
                    if (!GameState.inputLocked) {
                        // A release without a real drag is a tap: pick an object or a target cell
                        if (GameUtil.abs(CanvasAvatar.getDragDeltaX()) <= GameScreen.scale * 20 && GameUtil.abs(CanvasAvatar.getDragDeltaY()) <= GameScreen.scale * 20) {
                            // The object hit test uses unzoomed coordinates. targetX/targetY
                            // divide by zoom and are used for ground taps.
                            int tapX = (int) ((float) CanvasAvatar.pointerX + MapCamera.getInstance().offsetX);
                            int x = (int) ((float) CanvasAvatar.pointerY + MapCamera.getInstance().offsetY);
                            int targetX = (int) ((float) CanvasAvatar.pointerX / zoom + MapCamera.getInstance().offsetX);
                            int targetY = (int) ((float) CanvasAvatar.pointerY / zoom + MapCamera.getInstance().offsetY);
                            boolean hitObject = false;

                            for (int i = 0; i < actors2.size(); ++i) {
                                GameObject gameObject = (GameObject) actors2.elementAt(i);
                                // gameObject.width * scale is the horizontal centre and x the
                                // span. height * scale is the bottom edge and y the height above
                                // it.
                                if (gameObject.targetId != -1 && tapX > gameObject.width * GameScreen.scale - gameObject.x / 2 && tapX < gameObject.width * GameScreen.scale - gameObject.x / 2 + gameObject.x && x > gameObject.height * GameScreen.scale - gameObject.y && x < gameObject.height * GameScreen.scale) {
                                    boolean selectable = false;
                                    // Only these target ids can be picked. The first matching
                                    // object in actors2 order wins.
                                    switch (gameObject.targetId) {
                                        case 18:
                                        case 24:
                                        case 25:
                                        case 29:
                                        case 52:
                                        case 55:
                                        case 58:
                                        case 59:
                                        case 63:
                                        case 64:
                                        case 68:
                                        case 69:
                                        case 70:
                                        case 89:
                                        case 93:
                                        case 94:
                                        case 97:
                                        case 98:
                                        case 100:
                                        case 103:
                                        case 104:
                                        case 107:
                                        case 108:
                                        case 109:
                                        case 110:
                                        case 111:
                                        case 112:
                                            selectable = true;
                                            break;
                                        default:
                                            break;
                                    }

                                    if (selectable) {
                                        // Consumes the release so no later handler treats it as a
                                        // tap.
                                        CanvasAvatar.pointerReleased = false;
                                        point.x = gameObject.width * GameScreen.scale;
                                        // Aims 4 units above the object's base.
                                        point.y = (gameObject.height - 4) * GameScreen.scale;
                                        hitObject = true;
                                        break;
                                    }
                                }
                            }

                            if (!hitObject) {
                                point.x = targetX;
                                point.y = targetY;
                                // The sound plays only for ground taps.
                                SoundManager.playSound(7);
                            }

                            // Stays 88 when the computed index falls outside cellFlags.
                            byte cellFlag = 88;
                            int cellPixels = cellSize * BaseScreen.pixelScale;
                            // A point above the map is moved to the middle of the second row. For
                            // example, cellPixels 48 gives 72.
                            if (point.y < 0) {
                                point.y = cellPixels / 2 + cellPixels;
                            }

                            // Index is row * mapCols + col. Index 0 is excluded as well, so that
                            // cell keeps the default flag.
                            if (point.y / cellPixels * mapCols + point.x / cellPixels > 0 && point.y / cellPixels * mapCols + point.x / cellPixels < cellFlags.length) {
                                cellFlag = cellFlags[point.y / cellPixels * mapCols + point.x / cellPixels];
                            }

                            point.z = 0;
                            // A new walk starts only when the player is idle (0) or already
                            // walking (-5).
                            if (GameMidlet.player.actionState == 0 || GameMidlet.player.actionState == -5) {
                                GameMidlet.player.actionState = -5;
                                GameMidlet.player.actionTarget = -1;
                                GameMidlet.player.startX = GameMidlet.player.posX;
                                GameMidlet.player.startY = GameMidlet.player.posY;
                                // These record the start and target offsets inside their cells.
                                // For example, with cellPixels 48 and point.y 130: 130 % 48 = 34,
                                // /2 = 17, +3 = 20.
                                effectType = GameMidlet.player.posX % cellSize;
                                rightLimit = GameMidlet.player.posY % cellSize;
                                rightBound = point.x % cellPixels / 2;
                                lastAction = point.y % cellPixels / 2 + 3;
                                menuSelection = GameMidlet.player.posX;
                                animTick = GameMidlet.player.posY;
                                // nightFlag is -1 when the target lies above the player.
                                // directionFlag is 1 when it lies to the left.
                                if (GameMidlet.player.posY > point.y / GameScreen.scale) {
                                    nightFlag = -1;
                                } else {
                                    nightFlag = 1;
                                }

                                if (GameMidlet.player.posX > point.x / GameScreen.scale) {
                                    directionFlag = 1;
                                } else {
                                    directionFlag = -1;
                                }

                                // This facing test divides by pixelScale, while the flags above
                                // divide by scale.
                                if (GameMidlet.player.posX > point.x / BaseScreen.pixelScale) {
                                    cursorX = Actor2.faceLeft;
                                } else {
                                    cursorX = 0;
                                }

                                // Path search runs only when the painter reports the tap out of
                                // its bounds and the cell flag matches one of these cases.
                                if (!CanvasAvatar.painter.inBounds(targetX, targetY) && (cellFlag == 80 || levelId == 24 || isSpecialCommand(cellFlag) || isInteractCommand(cellFlag))) {
                                    navigateToTarget();
                                }
                            }
                        } else {
                            // Released after a drag: keep the camera moving by the swipe speed
                            MapCamera.getInstance().lastScrollTime = System.currentTimeMillis() / 100L;
                            // A vertical fling needs a swipe over 20 * scale within 20 frames of
                            // the sample. For example, 60 px in 3 frames gives 60 / 3 * 5 = 100.
                            if (GameUtil.abs((int) swipeDelta) > GameScreen.scale * 20 && elapsedFrames < 20) {
                                MapCamera.getInstance().velocityY = swipeDelta / (float) elapsedFrames * 5.0F;
                                MapCamera.dragging = true;
                            }

                            // The vertical fling is cancelled when the map is no taller than two
                            // thirds of the zoomed screen.
                            if (!((float) (mapRows * cellSize) * GameScreen.scale > (float) (CanvasAvatar.screenHeight / 3 << 1) / GameScreen.zoom)) {
                                MapCamera.getInstance().velocityY = 0.0F;
                            }

                            int framesSinceSample = (int) (frameCounter2 - anchorY);
                            // A horizontal fling starts only while the camera is strictly between
                            // 0 and maxX.
                            if (GameUtil.abs((int) dragDeltaX) > GameScreen.scale * 20 && framesSinceSample < 20 && MapCamera.getInstance().targetX > 0.0F && (float) MapCamera.getInstance().targetX < MapCamera.getInstance().maxX) {
                                MapCamera.getInstance().velocityX = dragDeltaX / (float) framesSinceSample * 5.0F;
                                MapCamera.dragging = true;
                            }
                        }
                    }

                    // Clears the sample frame after every release.
                    anchorY = -1L;
                }
            }
        }
    }

    /**
     * Sends the player toward point. In state 14, the first taps only turn the player around.
     */
    public final void navigateToTarget() {
        int cellPixels = cellSize * BaseScreen.pixelScale;
        if (GameMidlet.player.state == 14) {
            if (point.x / GameScreen.scale < GameMidlet.player.posX && GameMidlet.player.direction == 0) {
                GameMidlet.player.direction = Actor2.faceLeft;
            } else if (point.x / GameScreen.scale > GameMidlet.player.posX && GameMidlet.player.direction == Actor2.faceLeft) {
                GameMidlet.player.direction = 0;
            } else {
                // A tap on the side already faced leaves state 14. The player is put back on the
                // spawn cell and the server is told.
                GameMidlet.player.state = 0;
                GameMidlet.player.setCell(TileMapScreen.getInstance().spawnX, TileMapScreen.getInstance().spawnY);
                GamePacketSender.getInstance().sendActionCode(0);
                GameState.clearMove();
                GameState.syncPosition(GameMidlet.player.posX, GameMidlet.player.posY, GameMidlet.player.direction);
            }
        } else {
            if (GameMidlet.player.posX / cellSize != point.x / cellPixels || GameMidlet.player.posY / cellSize != point.y / cellPixels) {
                int startCol = GameMidlet.player.posX / cellSize;
                int startRow = GameMidlet.player.posY / cellSize;
                int endCol = point.x / cellPixels;
                int endRow = point.y / cellPixels;
                int queueLen = 1;
                // Neighbour order is up, left, right, down.
                int[] dirX = new int[]{0, -1, 1, 0};
                int[] dirY = new int[]{-1, 0, 0, 1};
                boolean found = false;

                int idx;
                // Resets all buffers. They must hold at least mapCols * mapRows entries. walkable
                // is indexed [col][row].
                for (idx = 0; idx < walkable.length * walkable[0].length; ++idx) {
                    pathQueue[idx] = 0;
                    heightMap[idx] = 0;
                    cellMarks[idx] = 0;
                    // The search only enters cells left false here and marks each entered cell
                    // true. Cells flagged 80, 51 or special stay enterable.
                    if (cellFlags[idx] != 80 && cellFlags[idx] != 51 && !isSpecialCommand(cellFlags[idx])) {
                        walkable[idx % mapCols][idx / mapCols] = true;
                    } else {
                        walkable[idx % mapCols][idx / mapCols] = false;
                    }
                }

                // An interact cell at the target is made enterable so the search can end on it.
                if (isInteractCommand(cellCodeAt(cellSize * endCol, cellSize * endRow))) {
                    walkable[endCol][endRow] = false;
                }

                // Breadth-first search; a cell is packed as col + (row << 8), heightMap keeps each cell's parent
                pathQueue[0] = (short) (startCol + (startRow << 8));

                outerLoop:
                for (int head = 0; !found && head < queueLen; ++head) {
                    int col = pathQueue[head] & 255;
                    int row = pathQueue[head] >> 8;

                    for (int dir = 0; dir < 4 && !found; ++dir) {
                        int nextCol = col + dirX[dir];
                        int nextRow = row + dirY[dir];
                        if (nextCol >= 0 && nextCol < walkable.length && nextRow >= 0 && nextRow < walkable[0].length && !walkable[nextCol][nextRow]) {
                            // heightMap at a queue slot holds the packed parent of that slot's
                            // cell.
                            heightMap[queueLen] = pathQueue[head];
                            pathQueue[queueLen++] = (short) (nextCol + (nextRow << 8));
                            walkable[nextCol][nextRow] = true;
                            if (endCol == nextCol && endRow == nextRow) {
                                found = true;
                            }
                        }

                        // A queue holding every cell also counts as found. The path then ends at
                        // the last queued cell, which may not be the target.
                        if (queueLen >= walkable.length * walkable[0].length) {
                            found = true;
                            break outerLoop;
                        }
                    }
                }

                pathLength = 0;
                if (found) {
                    GameMidlet.player.resetPath();
                    // Walks back through the parents with a linear lookup. cellMarks ends up
                    // target-first, start-last.
                    idx = queueLen - 1;
                    cellMarks[pathLength++] = pathQueue[idx];

                    while (idx > 0) {
                        for (int i = 0; i < queueLen; ++i) {
                            if (pathQueue[i] == heightMap[idx]) {
                                cellMarks[pathLength++] = pathQueue[i];
                                idx = i;
                                break;
                            }
                        }
                    }
                }

                // Drops the start cell from the count. With no path this would give -1, so it is
                // reset to 0.
                --pathLength;
                if (!found) {
                    pathLength = 0;
                    cursorX = -1;
                }
            } else {
                // Converts the pixel point to player units: column * cellSize plus half the pixel
                // remainder.
                GameMidlet.player.moveTo(point.x / cellPixels * cellSize + point.x % cellPixels / 2, point.y / cellPixels * cellSize + point.y % cellPixels / 2);
            }
        }
    }

    /**
     * Rewrites tile codes into markers and sprites, loads the map, then restores the untouched
     * codes.
     */
    public final void loadLevel() {
        BounceEffect.active = false;
        frameImages = null;
        clearLists();
        bindPlayer(GameMidlet.player);
        short[] originalCodes = new short[tileCodes.length];
        cellFlags = new byte[tileCodes.length];
        // One counter per code, so codes must stay below 125.
        byte[] codeCounts = new byte[125];

        int i;
        for (i = 0; i < tileCodes.length; ++i) {
            originalCodes[i] = tileCodes[i];
        }

        fastMode = false;
        byte markerIndex = 0;

        // Replace marker tile codes and spawn their sprites
        for (i = 0; i < tileCodes.length; ++i) {
            // Codes below frameCount become -4 and those below twice frameCount become -5. The
            // rest are offset, e.g. frameCount 40 and code 95 give 15.
            if (tileCodes[i] < levelInfo.frameCount) {
                tileCodes[i] = -4;
            } else if (tileCodes[i] < levelInfo.frameCount << 1) {
                tileCodes[i] = -5;
            } else {
                int code = tileCodes[i] - (levelInfo.frameCount << 1);
                switch (code) {
                    case 0:
                        tileCodes[i] = 98;
                        CountdownSprite sprite = new CountdownSprite(846, cellToX(i) + cellSize / 2, cellToY(i) + cellSize / 2);
                        actors2.addElement(sprite);
                        break;
                    case 2:
                        tileCodes[i] = 139;
                        break;
                    case 3:
                        tileCodes[i] = 152;
                        break;
                    case 12:
                        tileCodes[i] = 150;
                        break;
                    case 13:
                        tileCodes[i] = 151;
                        break;
                    case 14:
                        fastMode = true;
                        // Each code-14 cell gets the next index 0, 1, 2, and so on.
                        setCellValue(i, markerIndex++, 0);
                        tileCodes[i] = 184;
                        originalCodes[i] = 33;
                        break;
                    case 15:
                        originalCodes[i] = 0;
                        tileCodes[i] = 185;
                        break;
                    default:
                        // The nth occurrence of a code gets value n. The flag stores code - 125,
                        // e.g. 7 gives -118.
                        setCellValue(i, codeCounts[code], 0);
                        cellFlags[i] = (byte) (code - 125);
                        tileCodes[i] = -3;
                }

                // The sprite is spawned only for the first occurrence of a code that has a
                // tileSpriteIds entry other than -1.
                if (code > 0 && codeCounts[code] == 0 && code - 1 < GameState.tileSpriteIds.length && GameState.tileSpriteIds[code - 1] != -1) {
                    CountdownSprite tileSprite = new CountdownSprite(GameState.tileSpriteIds[code - 1], cellToX(i) + spriteOffsetX(i, originalCodes), cellToY(i) + cellSize - 4);
                    actors2.addElement(tileSprite);
                }

                if (code != 14) {
                    updateCellState(i, originalCodes);
                }

                ++codeCounts[code];
            }
        }

        MapCamera.snapEnabled = false;
        GameMidlet.player.state = 0;
        // loadMapData runs while tileCodes still holds the rewritten codes. tileCodes is swapped
        // to the copy only afterwards.
        loadMapData(null, GameState.mapId + 1, false);
        levelId = GameState.mapId;
        tileCodes = originalCodes;
        MapCamera.getInstance().focusOn(GameState.mapId + 1, CanvasAvatar.screenHeight);
        CanvasAvatar.refreshScreen();
        bgLevel = -1;
        hintX = -1;
        spawnActors();
        MessageSender.getInstance().sendPosition(GameState.mapId, -1);
        Painter painter = CanvasAvatar.painter;
    }
}
