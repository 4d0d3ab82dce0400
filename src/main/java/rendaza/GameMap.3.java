package rendaza;

import android.graphics.Bitmap;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class GameMap {
    public static GameObject target;
    public static MenuItem background;
    public static Bitmap mapBitmap;
    public static int bgColor;
    public static Position3D cameraBounds;
    public static Vector effects;
    public static Vector effectList;
    public static Vector itemList;
    private static FrameImage mapTiles;
    public static boolean busy;
    public static Vector items;
    public static Vector decorations;
    public static Bitmap[] frameImages;
    public static Bitmap bgImage2;
    public static FrameImage levelInfo;
    public static short[] tileCodes;
    public static short mapCols;
    public static short mapRows;
    public static int levelId = -1;
    public static byte[] bgIndexes;
    public static int cellSize;
    public static byte mapType;
    public static byte eventState;
    public static Vector actors2;
    public static Vector actors;
    public static Vector drops;
    private static int selectedIndex;
    private static Vector particles;
    private static int[] particleColors;
    private static int[] bgColors;
    public static int hintX;
    public static int bgLevel;
    public static int mapVariant;
    private static BounceEffect bounceEffect;
    private static int bgOffsetY;
    static int offsetBase;
    private static float scaleY;
    public static int cursorX;
    public static int pathIndex;
    private static int sightRange;
    public static int fallbackLevel;
    public static int pendingLevel;
    private static int frameTimer;
    public static int dragOffset;
    public static int dragDistance;
    public static boolean fastMode;
    public static int touchX;
    public static int touchY;
    public Bitmap bgImage;
    private Position3D[] bannerSprites;
    private short[] cellMarks;
    private GameObject heroA;
    private GameObject heroB;
    private GameObject heroC;
    private int actorIndex;
    private int effectIndex;
    private int frameCounter;
    private Bitmap cloudLeft;
    private Bitmap cloudMiddle;
    private Bitmap cloudRight;
    private long frameCounter2;
    private long anchorX;
    private int menuSelection;
    private int animTick;
    private int effectType;
    private int rightLimit;
    private int rightBound;
    private int lastAction;
    private Bitmap[] bannerImages = new Bitmap[2];
    private long anchorY = 0L;
    private byte nightFlag = 0;
    private byte directionFlag = 0;

    public final void paint(Painter2 painter) {
        CanvasAvatar.applyCameraOffset(painter);
        CanvasAvatar.screenRenderer.draw(painter, CanvasAvatar.screenHeight, CanvasAvatar.screenWidth, CanvasAvatar.backdropMode);
        CanvasAvatar.applyCameraOffset(painter);
        // The map is drawn in world coordinates. Translating by the negative scroll maps the
        // camera's top-left to the screen's top-left.
        painter.translate(-(int) MapCamera.getInstance().scrollX, -(int) MapCamera.getInstance().scrollY);
        paintMap(painter);
    }

    public final void paintMap(Painter2 painter) {
        int cloudOffset = 0;
        // Every layer catches and logs its own exceptions, so one failing layer does not stop the
        // rest of the frame.
        try {
            painter.setColor(-16777216);
            painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
            paintBackground(painter);
            if (frameImages != null) {
                if (CanvasAvatar.screenWidth < mapCols * cellSize * GameScreen.scale * GameScreen.zoom) {
                    painter.setColor(0);
                }
                try {
                    int m;
                    if (frameImages != null) {
                        // neighbouring frames overlap by one pixel on each side unless there is only one
                        if (frameImages.length == 1) {
                            m = 0;
                        } else {
                            m = 1;
                        }
                        // n is the x at which the next frame starts. Each frame moves it on by its
                        // width minus 2m. With two 200 px frames, m is 1, so the first is drawn at
                        // -1, n becomes 198, and the second is drawn at 197.
                        int n = 0;
                        for (int frame = 0; frame < frameImages.length; frame++) {
                            // Only frames whose span overlaps the visible range from scrollX to
                            // scrollX + screenWidth are drawn.
                            if ((MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth > 0 - m + n) && (MapCamera.getInstance().scrollX < 0 - m + n + (frameImages[frame].getWidth() - (m << 1)))) {
                                // Frames are bottom-aligned. The y value puts each frame's lower
                                // edge on the map's bottom row, which is mapRows * cellSize *
                                // scale.
                                Painter2.drawBitmapAnchored(frameImages[frame], 0 - m + n, mapRows * cellSize * GameScreen.scale - frameImages[frame].getHeight(), 0);
                            }
                            n += frameImages[frame].getWidth() - (m << 1);
                        }
                    }
                } catch (Exception e) {
                    UserProfile.log("ERROR paintCreateMap");
                }

                if (GameScreen.scale == 2) {
                    // At scale 2 the clouds sit one extra cell lower.
                    cloudOffset = cellSize;
                }
                if (cloudLeft != null) {
                    Painter2.drawBitmapAnchored(cloudLeft, 0, cellSize + cloudOffset + cellSize / 2 - cloudLeft.getHeight(), 0);
                }

                if (cloudMiddle != null) {
                    // The middle strip is placed at cloudLeft's width, and the right strip after
                    // cloudLeft plus cloudMiddle, so those must be loaded first.
                    Painter2.drawBitmapAnchored(cloudMiddle, cloudLeft.getWidth(), cellSize + cloudOffset + cellSize / 2 - cloudLeft.getHeight(), 0);
                }

                if (cloudRight != null) {
                    Painter2.drawBitmapAnchored(cloudRight, cloudLeft.getWidth() + cloudMiddle.getWidth(), cloudOffset + cellSize + cellSize / 2 - cloudLeft.getHeight(), 0);
                }
            } else {
                try {
                    // The limits are the last visible cell plus one, capped at the grid size. With
                    // scrollX 100, screenWidth 240 and cellSize 24, that gives 340 / 24 + 1, about
                    // 15.17, so columns up to 15 are drawn.
                    float colLimit = (MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) / cellSize + 1.0F;
                    if (colLimit > mapCols) {
                        colLimit = mapCols;
                    }

                    float rowLimit = (MapCamera.getInstance().scrollY + CanvasAvatar.viewHeight) / cellSize + 1.0F;
                    if (rowLimit > mapRows) {
                        rowLimit = mapRows;
                    }

                    int startCol = (int) (MapCamera.getInstance().scrollX / (cellSize * BaseScreen.pixelScale));
                    // Scroll can be negative, so the start column is held at 0. Rows always start
                    // at 0.
                    if (startCol < 0) {
                        startCol = 0;
                    }

                    for (int row = 0; row < rowLimit; row++) {
                        for (int col = startCol; col < colLimit; col++) {
                            // tileCodes is row-major with mapCols entries per row, and -1 marks an
                            // empty cell.
                            short tileCode = tileCodes[mapCols * row + col];
                            if (tileCode != -1) {
                                // A code splits into sheet row code / frameCount and column code %
                                // frameCount. With frameCount 10, code 23 is row 2, column 3.
                                int tileRow = tileCode / levelInfo.frameCount;
                                levelInfo.drawTile(tileRow, tileCode % levelInfo.frameCount, cellSize * BaseScreen.pixelScale * col, cellSize * row * BaseScreen.pixelScale, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    UserProfile.log("ERROR");
                }
            }

            refreshEffects();
            // When the map is narrower than the screen, black bands cover the area left of x = 0
            // and right of the map's edge.
            if (CanvasAvatar.screenWidth > mapCols * cellSize * GameScreen.scale * scaleY) {
                painter.setColor(-16777216);
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, -(int) MapCamera.getInstance().scrollX, CanvasAvatar.viewHeight);
                painter.fillRect((int) (mapCols * cellSize * GameScreen.scale * GameScreen.zoom), (int) MapCamera.getInstance().scrollY, -(int) MapCamera.getInstance().scrollX, CanvasAvatar.viewHeight);
            }
        } catch (Exception e) {
            UserProfile.log("ERROR paintM");
        }
    }

    public final void paintActors(Painter2 painter) {
        try {
            actorIndex = 0;
            effectIndex = 0;
            frameCounter = 0;
            // merge the three depth-sorted lists, painting the lowest one first
            while (actorIndex < actors.size() || effectIndex < actors2.size() || frameCounter < drops.size()) {
                this.heroC = null;
                this.heroB = null;
                this.heroA = null;
                if (actorIndex < actors.size()) {
                    this.heroA = (GameObject) actors.elementAt(actorIndex);
                }
                if (effectIndex < actors2.size()) {
                    this.heroB = (GameObject) actors2.elementAt(effectIndex);
                }
                if (frameCounter < drops.size()) {
                    // Anything placed in drops must be a MovingActor or this cast throws, and the
                    // outer catch then ends the whole actor pass.
                    this.heroC = (MovingActor) drops.elementAt(frameCounter);
                }
                if (this.heroA != null && (this.heroB == null || this.heroA.height < this.heroB.height)
                        && (this.heroC == null || this.heroA.height < this.heroC.height)) {
                    this.heroA.paint(painter);
                    actorIndex++;
                } else if (this.heroB != null && (this.heroC == null || this.heroB.height < this.heroC.height)) {
                    this.heroB.paint(painter);
                    effectIndex++;
                } else if (this.heroC != null) {
                    this.heroC.paint(painter);
                    frameCounter++;
                }
            }
            // The marker is lifted by 10 while the target is in state 7, and by its timer
            // otherwise. It bobs by frameTimer / 2, which is 0 to 2. The target's width and height
            // serve as its x and y.
            if (CanvasAvatar.scaleFactor == 0 && target != null) {
                short markerLift = 10;
                if (target.state != 7) {
                    markerLift = target.timer;
                }

                Painter2.drawBitmapAnchored(GameState.targetMarker, target.width * BaseScreen.pixelScale, (target.height - markerLift) * BaseScreen.pixelScale - frameTimer / 2, 3);
            }
            if (BounceEffect.active) {
                bounceEffect.draw();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void reset() {
        this.bgImage = null;
        bgImage2 = null;
        bgLevel = -1;
        hintX = -1;
        // A map variant keeps its tile sheet. It is dropped only when no variant is active.
        if (mapVariant == -1) {
            levelInfo = null;
        }
        ItemRegistry.imageCache.clear();
        ItemRegistry.frameCache.clear();
    }

    public final void loadLevel(int levelNo) {
        if (levelNo - 1 == 14 || levelNo - 1 == 15 || levelNo - 1 == 16) {
            GameScreen.zoom = 1.0F;
        }
        if (SocketClient.getInstance().connected) {
            CanvasAvatar.panelState = 0;
            CanvasAvatar.clearDialogs();
        }
        int scale = GameScreen.scale;
        pathIndex = 0;
        mapVariant = -1;
        fastMode = false;
        background.label = Strings.defaultLabel;
        CanvasAvatar.actors.removeAllElements();
        GameMidlet.player.inAction = false;
        BounceEffect.active = false;
        MapCamera.snapEnabled = false;
        GameMidlet.player.forceState((byte) 0);
        clearLists();
        GameState.pendingMessages.removeAllElements();
        target = null;
        GameState.targetInfo = null;
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        UserProfile.log("status: " + hour);

        // day tiles from 6 to 18, night tiles otherwise
        if (hour < 18 && hour >= 6) {
            mapType = 0;
        } else {
            mapType = 1;
        }

        loadBackground(levelNo - 1);
        loadImageMap(levelNo);
        // The tile sheet is reloaded only when frame images are absent, or for level 107, and only
        // if it is missing or was built for the other day/night type. hintX remembers that type,
        // and -1 forces a reload next time.
        if ((frameImages == null || levelNo - 1 == 107) && (hintX != mapType || levelInfo == null)) {
            hintX = mapType;
            if (levelNo - 1 == 19) {
                hintX = -1;
                levelInfo = new FrameImage(GameUtil.loadAssetBitmap(Strings.themeFolders[CanvasAvatar.scaleFactor - 1] + "/wedding.png"), cellSize * BaseScreen.pixelScale, cellSize * BaseScreen.pixelScale);
            } else if (levelNo - 1 == 107) {
                try {
                    int a = 12;
                    // Level 107 uses 12-pixel cells, set before its level data is read.
                    cellSize = a;
                    hintX = -1;
                    if (levelNo - 1 == 107) {
                        offsetBase = GameScreen.scale * 30;
                        bgOffsetY = GameScreen.scale * -30;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (CanvasAvatar.scaleFactor == 2) {
                try {
                    levelInfo = new FrameImage(GameUtil.joinAndDecodeBitmap(GameMidlet.loadData("h" + (int) mapType + Strings.resourceSuffixes[CanvasAvatar.scaleFactor]), GameMidlet.loadData("data" + Strings.resourceSuffixes[CanvasAvatar.scaleFactor])), cellSize * CanvasAvatar.scaleFactor, cellSize * CanvasAvatar.scaleFactor);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                levelInfo = new FrameImage(GameUtil.joinAndDecodeBitmap(GameMidlet.loadData("h" + (int) mapType + Strings.resourceSuffixes[CanvasAvatar.scaleFactor]), GameMidlet.loadData("data" + Strings.resourceSuffixes[CanvasAvatar.scaleFactor])), 24, 24);
            }
        }

        InputStream stream = openLevelStream(levelNo);
        BaseScreen.noSelection = 0;

        // mapRows defaults to 8 and is only changed per level when the level stream opened. Some
        // levels also pick a day or night gradient here.
        if (stream != null) {
            mapRows = 8;
            switch (levelNo - 1) {
                case 9:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    mapRows = 8;
                    break;
                case 10:
                    mapRows = 9;
                    break;
                case 11:
                case 13:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    break;
                case 17:
                    BaseScreen.noSelection = BaseScreen.gradientB[mapType];
                    mapRows = 6;
                    break;
                case 18:
                    mapRows = 10;
                    break;
                case 19:
                    mapRows = 13;
                    break;
                case 20:
                case 57:
                case 58:
                case 59:
                case 62:
                case 63:
                case 64:
                case 100:
                case 101:
                case 103:
                case 104:
                case 108:
                case 109:
                    mapRows = 11;
                    break;
                case 21:
                    BaseScreen.noSelection = BaseScreen.gradientA[mapType];
                    mapRows = 7;
                    break;
                case 25:
                    BaseScreen.noSelection = BaseScreen.gradientB[mapType];
                    mapRows = 7;
                    break;
                case 60:
                case 61:
                case 65:
                    mapRows = 5;
                    break;
                case 107:
                    mapRows = 16;
                    break;
                default:
                    break;
            }
        }
        loadLevel(stream, levelNo, true);
        // levelNo is 1-based, while levelId and all the case values use levelNo - 1.
        levelId = levelNo - 1;
        if (eventState != -1) {
            // The particle effect needs levelId inside bgIndexes and an entry that is not -1.
            if (levelId < bgIndexes.length && bgIndexes[levelId] != -1) {
                ParticleEffect particle = new ParticleEffect(eventState, 0);
                CanvasAvatar.actors.addElement(particle);
            }
        }

        spawnFloatTexts();
        spawnParticles();
        if (SocketClient.getInstance().connected) {
            if (GameMidlet.player.items != null) {
                attachPlayer(GameMidlet.player);
            }
        }
        // Moves panelState from 0 to 1 once loading has finished.
        if (CanvasAvatar.panelState == 0) {
            CanvasAvatar.panelState = 1;
        }
    }

    public final void paintBackground(Painter2 painter) {
        try {
            int index = 0;
            if (bgImage2 == null) {
                painter.setColor(-16777216);
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.viewHeight);
            } else {
                if (mapVariant != -1) {
                    painter.setColor(bgColor);
                } else {
                    painter.setColor(bgColors[mapType]);
                }
                painter.fillRect((int) MapCamera.getInstance().scrollX, (int) MapCamera.getInstance().scrollY, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
                // The factor is 30/30, so farOffset equals scrollX. That layer moves with the
                // camera and keeps the same place on screen.
                int farOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 30.0F);
                int farStart = (int) ((MapCamera.getInstance().scrollX - farOffset) / bgImage2.getWidth());
                if (bgImage != null) {
                    for (int tile = farStart; tile <= CanvasAvatar.screenWidth / bgImage.getWidth() + farStart + 1; tile++) {
                        // Tiles step by width minus 2 and start 1 px to the left, so neighbours
                        // overlap by two pixels. A 100 px tile k lands at 98k + offset - 1.
                        Painter2.drawBitmapAnchored(bgImage, (bgImage.getWidth() - 2) * tile + farOffset - 1, -bgImage.getHeight() - bgOffsetY, 0);
                    }
                }

                if (particles != null) {
                    int size = particles.size();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            Position3D star = (Position3D) particles.elementAt(i);
                            if (star.x + farOffset > MapCamera.getInstance().scrollX && star.x + farOffset < MapCamera.getInstance().scrollY + CanvasAvatar.screenWidth) {
                                painter.setColor(particleColors[star.z]);
                                painter.fillRect(star.x + farOffset, star.y, 1, 1);
                            }
                        }
                    }
                }

                // banners scroll with parallax: kind 1 faster than kind 0
                if (bannerImages != null && bannerSprites != null) {
                    // The banner offsets follow the camera at 30/35, 30/40 and 30/50 of scrollX.
                    // At scrollX 350 that is 300 for kind 1, 262 for kind 0 and 210 for the near
                    // layer.
                    int bannerOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 35.0F);
                    for (int i = 0; i < bannerSprites.length; i++) {
                        if (bannerSprites[i].z == 1 && bannerSprites[i].x / 100 + bannerOffset + bannerImages[bannerSprites[i].z].getWidth() > MapCamera.getInstance().scrollX
                                && bannerSprites[i].x / 100 + bannerOffset < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                            Painter2.drawBitmapAnchored(bannerImages[bannerSprites[i].z], bannerSprites[i].x / 100 + bannerOffset, bannerSprites[i].y, 0);
                        }
                    }

                    int lowBannerOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 40.0F);
                    for (int i = 0; i < bannerSprites.length; i++) {
                        if (bannerSprites[i].z == 0 && bannerSprites[i].x / 100 + lowBannerOffset + bannerImages[bannerSprites[i].z].getWidth() > MapCamera.getInstance().scrollX
                                && bannerSprites[i].x / 100 + lowBannerOffset < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                            Painter2.drawBitmapAnchored(bannerImages[bannerSprites[i].z], bannerSprites[i].x / 100 + lowBannerOffset, bannerSprites[i].y, 0);
                        }
                    }
                }

                int nearOffset = (int) (MapCamera.getInstance().scrollX * 30.0F / 50.0F);
                int nearStart = (int) ((MapCamera.getInstance().scrollX - nearOffset) / bgImage2.getWidth());
                if (bgImage2 != null) {
                    for (int tile = nearStart; tile <= CanvasAvatar.screenWidth / bgImage2.getWidth() + nearStart + 1; tile++) {
                        // The near layer's bottom edge sits at offsetBase, which level 107 moves
                        // down by 30 * scale.
                        Painter2.drawBitmapAnchored(bgImage2, (bgImage2.getWidth() - 2) * tile + nearOffset - 1, -bgImage2.getHeight() + offsetBase, 0);
                    }
                }

                if (CanvasAvatar.actors.size() > 0) {
                    for (int i = 0; i < CanvasAvatar.actors.size(); i++) {
                        CanvasAvatar.actors.elementAt(i);
                    }
                }

                if (effects != null) {
                    for (; index < effects.size(); index++) {
                        ((Trigger) effects.elementAt(index)).paint(painter);
                    }
                }
            }
        } catch (Exception e) {
            UserProfile.log("ERROR BG");
        }

    }

    /**
     * Touch input is ignored while the item grid screen is shown.
     */
    public final void refreshIfChanged() {
        if (ItemGridScreen.getInstance() != CanvasAvatar.currentState) {
            handleTouchInput();
        }

    }

    public final void update() {
        MapCamera.getInstance().update();
        // walk the player along the stored path once the previous step is reached
        if (CanvasAvatar.overlayMenu == null && GameMidlet.player.moveMode == -5 && GameMidlet.player.destX == GameMidlet.player.width && GameMidlet.player.destY == GameMidlet.player.height) {
            // pathIndex counts down through cellMarks. Going below 0 ends the walk and clears the
            // cursor.
            if (--pathIndex < 0) {
                GameMidlet.player.moveMode = 0;
                cursorX = -1;
                GameMidlet.player.finalStep = false;
            } else {
                // cellMarks packs each path step into a short: column in the low 8 bits, row in
                // the bits above. For example 0x0305 gives column 5, row 3.
                int col = cellMarks[pathIndex] & 0xff;
                int y = cellMarks[pathIndex] >> 8;
                // Each step aims for the middle of its cell, which is half of cellSize. On the row
                // or column of the start or end point, this is clamped by the stored bounds, and
                // nightFlag and directionFlag decide which way the clamp works.
                int grid = cellSize / 2;
                int tx = cellSize / 2;
                if (nightFlag == -1) {
                    if (y == animTick / cellSize && grid > rightLimit) {
                        grid = rightLimit;
                    } else if (y == cameraBounds.y / GameScreen.scale / cellSize && grid < lastAction) {
                        grid = lastAction;
                    }
                } else if (grid > lastAction && y == cameraBounds.y / GameScreen.scale / cellSize) {
                    grid = lastAction;
                } else if (y == GameMidlet.player.height / cellSize && grid < rightLimit) {
                    grid = rightLimit;
                }

                if (directionFlag == 1) {
                    if (col == menuSelection / cellSize && tx > effectType) {
                        tx = effectType;
                    } else if (col == cameraBounds.x / GameScreen.scale / cellSize && tx < rightBound) {
                        tx = rightBound;
                    }
                } else if (col == menuSelection / cellSize && tx < effectType) {
                    tx = effectType;
                } else if (col == cameraBounds.x / GameScreen.scale / cellSize && tx > rightBound) {
                    tx = rightBound;
                }

                // With cellSize 24, column 5, row 3 and no clamping, the target is destX = 12 +
                // 120 = 132 and destY = 12 + 72 = 84.
                int destX = tx + col * cellSize;
                int destY = grid + cellSize * y;
                // The final mark does not aim for a cell centre. It goes to the exact point kept
                // in cameraBounds, divided by GameScreen.scale.
                if (pathIndex == 0) {
                    GameMidlet.player.finalStep = true;
                    destX = cameraBounds.x / GameScreen.scale;
                    destY = cameraBounds.y / GameScreen.scale;
                    pathIndex = 0;
                }

                // When the target cell is blocked or occupied, the walk is cut short. Setting
                // pathIndex to 0 makes the next arrival check drop below zero and stop the walk.
                if (!GameMidlet.player.isBlocked(destX - GameMidlet.player.width, destY - GameMidlet.player.height) && !GameMidlet.player.isOccupied(destX - GameMidlet.player.width, destY - GameMidlet.player.height)) {
                    int tileId = tileAt(destX, destY);
                    boolean f;
                    // For negative tile ids from -125 to -1 and for the listed ids, moveTo is not
                    // called. The player then still stands on its destination, so the next frame
                    // pops the following path mark and this step is skipped.
                    if (tileId >= -125 && tileId < 0) {
                        f = true;
                    } else {
                        f = tileId == 55 || tileId == 93 || tileId == 78 || tileId == 89 || tileId == 27 || tileId == 28 || tileId == 29 || tileId == 84 || tileId == 85 || tileId == 86 || tileId == 83 || tileId == 87 || tileId == 54 || tileId == 71 || tileId == 52 || tileId == 94 || tileId == 95 || tileId == 96 || tileId == 97 || tileId == 98 || tileId == 100 || tileId == 103 || tileId == 101 || tileId == 104 || tileId == 23 || tileId == 107;
                    }

                    if (!f) {
                        GameMidlet.player.moveType = 1;
                        GameMidlet.player.moveTo(destX, destY);
                    }
                } else {
                    pathIndex = 0;
                    GameMidlet.player.finalStep = false;
                }
            }

        }
        // Actors are updated before sorting, so the sort sees their new heights. Drops are sorted
        // first and then updated.
        if (CanvasAvatar.scaleFactor == 1 || CanvasAvatar.currentState != CircleMenuScreen.getInstance()) {
            if (actors.size() > 0) {
                for (int i = 0; i < actors.size(); ++i) {
                    ((GameObject) actors.elementAt(i)).update();
                }
                sortByDepth(actors);
            }
        }

        if (drops.size() > 0) {
            sortByDepth(drops);
            for (int i = 0; i < drops.size(); ++i) {
                ((GameObject) drops.elementAt(i)).update();
            }
        }

        if (actors2.size() > 0) {
            for (int i = 0; i < actors2.size(); ++i) {
                ((GameObject) actors2.elementAt(i)).update();
            }
        }

        if (bannerSprites != null && bannerImages != null && bgImage2 != null) {
            for (int i = 0; i < bannerSprites.length; ++i) {

                // Banner x is kept in hundredths of a pixel and code is the speed per frame in the
                // same unit. A code of 25 moves the banner a quarter pixel each frame.
                bannerSprites[i].x -= bannerSprites[i].code;

                // once a banner leaves on the left it comes back from the right with a new look and speed
                if (bannerSprites[i].x / 100 < -bannerImages[bannerSprites[i].z].getWidth()) {
                    int lift = bgLevel == 0 ? GameScreen.scale * -10
                            : bgLevel == 2 ? GameScreen.scale * 5
                            : bgLevel == 3 ? GameScreen.scale * 25 : 0;
                    bannerSprites[i].z = GameUtil.randomBelow(2);
                    bannerSprites[i].y = -(lift + (bgImage2.getHeight() / 2 + bannerImages[bannerSprites[i].z].getHeight()) + GameUtil.randomBelow(bgImage2.getHeight() / 2));
                    if (bannerSprites[i].z == 1) {
                        // Kind 1 banners get a base speed of 10 and kind 0 banners a base speed of
                        // 30, each plus a random part of up to 30.
                        bannerSprites[i].code = (short) (GameUtil.randomBelow(30) + 10);
                    } else {
                        bannerSprites[i].code = (short) (GameUtil.randomBelow(30) + 30);
                    }
                    // The banner respawns past the map's right edge by its own width plus a random
                    // amount up to one bgImage2 width. The value is stored times 100.
                    bannerSprites[i].x = (mapCols * cellSize + bannerImages[bannerSprites[i].z].getWidth() + GameUtil.randomBelow(bgImage2.getWidth())) * 100;
                }
            }
        }


        // Target checks run only on every fourth frame, when the frame counter mod 4 is 2, and
        // only while no dialog, menu or circle menu is open and a level is loaded.
        if (CanvasAvatar.frameCounter % 4 == 2 && !FarmScreen.showingDialog && !FarmScreen.showingMenu && levelId != -1 && !busy && CanvasAvatar.currentState != CircleMenuScreen.instance && CanvasAvatar.overlayMenu == null) {
            if (target == null) {
                for (int i = 0; i < actors.size(); ++i) {
                    if (selectNearbyActor(i)) {
                        break;
                    }
                }
            } else if (GameUtil.abs(target.width - GameMidlet.player.width) / cellSize >= sightRange || GameUtil.abs(target.height - GameMidlet.player.height) / cellSize >= sightRange) {
                target = null;
                GameState.targetInfo = null;
            }
        }

        if (BounceEffect.active) {
            bounceEffect.update();
        }

        if (itemList != null) {
            for (int i = 0; i < itemList.size(); ++i) {
                FrameInfo info = (FrameInfo) itemList.elementAt(i);
                if (ItemRegistry.getTemplate(info.srcX) != null) {
                    // A priority 0 emitter follows its owner actor's position. If the owner is
                    // gone, the emitter is removed.
                    if (info.priority == 0) {
                        Avatar owner = findActor(info.flags);
                        if (owner == null) {
                            itemList.removeElement(info);
                            continue;
                        }

                        info.offsetX = (short) owner.width;
                        info.offsetY = (short) owner.height;
                    }

                    // info.id counts frames for this emitter. A Trigger is emitted when id reaches
                    // info.width, then id is set to 0 and raised to 1 below, so with width 5 it
                    // fires every 5 frames.
                    if (info.id == info.width) {
                        info.id = 0;
                        Trigger t = new Trigger();
                        t.typeIndex = info.srcX;
                        t.targetId5 = info.flags;
                        t.kind = info.priority;

                        switch (info.group) {
                            case 0:
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                break;
                            case 1: {
                                // random direction within the spawn radius
                                int radius = GameUtil.randomBelow(info.height);
                                int angle = GameUtil.randomBelow(360);
                                int dx = GameUtil.cos(GameUtil.normalizeAngle(angle)) * radius >> 10;
                                int dy = -(radius * GameUtil.sin(GameUtil.normalizeAngle(angle))) >> 10;
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                t.offsetY = (short) dx;
                                t.offsetX = (short) dy;
                                break;
                            }
                            case 2:
                                t.width = info.offsetX;
                                t.height = info.offsetY;
                                if (info.priority == 0) {
                                    // Case 2 steps through the xs/ys offset table, one entry per
                                    // emission. Attached emitters (priority 0) store the entry as
                                    // an offset, while the others add it to the spawn position.
                                    t.offsetY = info.xs[info.originY];
                                    t.offsetX = info.ys[info.originY];
                                } else {
                                    t.width += info.xs[info.originY];
                                    t.height += info.ys[info.originY];
                                }
                                break;
                            default:
                                break;
                        }

                        info.originX += 1;
                        info.originY += 1;
                        // originY wraps to 0 at the end of xs, so the offset table repeats.
                        if (info.xs != null && info.originY >= info.xs.length) {
                            info.originY = 0;
                        }

                        // info.originX counts emissions and the emitter is dropped once it reaches
                        // srcY. A srcY of -1 lets it emit forever.
                        if (info.srcY != -1 && info.originX >= info.srcY) {
                            itemList.removeElement(info);
                        }

                        // The priority picks the list. Lists 0 and 1 are re-sorted after adding,
                        // because paintActors merges them by height. Effects in list 2 are painted
                        // in paintBackground.
                        switch (info.priority) {
                            case 0:
                                actors.addElement(t);
                                actors = sortByDepth(actors);
                                break;
                            case 1:
                                actors2.addElement(t);
                                actors2 = sortByDepth(actors2);
                                break;
                            case 2:
                                if (effects == null) {
                                    effects = new Vector();
                                }

                                effects.addElement(t);
                                break;
                            case 3:
                                if (effectList == null) {
                                    effectList = new Vector();
                                }

                                effectList.addElement(t);
                                break;
                            default:
                                break;
                        }
                    }

                    ++info.id;
                }
            }
        }

        if (effects != null) {
            for (int i = 0; i < effects.size(); ++i) {
                ((Trigger) effects.elementAt(i)).update();
            }
        }

        if (effectList != null) {
            for (int i = 0; i < effectList.size(); ++i) {
                ((Trigger) effectList.elementAt(i)).update();
            }
        }

        if (mapTiles != null && cursorX != -1 && pathIndex > 0) {
            ++cameraBounds.z;
            // cameraBounds.z cycles from 0 to 9 while a path with a cursor is being walked.
            if (cameraBounds.z >= 10) {
                cameraBounds.z = 0;
            }
        }

        // frameTimer cycles from 0 to 5.
        ++frameTimer;
        if (frameTimer >= 6) {
            frameTimer = 0;
        }

    }
}
