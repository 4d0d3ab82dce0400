/*
 * Overlay menu screen with one lazily created instance. It draws on top of whichever screen was
 * current when it was entered and lays its items out in one of two modes chosen by inRing.
 * layoutItems, used by showMenu and command 16, places items on a growing circle around the
 * selected target or the player. enterPathMode places them on a ring whose items start at given
 * path points and glide onto orbit slots. render draws the covered screen and then the items;
 * update turns presses into selection, highlight and confirmation; release advances the
 * animations, the delayed confirm and the scroll spring; resetState closes the menu and hands
 * control back to the covered screen.
 */
package rendaza;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class CircleMenuScreen extends BaseScreen {

    /**
     * When true, no item is highlighted and a release on the selected item does not confirm. It is
     * set on entry, by a drag beyond 10*scale and after confirming; a steady hold of 4 to 7 update
     * calls or a quick tap clears it.
     */
    private boolean needsRedraw;
    private short[] xs;
    private short[] ys;
    public static FrameImage cursorImage;
    /**
     * In ring mode, a press inside the 40*scale square centred on this actor's (width, height)
     * point ends the menu and starts navigation instead of choosing an item. resetState clears it.
     */
    public static NameLabelActor target;
    private Vector items;
    private int itemSpacing;
    private int totalWidth;
    private int originX;
    private int originY;
    private long touchStartTime;
    private int scrollVel;
    private int scrollSpeed;
    private int scrollDelta;
    private int scrollPos;
    private int scrollTarget;
    private Position3D[] points;
    private int maxScroll;
    private int viewWidth;
    /**
     * One Position3D per ring item. x and y are the drawn position, which release moves onto the
     * orbit; z is the id of an actor that resetState unblocks.
     */
    private Vector pathPoints;
    /**
     * Counts release calls after a quick tap; reaching zero confirms, so the confirm lands five
     * calls later.
     */
    private int delayTicks;
    /**
     * Advanced once per update; touchStartTime is taken from it, so press lengths are measured in
     * update calls.
     */
    private long frameCounter;
    private boolean inRing = false;
    /**
     * Ring radius used for hit tests and for items without a path point. It starts at 5 and grows
     * by 10*scale per release until it is at least orbitRadius.
     */
    private int radius;
    private int angleStep = 0;
    /**
     * Final ring radius that path points settle on; it also sets the screen margin in
     * enterPathMode.
     */
    private int orbitRadius = GameScreen.scale * 50;
    public Position3D focusTarget;
    public boolean active4 = false;
    private int centerX;
    private int centerY;
    /**
     * currentRadius grows from 20*scale toward maxRadius (60*scale), and radiusSpeed rises by half
     * of itself on each release. At scale 1 the radius runs 23, 27.5, 34.25, 44.4, 59.6, 82.3 and
     * then stops, so it ends beyond maxRadius.
     */
    private float currentRadius;
    private int maxRadius;
    /**
     * Degrees between arc items. Item i sits at itemAngle*i + 22, so the eight entries of showMenu
     * fill the circle at 22, 67, ... 337 degrees.
     */
    private int itemAngle = 45;
    private float radiusSpeed = 5f;
    public static CircleMenuScreen instance;
    private BaseScreen previousScreen;
    /**
     * Activated by confirmSelection; onPause swaps in a fresh one.
     */
    private MenuItem placeholderItem = new MenuItem(Strings.select, 1);
    /**
     * Index of the item pressed last; a new layout keeps it unless it no longer fits the new list.
     */
    private int selectedIndex;
    static FrameImage loadingImage;

    /**
     * The second argument goes to MenuItem's constructor with the label; the third picks the icon
     * tile that TileFrameSprite draws.
     */
    private static MenuItem createItem(String group, int color, int type) {
        return new TileFrameSprite(group, color, type);
    }

    /**
     * The first call builds the instance, which also loads the loading image shared with
     * AnimatedItemSprite.
     */
    public static CircleMenuScreen getInstance() {
        return instance == null ? (instance = new CircleMenuScreen()) : instance;
    }


    public CircleMenuScreen() {
        if (CanvasAvatar.scaleFactor > 0) {
            int factor = CanvasAvatar.scaleFactor;
        }

        // The loading sheet is cut into square frames of 24*scale pixels.
        int size = GameScreen.scale * 24;
        loadingImage = new FrameImage(GameUtil.loadAssetBitmap(Strings.getBasePath() + "/temp/loading.png"), size, size);
    }

    /**
     * Needs onEnter to have run so previousScreen is set. Ring mode unblocks the actor behind each
     * path point's z id and drops the points; arc mode deselects the selected actor that
     * layoutItems marked.
     */
    private void resetState() {
        previousScreen.onEnter();
        if (inRing) {
            for (int i = 0; i < pathPoints.size(); i++) {
                Position3D stored = (Position3D) pathPoints.elementAt(i);
                Actor2 actor = GameMap.findActor(stored.z);
                if (actor != null) {
                    actor.blocked = false;
                }
            }
            pathPoints = null;
        } else {
            if (GameState.selectedActor != null) {
                GameState.selectedActor.selected = false;
            }
        }
        inRing = false;
        target = null;
        second = null;
    }

    /**
     * Runs the placeholder entry and sets needsRedraw so the highlight drops.
     */
    private void confirmSelection() {
        placeholderItem.activate();
        needsRedraw = true;
    }


    @Override
    public void onPointerDown(int x, int y) {
        // x is a command code and y is ignored; codes with no case do nothing. The numbers
        // showMenu passes to createItem (9, 12, 7, 8, 10, 13, 17, 16) are among these codes.
        switch (x) {
            case 3:
                showMenu();
                break;
            case 6:
                active4 = false;
                PacketWriter.getInstance().sendIntC(GameMidlet.player.targetId2);
                break;
            case 7:
                GameState.getInstance();
                GameState.select(GameState.selectedActor);
                break;
            case 8:
                MessageSender.getInstance().sendInt(GameState.selectedActor.targetId2);
                CanvasAvatar.showExitPrompt();
                break;
            case 9:
                GameState.getInstance();
                GameState.openBag();
                break;
            case 10:
                GameState.getInstance();
                GameState.openQuests();
                break;
            case 11:
                GameState.getInstance();
                GameState.openMap();
                break;
            case 12:
                if (GameState.selectedActor != null)
                    MessageScreen.getInstance().onMessage(GameState.selectedActor);
                break;
            case 13:
                GameState.getInstance();
                GameState.openHelp();
                break;
            case 15:
                GameState.getInstance();
                GameState.openShop(GameMidlet.shopItems);
                break;
            case 16:
                // Builds a sub-menu from the otherItems entries at level 1; running an entry sends
                // its item code. With no such entries the arc is laid out empty.
                Vector itemList = new Vector();
                if (GameMidlet.otherItems.size() > 0) {
                    for (int i = 0; i < GameMidlet.otherItems.size(); i++) {
                        ItemRef tribe = (ItemRef) GameMidlet.otherItems.elementAt(i);
                        if (tribe.level == 1) {
                            itemList.addElement(new AnimatedItemSprite(tribe.name, new ItemUseAction3(tribe), tribe));
                        }
                    }
                }
                layoutItems(itemList);
                break;
            case 17:
                GameState.forceNextLevel = true;
                GameState.getInstance();
                GameState.openMap();
                break;
        }
    }


    /**
     * Switches to arc mode for the given items and restarts the grow animation. Spacing starts at
     * 40*scale + (scale-1)*30, plus 20 on screens wider than 300 at scaleFactor 1, then adds
     * 2*scale and widens to the longest label plus 10. At scale 2 that gives 114.
     */
    public void layoutItems(Vector items) {
        this.items = items;
        totalWidth = GameScreen.scale * 40 + (GameScreen.scale - 1) * 30;
        if (CanvasAvatar.scaleFactor == 1)
            if (CanvasAvatar.screenWidth > 300)
                totalWidth += 20;
        itemSpacing = totalWidth + (GameScreen.scale * 2);
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            int width = TextRenderer.nameFont.getWidth(item.label) + 10;
            if (width > itemSpacing) {
                itemSpacing = width;
            }
        }
        originX = 0;
        // Centres the row when it fits, otherwise starts 5 pixels in. For example, 3 items of 62
        // on a 240-wide screen give originX (240-186)/2 = 27.
        if (items.size() * itemSpacing < CanvasAvatar.screenWidth) {
            originX = (CanvasAvatar.screenWidth - (items.size() * itemSpacing)) / 2;
        } else {
            originX = 5;
        }
        points = new Position3D[items.size()];
        xs = new short[items.size()];
        ys = new short[items.size()];
        // Keeps selectedIndex valid for the new, possibly shorter, list.
        if (selectedIndex >= items.size())
            selectedIndex = 0;
        inRing = false;
        if (GameState.selectedActor != null)
            GameState.selectedActor.selected = true;
        originY = CanvasAvatar.viewHeight - GameScreen.scale * 30 - (itemSpacing / 2);
        // Centres on the map target only when a focus target is also set, otherwise on the player,
        // both converted to screen coordinates by subtracting the camera scroll.
        if (focusTarget != null && GameMap.target != null) {
            centerX = (int) ((GameMap.target.width) * GameScreen.scale - MapCamera.getInstance().scrollX);
            centerY = (int) ((GameMap.target.height) * GameScreen.scale - MapCamera.getInstance().scrollY);
        } else {
            centerX = (int) (GameMidlet.player.width * GameScreen.scale - MapCamera.getInstance().scrollX);
            centerY = (int) (GameMidlet.player.height * GameScreen.scale - MapCamera.getInstance().scrollY);
        }
        maxRadius = GameScreen.scale * 60;
        // Clamps so the full 60*scale circle plus a 25*scale margin stays on screen at the bottom,
        // left and right; at scale 1, centerX stays in [85, screenWidth-85].
        if (centerY > CanvasAvatar.viewHeight - maxRadius - GameScreen.scale * 25)
            centerY = CanvasAvatar.viewHeight - maxRadius - GameScreen.scale * 25;

        if (centerX < maxRadius + GameScreen.scale * 25)
            centerX = maxRadius + GameScreen.scale * 25;
        else if (centerX > CanvasAvatar.screenWidth - maxRadius - GameScreen.scale * 25)
            centerX = CanvasAvatar.screenWidth - maxRadius - GameScreen.scale * 25;
        // Each layout restarts the circle small and slow so it springs open again.
        currentRadius = GameScreen.scale * 20;
        radiusSpeed = 2;

        onEnter();
        if (CanvasAvatar.scaleFactor == 0)
            second = placeholderItem;
        // Scroll range: the view is the screen minus both margins. For example, 8 items of 40 at
        // originX 5 on 240 pixels give viewWidth 230 and maxScroll 90.
        viewWidth = CanvasAvatar.screenWidth - (originX << 1);
        maxScroll = (items.size() * itemSpacing) - viewWidth;

        int rx = GameScreen.scale * 25;
        int ry = CanvasAvatar.viewHeight - GameScreen.scale * 25;
        int i = 0;
        // Every slot starts at the bottom-left point (25*scale, viewHeight - 25*scale).
        while (i < xs.length) {
            xs[i] = (short) (GameScreen.scale * 25);
            ys[i] = (short) (CanvasAvatar.viewHeight - GameScreen.scale * 25);
            points[i] = new Position3D(rx, ry);
            i++;
        }

    }

    /**
     * Switches to ring mode around the camera bounds point. items must not be empty, because
     * angleStep divides 360 by its size (4 items give 90 degrees) and zero would throw
     * ArithmeticException. Items past the end of pathPoints are drawn on the ring itself.
     */
    public void enterPathMode(Vector items, Vector pathPoints) {
        this.pathPoints = pathPoints;
        this.items = items;
        inRing = true;
        angleStep = 360 / items.size();
        radius = 5;
        originX = (int) (GameMap.cameraBounds.x - MapCamera.getInstance().scrollX);
        originY = (int) (GameMap.cameraBounds.y - MapCamera.getInstance().scrollY);
        // Clamps so the orbit plus half a 35*scale cell fits on screen; at scale 1 the margin is
        // 50 + 17 = 67.
        if (originX < orbitRadius + (GameScreen.scale * 35 / 2))
            originX = orbitRadius + (GameScreen.scale * 35 / 2);
        else if (originX > CanvasAvatar.screenWidth - orbitRadius - (GameScreen.scale * 35 / 2))
            originX = CanvasAvatar.screenWidth - orbitRadius - (GameScreen.scale * 35 / 2);
        if (originY < orbitRadius + (GameScreen.scale * 35 / 2))
            originY = orbitRadius + (GameScreen.scale * 35 / 2);
        if (originY > CanvasAvatar.viewHeight - orbitRadius - (GameScreen.scale * 35 / 2))
            originY = CanvasAvatar.viewHeight - orbitRadius - (GameScreen.scale * 35 / 2);

        onEnter();
    }


    @Override
    public void render(Painter2 g) {
        // The covered screen is drawn first so the menu sits on top of it.
        previousScreen.draw(g);
        CanvasAvatar.applyCameraOffset(g);
        CanvasAvatar.screenRenderer.render(g);
        MenuItem item;
        int x;
        int y;
        int totalItems;
        int i;

        if (inRing) {
            for (i = 0; i < items.size(); i++) {
                item = (MenuItem) items.elementAt(i);
                // Items with a path point are drawn where release has moved that point; the rest
                // use the ring formula.
                if (i < pathPoints.size()) {
                    Position3D posData = (Position3D) pathPoints.elementAt(i);
                    x = posData.x;
                    y = posData.y;
                } else {
                    // The cos and sin products are shifted right by 10, dividing by 1024. y is
                    // negated because screen y grows downward, so positive angles go up.
                    x = originX + ((radius * GameUtil.cos(GameUtil.normalizeAngle(angleStep * i))) >> 10);
                    y = originY + (-(radius * GameUtil.sin(GameUtil.normalizeAngle(angleStep * i))) >> 10);
                }

                item.paint(g, x, y);
                // The label sits 25*scale plus one line height above the item.
                TextRenderer.labelFont.drawString(g, item.label, x, y - (GameScreen.scale * 25) - TextRenderer.defaultFont.lineHeight(), 2);
            }
        } else {


            // Over the map screen no actor is drawn. Otherwise the selected actor is drawn when
            // focusTarget is set and the player when it is not, with the name above.
            if (previousScreen != MapScreen.instance) {
                if (GameState.selectedActor != null && focusTarget != null) {
                    GameState.selectedActor.paintExtra(g, centerX, centerY + (GameScreen.scale * 35 / 2 + 5), false);
                    TextRenderer.nameFont.drawString(g, GameState.selectedActor.nameText, centerX, centerY - GameScreen.scale * 35 / 2 - slotH, 2);
                }
                if (focusTarget == null) {
                    GameMidlet.player.paintExtra(g, centerX, centerY + (GameScreen.scale * 35 / 2), false);
                    TextRenderer.nameFont.drawString(g, GameMidlet.player.nameText, centerX, centerY - GameScreen.scale * 35 / 2 - slotH, 2);
                }
            }
            CanvasAvatar.applyCameraOffset(g);
            for (totalItems = 0; totalItems < items.size(); totalItems++) {
                // x and y here are offsets from the centre, added when drawing.
                x = ((int) (currentRadius * GameUtil.cos(GameUtil.normalizeAngle(itemAngle * totalItems + ((itemAngle / 2))))) >> 10);
                y = (-(int) (currentRadius * GameUtil.sin(GameUtil.normalizeAngle(itemAngle * totalItems + ((itemAngle / 2))))) >> 10);
                item = (MenuItem) items.elementAt(totalItems);
                // Frame 1 marks the selected item only while needsRedraw is false, that is, after
                // a steady hold or a quick tap.
                if (!needsRedraw && totalItems == selectedIndex)
                    ScrollableMenu.instanceAlt.drawFrameAt(1, centerX + x, centerY + y, 0, 3);
                else
                    ScrollableMenu.instanceAlt.drawFrameAt(0, centerX + x, centerY + y, 0, 3);
                TextRenderer.labelFont.drawString(g, item.label, x + centerX, centerY + y - (GameScreen.scale * 20) - slotH / 2, 2);
                g.setColor(0x000000);
                item.paint(g, centerX + x, centerY + y);
            }


        }
        super.render(g);
    }


    @Override
    public void update() {
        int hit;
        MenuItem item;
        int index;
        int y1;

        frameCounter++;
        if (inRing) {
            // Ring mode reacts only to the start of a press.
            if (CanvasAvatar.pressStarted) {
                // A press inside the target's 40*scale square skips the item test and goes to the
                // else branch.
                if (target == null || !CanvasAvatar.isTouchInRectIfActive(target.width - (GameScreen.scale * 20),
                        target.height - (GameScreen.scale * 20), GameScreen.scale * 40, GameScreen.scale * 40)) {
                    hit = 0;
                    for (index = 0; index < items.size(); index++) {
                        item = (MenuItem) items.elementAt(index);
                        // Hit boxes use the current radius, not the path point positions drawn by
                        // render. Each box is 40*scale wide and 50*scale tall and reaches 30*scale
                        // above the item.
                        y1 = (-(radius * GameUtil.sin(GameUtil.normalizeAngle(angleStep * index))) >> 10);
                        if (CanvasAvatar.isTouchInRect((((radius * GameUtil.cos(GameUtil.normalizeAngle(angleStep * index))) >> 10) + originX) - GameScreen.scale * 20,
                                (y1 + originY) - GameScreen.scale * 30,
                                GameScreen.scale * 40, GameScreen.scale * 50)) {
                            CanvasAvatar.tapReleased = false;
                            // resetState runs before the action, so the covered screen is back
                            // when the action runs.
                            resetState();
                            hit = 1;
                            item.action.performAction();
                            break;
                        }
                    }
                    // A press on empty space just closes the menu.
                    if (hit == 0)
                        resetState();
                } else {
                    resetState();
                    GameMidlet.player.mode = -5;
                    GameMap.busy = false;
                    CanvasAvatar.viewport.navigateToTarget();
                }
                CanvasAvatar.tapReleased = false;
            }
        } else {


            // In arc mode, a press start is tested against a 30*scale square centred on each item.
            // The first hit becomes the selected item and starts the timer; a miss closes the menu
            // and returns before super.update.
            if (CanvasAvatar.pressStarted) {
                hit = 0;
                for (index = 0; index < items.size(); index++) {
                    // y1 holds the item's screen x and y1_ its screen y.
                    y1 = ((int) (currentRadius * GameUtil.cos(GameUtil.normalizeAngle(itemAngle * index + ((itemAngle / 2))))) >> 10) + this.centerX;
                    int y1_ = (-(int) (currentRadius * GameUtil.sin(GameUtil.normalizeAngle(itemAngle * index + ((itemAngle / 2))))) >> 10) + this.centerY;
                    if (CanvasAvatar.isTouchInRectIfActive(y1 - (GameScreen.scale * 15), y1_ - (GameScreen.scale * 15), GameScreen.scale * 30, GameScreen.scale * 30)) {
                        // Sets this screen's own pressed flag, while the canvas flag is cleared so
                        // the press is consumed once.
                        pressed = true;
                        hit = 1;
                        CanvasAvatar.pressStarted = false;
                        selectedIndex = index;
                        touchStartTime = frameCounter;
                        break;
                    }
                }
                if (hit == 0) {
                    CanvasAvatar.pressStarted = false;
                    resetState();
                    return;
                }
            }
            if (pressed) {
                long tapDuration = frameCounter - touchStartTime;
                int dragXTotal = CanvasAvatar.getDragDeltaX();
                int dragYTotal = CanvasAvatar.getDragDeltaY();
                if (CanvasAvatar.touchDown) {
                    // Movement under 10*scale counts as a hold, and holding 4 to 7 calls shows the
                    // highlight. Any larger drag sets needsRedraw, which cancels both the
                    // highlight and the confirm.
                    if (GameUtil.abs(dragXTotal) < GameScreen.scale * 10 && GameUtil.abs(dragYTotal) <= GameScreen.scale * 10) {
                        if (tapDuration > 3 && tapDuration < 8) {
                            needsRedraw = false;
                        }
                    } else {
                        needsRedraw = true;
                    }
                }
                // Only a release over the same item counts. A press of 4 calls or less highlights
                // and schedules a confirm five release calls later; a longer press confirms at
                // once if still highlighted.
                if (CanvasAvatar.tapReleased) {
                    for (int x = 0; x < items.size(); x++) {
                        int a = ((int) (currentRadius * GameUtil.cos(GameUtil.normalizeAngle(itemAngle * x + ((itemAngle / 2))))) >> 10);
                        int y2 = (-(int) (currentRadius * GameUtil.sin(GameUtil.normalizeAngle(itemAngle * x + ((itemAngle / 2))))) >> 10);

                        if (CanvasAvatar.isTouchInRectIfActive(a + this.centerX - (GameScreen.scale * 15), y2 + this.centerY - (GameScreen.scale * 15), GameScreen.scale * 30, GameScreen.scale * 30)) {
                            if (x == selectedIndex) {
                                if (tapDuration <= 4) {
                                    needsRedraw = false;
                                    delayTicks = 5;
                                } else if (!needsRedraw) {
                                    confirmSelection();
                                }
                                break;
                            }
                        }
                    }
                    // tapReleased is cleared whether or not an item was hit, so each release is
                    // handled once.
                    CanvasAvatar.tapReleased = false;
                }
            }
        }
        super.update();
    }

    /**
     * Action 0 closes the menu. Action 1 closes it and then runs the selected item's action, or,
     * when it has none, feeds its type and param back through onPointerDown as a command;
     * selectedIndex must be valid for items.
     */
    @Override
    public void onPointerDrag(int action, int i1) {
        switch (action) {
            case 0:
                resetState();
                break;
            case 1:
                resetState();
                MenuItem item = (MenuItem) items.elementAt(selectedIndex);
                if (item.action != null) {
                    item.action.performAction();
                } else {
                    onPointerDown(item.type, item.param);
                }
                break;
        }
    }


    /**
     * Runs only when this menu is not the current screen. It fills a two-tab item grid from the
     * player and from otherItems with the player's id, and sets each tab's icon and a child entry
     * that opens the reset dialog. It enters the grid only if the grid is not already current.
     */
    public void openTabs() {
        if (CanvasAvatar.currentState != instance) {
            ItemGridScreen.getInstance().focused = true;
            String[] labels = {Strings.wearing, Strings.container};
            Vector[] stuff = new Vector[2];

            stuff[0] = GameState.getInstance().buildList(GameMidlet.player, true);
            stuff[1] = GameState.getInstance().buildList(GameMidlet.otherItems, GameMidlet.player.targetId2, 1, Strings.empty, true);
            ItemGridScreen.getInstance().init(labels, stuff, null, null);
            ItemGridScreen.getInstance().setSlotItem(GameState.getInstance().createTabItem(GameMidlet.player.items, 0, 0), 0);
            ItemGridScreen.getInstance().setSlotItem(GameState.getInstance().createTabItem(GameMidlet.otherItems, 1, 0), 1);
            ItemGridScreen.getInstance().openChild(new MenuItem(Strings.labelBackToGame, new OpenResetDialogAction(this)));
            if (CanvasAvatar.currentState != ItemGridScreen.getInstance()) {

                ItemGridScreen.getInstance().onEnter();
                ItemGridScreen.getInstance().expand();
                ItemGridScreen.listReady = true;
                ItemGridScreen.getInstance().refreshLayout();
            }
        }
    }

    /**
     * Does nothing without a selected actor. When the map target is in state 0 with targetId2
     * -100, a dialog confirming StartOverConfirmAction replaces the menu.
     */
    public void showMenu() {
        if (GameState.selectedActor == null)
            return;

        if (GameMap.target != null && GameMap.target.state == 0 && ((Actor2) GameMap.target).targetId2 == -100) {
            CanvasAvatar.showDialog("B\u1ea1n c\u00f3 mu\u1ed1n b\u1ea5t \u0111\u1ea7u l\u1ec3 c\u01b0\u1edbi kh\u00f4ng ?", new StartOverConfirmAction());
        } else {
            inRing = false;
            // Eight fixed entries; with itemAngle 45 they fill the whole circle.
            Vector list = new Vector();
            list.addElement(createItem(Strings.labelOpenBag, 9, 13));
            list.addElement(createItem(Strings.privateMessage, 12, 2));
            list.addElement(createItem(Strings.viewInfo, 7, 11));
            list.addElement(createItem(Strings.addFriend, 8, 12));
            list.addElement(createItem(Strings.labelOpenShop, 10, 21));
            list.addElement(createItem(Strings.labelOpenSettings, 13, 22));
            list.addElement(createItem(Strings.labelOpenExit, 17, 19));
            list.addElement(createItem("Khác...", 16, 6));
            layoutItems(list);
        }
    }

    @Override
    public void onEnter() {
        // Records the covered screen only when coming from another screen, so re-entering never
        // makes previousScreen this screen.
        if (CanvasAvatar.currentState != this) {
            previousScreen = CanvasAvatar.currentState;
        }
        super.onEnter();
        // The menu starts with no highlighted item.
        needsRedraw = true;
    }

    public void onPause() {
        placeholderItem = new MenuItem(Strings.select, 1);
    }

    @Override
    public void release() {
        try {
            // The covered screen keeps running underneath.
            previousScreen.release();
            // Quick-tap confirm: the count of 5 set by update fires on the fifth call from here.
            if (delayTicks > 0) {
                delayTicks--;
                if (delayTicks == 0) {
                    confirmSelection();
                }
            }
            MenuItem item;
            Position3D posData;
            int i;
            if (inRing) {
                for (i = 0; i < pathPoints.size(); i++) {
                    posData = (Position3D) pathPoints.elementAt(i);
                    int x = ((orbitRadius * GameUtil.cos(GameUtil.normalizeAngle(angleStep * i))) >> 10);
                    int y = (-(orbitRadius * GameUtil.sin(GameUtil.normalizeAngle(angleStep * i))) >> 10);
                    x += originX;
                    y += originY;
                    // Each point steps 10*scale toward its orbit slot and snaps onto it once
                    // within 10*scale. At scale 1, a point 35 away moves to 25, 15, 5 and then
                    // snaps, taking four calls.
                    if (GameUtil.distance(posData.x, posData.y, x, y) > GameScreen.scale * 10) {
                        // The y difference is negated to match the upward-positive angles used
                        // with sin.
                        int angle = GameUtil.getAngle(x - posData.x, -(y - posData.y));
                        int stepX = (GameScreen.scale * 10) * GameUtil.cos(GameUtil.normalizeAngle(angle)) >> 10;
                        int stepY = -((GameScreen.scale * 10) * GameUtil.sin(GameUtil.normalizeAngle(angle))) >> 10;
                        posData.x = stepX + posData.x;
                        posData.y = stepY + posData.y;
                    } else {
                        posData.x = x;
                        posData.y = y;
                    }
                }
                // At scale 1 the radius goes 5, 15, ... 55 and stops above orbitRadius 50.
                if (radius < orbitRadius) {
                    radius += GameScreen.scale * 10;
                }
            } else {
                if (currentRadius < maxRadius) {
                    radiusSpeed += radiusSpeed / 2;
                    currentRadius += radiusSpeed;
                }
                // onClick is called on every item each time, which drives per-item animation such
                // as AnimatedItemSprite's frame counter.
                for (i = 0; i < items.size(); i++) {
                    item = (MenuItem) items.elementAt(i);
                    item.onClick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Momentum: beyond either end, speed loses a quarter and the position moves by speed/20.
        // Overscroll is capped at half the view width, which stops the fling.
        if (scrollSpeed != 0) {
            if (scrollPos < 0 || scrollPos > maxScroll) {
                scrollSpeed -= scrollSpeed / 4;
                scrollPos += scrollSpeed / 20;
                if (GameUtil.abs(scrollSpeed / 10) <= 1)
                    scrollSpeed = 0;
            }
            if (scrollPos < 0) {
                if (scrollPos < -viewWidth / 2) {
                    scrollPos = -viewWidth / 2;
                    scrollTarget = 0;
                    scrollSpeed = 0;
                }
            } else if (scrollPos > maxScroll) {
                if (scrollPos > maxScroll + viewWidth / 2) {
                    scrollPos = maxScroll + viewWidth / 2;
                    scrollTarget = maxScroll;
                    scrollSpeed = 0;
                }
            } else {
                // Inside the range, the position moves by speed/10.
                scrollPos += scrollSpeed / 10;
            }
            scrollTarget = scrollPos;
            // Friction: speed loses a tenth each call and is zeroed once its magnitude is below
            // 10.
            scrollSpeed -= scrollSpeed / 10;
            if (scrollSpeed / 10 == 0)
                scrollSpeed = 0;
        } else {
            // Without momentum, an overscrolled position targets the nearest end.
            if (scrollPos < 0) {
                scrollTarget = 0;
            } else if (scrollPos > maxScroll) {
                scrollTarget = maxScroll;
            }
        }
        // Spring toward scrollTarget: four times the gap is added to scrollVel, a sixteenth of
        // that moves the position, and the low four bits carry over. A gap of 20 moves 5 per call,
        // a quarter of what remains.
        if (scrollPos != scrollTarget) {
            scrollDelta = (scrollTarget - scrollPos) << 2;
            scrollVel = scrollVel + scrollDelta;
            scrollPos = scrollPos + (scrollVel >> 4);
            scrollVel &= 0xf;
        }
    }
}
