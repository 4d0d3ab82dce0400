/*
 * Shows a scrollable list screen built from a server packet. loadFriendList parses either
 * announcement rows (ScrollText) or player rows (Actor2), applyList puts them in the shared static
 * items vector, and showList sizes the ShopPanel and scroller to the row count. render draws only
 * the rows in view, while update and release handle the corner close button, delete mode and
 * sideways scrolling of long subtitles. The friend list is also kept in the static friends vector
 * and its raw bytes in cache under listKey, so openFriendList can rebuild it without a new
 * request. One instance is shared through getInstance, and close returns to previousScreen.
 */
package rendaza;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class FriendListScreen extends BaseScreen {
    /**
     * Frames for the corner close button; render picks frame animFrame / 3, so animFrame 5 shows
     * frame 1 and 0 shows frame 0.
     */
    public static Bitmap[] frameImages;

    /**
     * Last friend list applied in mode 0; null makes openFriendList ask the server, and findById
     * needs it non-null.
     */
    public static Vector friends = null;
    /**
     * Screen the list was opened over; close and release call into it, so it must be set before
     * either runs.
     */
    public BaseScreen previousScreen;

    private String title;

    /**
     * Set when a press starts inside the delete column in delete mode; a later release in that
     * column opens the delete dialog only while this is set.
     */
    private boolean holdingDelete;
    /**
     * True from a press on the corner close button until the next tap release.
     */
    private boolean touchingDelete;

    /**
     * Set by openFriendList(true) and cleared by onEnter; while true, loadFriendList builds no
     * default menuDialog and FriendMenuAction leaves out the update entry.
     */
    public boolean loading = false;
    /**
     * When set, loadFriendList reuses menuDialog as the left softkey and FriendMenuAction
     * activates menuDialog instead of opening its pop-up; onEnter and loadFriendList clear it.
     */
    public boolean refreshPending = false;

    public MenuItem menuDialog;
    public int selectedIndex;

    /**
     * Set by setPaused and by onEnter; while true, no row is highlighted and no subtitle scrolls.
     */
    private boolean noScroll = false;
    /**
     * Sideways shift of the selected subtitle in pixels; drawing uses max(0, scrollOffset), so
     * rising from -20 by 2 per frame gives 10 frames of stillness before the text moves.
     */
    private int scrollOffset = -20;

    /**
     * Copy of openFriendList's flag; it makes the next loadFriendList reuse menuDialog as the left
     * softkey and is then cleared.
     */
    private boolean pendingSet = false;
    /**
     * While true, update treats taps on the right 70 px of the scroller as delete requests.
     */
    public boolean deleteMode;
    /**
     * 0 for the friend list, ANNOUNCEMENT for ScrollText rows, PLAYER_LIST for other Actor2 lists;
     * it picks the row layout in render and the steps in applyList.
     */
    private int mode = 0;

    /**
     * Close button animation step; 5 while pressed, 0 otherwise.
     */
    private static byte animFrame;

    public static final int ANNOUNCEMENT = 5;
    public static final int PLAYER_LIST = 6;

    /**
     * Handling of the next friend list in applyList: 1 enters GameState, 2 clears listActive and
     * sends a byte instead of showing the list, and 0 shows the screen; it is reset to 0 after
     * each one.
     */
    public static byte pendingAction = 0;

    public static Bitmap[] iconImages;
    public static boolean listActive = false;
    /**
     * Cache key that also marks the friend list; packets loaded under it carry two extra shorts
     * per player and end up in mode 0.
     */
    public static String listKey = "friendlist";
    /**
     * Raw packet bytes by key, which loadCached replays; reset removes only the friend list entry.
     */
    public static Hashtable cache = new Hashtable();

    /**
     * Height of one row in pixels, 120 at scale 2; row i starts at i * rowHeight4 inside the
     * scrolled area.
     */
    int rowHeight4 = 60 * GameScreen.scale;

    /**
     * Rows being drawn. It is shared and close sets it to null, so a new list must be applied
     * before the next render or update.
     */
    public static Vector items = new Vector();

    /**
     * Put in the third softkey slot on large screens by onEnter.
     */
    private MenuItem okButton = new MenuItem(Strings.close, 1);

    public static FriendListScreen instance;

    /**
     * Linear search of friends by targetId2; it returns the first match, or null when none
     * matches.
     */
    public static Actor2 findById(int actorId) {
        int count = friends.size();
        for (int i = 0; i < count; i++) {
            Actor2 actor = (Actor2) friends.elementAt(i);
            if (actor.targetId2 == actorId) {
                return actor;
            }
        }
        return null;
    }
    
    /**
     * Installs a parsed list. In mode 0 it also stores the list as friends and runs pendingAction;
     * then it replaces items, refreshes each Actor2 row, selects row 0 and resizes the view.
     * caller becomes previousScreen only while this screen is not current, so a reload while open
     * keeps the original return target.
     */
    private void applyList(Vector list, BaseScreen caller) {
        if (CanvasAvatar.currentState != getInstance()) {
            previousScreen = caller;
        }

        // Only mode 0 has extra work; the other modes fall through to the common steps.
        switch (mode) {
            case 0:
                listActive = true;
                FriendListScreen.friends = list;
                if (pendingAction == 1) {
                    GameState.getInstance();
                    GameState.enter(GameState.instance);
                } else if (pendingAction == 2) {
                    listActive = false;
                    CanvasAvatar.showExitPrompt();
                    GamePacketSender.getInstance().sendByteValue(1);
                } else if (CanvasAvatar.currentState != this) {
                    onEnter();
                }
                pendingAction = 0;
                break;
        }

        items = null;
        items = list;

        // Announcement rows are ScrollText, not Actor2, so they must skip the cast and per-row
        // refresh.
        if (mode != ANNOUNCEMENT) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                Actor2 item = (Actor2) items.elementAt(i);
                item.update();
                item.resetMotion();
            }
        }

        selectedIndex = 0;
        ItemDef.log("aaaaaaaaaaaaaaaaaaaaaaaa: " + GameMidlet.displayHeight);
        // A displayHeight of 0 falls back to the canvas view height.
        showList(GameMidlet.displayHeight != 0 ? GameMidlet.displayHeight : CanvasAvatar.viewHeight);
    }

    public static FriendListScreen getInstance() {
        if (instance == null) {
            instance = new FriendListScreen();
        }
        return instance;
    }

    /**
     * Forgets the friend list, so the next openFriendList requests it from the server again.
     */
    public static void reset() {
        cache.remove(listKey);
        friends = null;
    }

    /**
     * Selects a row; selecting the already selected row again opens its menu.
     */
    @Override
    public final void setState(int idx, boolean flag) {
        ItemDef.log("setSelected: " + idx + "   " + flag);
        if (flag && idx == selectedIndex && menuDialog != null) {
            menuDialog.activate();
        }
        // Any selection restarts the subtitle pause.
        scrollOffset = -20;
        // An index outside the rows is ignored and the old selection stays.
        if (idx >= 0 && idx < items.size()) {
            selectedIndex = idx;
        }
    }

    /**
     * Main render entry to draw the list screen.
     */
    @Override
    public final void render(Painter2 g) {
        // Small screens draw the map view, frame and panel behind the list and clip to the panel.
        // Large screens draw the title and push the rows down by 50 * scale.
        CanvasAvatar.applyCameraOffset(g);
        if (!CanvasAvatar.isLargeScreen) {
            CanvasAvatar.viewport.paint(g);
            CanvasAvatar.applyCameraOffset(g);
            CanvasAvatar.screenRenderer.render(g);
            ShopPanel.getInstance().paint(g);
            Painter2.clipRect(5 * GameScreen.scale, 0, CanvasAvatar.screenWidth - 10 * GameScreen.scale, CanvasAvatar.screenHeight);
            g.translate(0, CanvasAvatar.scroller.viewHeight);
        } else {
            CanvasAvatar.screenRenderer.start();
            TextRenderer.titleFont.drawString(g, title, CanvasAvatar.centerX, GameScreen.scale * 5 - ScrollState.viewX + GameScreen.scale * 22 - TextRenderer.getLineHeight() / 2, 2);
            CanvasAvatar.applyCameraOffset(g);
            g.translate(0, GameScreen.scale * 50);
        }

        // First row in view; for example viewX 250 with rows of 120 gives row 2. Large screens
        // start one row earlier.
        int startIndex = ScrollState.viewX / rowHeight4;
        if (CanvasAvatar.isLargeScreen) {
            startIndex--;
        }
        if (startIndex < 0) {
            startIndex = 0;
        }

        // Rows that fit in the screen height less 40, plus one partly shown. For example, 800 px
        // with 120 px rows gives 6, so starting at row 2 the loop stops before row 9. Large
        // screens draw two more, and the end is capped at the row count.
        int height = CanvasAvatar.screenHeight - 40;
        int visibleCount = height / rowHeight4;
        int endIndex = startIndex + visibleCount + 1;
        if (CanvasAvatar.isLargeScreen) {
            endIndex += 2;
        }
        if (endIndex > items.size()) {
            endIndex = items.size();
        }

        int idx = startIndex;
        int top = rowHeight4 * idx;
        if (mode == ANNOUNCEMENT) {
            for (; idx < endIndex; ++idx) {
                if (!CanvasAvatar.isLargeScreen) {
                    Painter2.clipRect(5 * GameScreen.scale, 2 * GameScreen.scale, CanvasAvatar.screenWidth - 10 * GameScreen.scale, CanvasAvatar.screenHeight);
                }

                // Each row is drawn shifted up by the scroll position, and the shift is undone at
                // the row's end so the next clip and row start from the same origin.
                g.translate(0, -ScrollState.viewX);
                int accum = 0;

                if (!noScroll && idx == selectedIndex) {
                    if (CanvasAvatar.isLargeScreen) {
                        CanvasAvatar.screenRenderer.renderRegion(g, 4 * GameScreen.scale, top + 2, CanvasAvatar.screenWidth - 8 * GameScreen.scale, rowHeight4 - 4);
                    } else {
                        g.setColor(-1);
                        g.fillRect(4 * GameScreen.scale, top + 2, CanvasAvatar.screenWidth - 8 * GameScreen.scale, rowHeight4 - 4);
                    }

                    // For announcements scrollOffset is advanced in release, not here.
                    accum = (scrollOffset < 0) ? 0 : scrollOffset;
                }

                ScrollText item = (ScrollText) items.elementAt(idx);
                // Text starts after the row icon: the icon frame width plus 4 px.
                int slotIndex = ItemRegistry.getFrame((short) item.position).width + 4;
                int slotPosition = item.position;
                int iconX = slotIndex / 2 + 30;
                int iconY = top + rowHeight4 / 2 - 12 * GameScreen.scale;
                int iconAnchor = 3;
                ItemRegistry.drawIcon(slotPosition, iconX, iconY + TextRenderer.getLineHeight() / 2, iconAnchor);
                if (CanvasAvatar.isLargeScreen) {
                    TextRenderer.bigNameFont.drawString(g, item.text, 30 + slotIndex, top + rowHeight4 / 2 - 12 * GameScreen.scale, 0);
                    TextRenderer.bigStatFont.drawString(g, item.hint, 30 - accum, top + rowHeight4 / 2 + 3 * GameScreen.scale, 0);
                } else {
                    TextRenderer.nameFont.drawString(g, item.text, 30 + slotIndex, top + rowHeight4 / 2 - 12 * GameScreen.scale, 0);
                    TextRenderer.statFont.drawString(g, item.hint, 30 - accum, top + rowHeight4 / 2 + 3 * GameScreen.scale, 0);
                }
                top += rowHeight4;
                g.translate(0, ScrollState.viewX);
            }
        } else if (mode == PLAYER_LIST || mode == 0) {
            // subtitle shift for a row that shows a badge, reset for each row
            int offX = 0;
            int currentTop = rowHeight4 * startIndex;
            for (; startIndex < endIndex; ++startIndex, currentTop += rowHeight4) {
                if (!CanvasAvatar.isLargeScreen) {
                    Painter2.clipRect(5 * GameScreen.scale, 2 * GameScreen.scale, CanvasAvatar.screenWidth - 10 * GameScreen.scale, CanvasAvatar.screenHeight);
                }

                g.translate(0, -ScrollState.viewX);
                Actor2 actor = (Actor2) items.elementAt(startIndex);
                int offset = 0;

                if (!noScroll && startIndex == selectedIndex) {
                    if (CanvasAvatar.isLargeScreen) {
                        CanvasAvatar.screenRenderer.renderRegion(g, 4 * GameScreen.scale, currentTop + 2, CanvasAvatar.screenWidth - 8 * GameScreen.scale, rowHeight4 - 4);
                    } else {
                        g.setColor(-1);
                        g.fillRect(4 * GameScreen.scale, currentTop + 2, CanvasAvatar.screenWidth - 8 * GameScreen.scale, rowHeight4 - 4);
                    }

                    // The subtitle scrolls only when it is wider than the panel less the avatar
                    // column. It moves 2 px a frame and wraps to -20 once past the hidden part;
                    // with limit 200 and text 260 it runs up to 60, then resets.
                    int limit = ShopPanel.getInstance().width - (30 * (GameScreen.scale - 1) + 57);
                    int textHeight = TextRenderer.statFont.getWidth(actor.otherName);
                    if (textHeight > limit) {
                        scrollOffset += 2;

                        if (scrollOffset > textHeight - limit) {
                            scrollOffset = -20;
                        }
                    }

                    offset = (scrollOffset < 0) ? 0 : scrollOffset;
                }

                actor.paintExtra(g, 20 * (GameScreen.scale - 1) + 45, currentTop + rowHeight4 / 2 + 35 * GameScreen.scale / 2, false);
                // The name sits a fifth of a row above the middle; with an empty subtitle it is
                // centred instead.
                int nameY = currentTop + rowHeight4 / 2 - rowHeight4 / 5 - TextRenderer.getLineHeight() / 2;
                if (actor.otherName != null && actor.otherName.equals("")) {
                    nameY = currentTop + rowHeight4 / 2 - TextRenderer.getLineHeight() / 2;
                }

                int offY = 0;
                offX = 0;
                // A mapSlot icon goes before the name and pushes the name right by 12 * scale.
                if (actor.mapSlot != -1) {
                    offY = GameScreen.scale * 6;
                    ItemRegistry.drawIcon(actor.mapSlot, 60 + offY + 30 * (GameScreen.scale - 1), nameY + TextRenderer.getLineHeight() / 2, 3);
                }
                // The clip is set again with viewX added, because the graphics are translated by
                // -viewX at this point.
                if (!CanvasAvatar.isLargeScreen) {
                    Painter2.clipRect(5 * GameScreen.scale, ScrollState.viewX + 2 * GameScreen.scale, CanvasAvatar.screenWidth - 10 * GameScreen.scale, CanvasAvatar.screenHeight);
                }

                if (CanvasAvatar.isLargeScreen) {
                    TextRenderer.bigNameFont.drawString(g, actor.nameText, 60 + 10 * GameScreen.scale + offY * 2 + 30 * (GameScreen.scale - 1), nameY, 0);
                    TextRenderer.bigStatFont.drawString(g, actor.otherName, 60 + 10 * GameScreen.scale - offset + 30 * (GameScreen.scale - 1), currentTop + rowHeight4 / 2 + rowHeight4 / 5 - TextRenderer.getLineHeight() / 2, 0);
                } else {
                    // rightIcon is drawn just after the name, using the name's measured width.
                    if (actor.rightIcon != -1) {
                        ItemRegistry.drawIcon(actor.rightIcon, 60 + GameScreen.scale * 6 + offY * 2 + 30 * (GameScreen.scale - 1) + TextRenderer.nameFont.getWidth(actor.nameText), currentTop + rowHeight4 / 2 - 12 * GameScreen.scale, 3);
                    }
                    // A badge goes before the subtitle and pushes it right by 12 * scale.
                    if (actor.badgeId != -1) {
                        offX = GameScreen.scale * 12;
                        ItemRegistry.drawIcon(actor.badgeId, 60 - offset + 30 * (GameScreen.scale - 1) + GameScreen.scale * 6, currentTop + rowHeight4 / 2 + 3 * GameScreen.scale + TextRenderer.getLineHeight() / 2, 3);
                    }
                    TextRenderer.nameFont.drawString(g, actor.nameText, 60 + offY * 2 + 30 * (GameScreen.scale - 1), nameY, 0);
                    TextRenderer.statFont.drawString(g, actor.otherName, 60 + offX - offset + 30 * (GameScreen.scale - 1), currentTop + rowHeight4 / 2 + rowHeight4 / 5 - TextRenderer.getLineHeight() / 2, 0);
                }
                g.translate(0, ScrollState.viewX);
            }
        }
        // On large screens the softkeys are drawn only while no dialog is open.
        if (CanvasAvatar.isLargeScreen) {
            CanvasAvatar.applyCameraOffset(g);
            CanvasAvatar.screenRenderer.pause();
            if (CanvasAvatar.activeDialog == null) {
                CanvasAvatar.screenRenderer.drawSelected(g, first, second, third);
            }
        }
        CanvasAvatar.applyCameraOffset(g);
        if (!CanvasAvatar.isLargeScreen) {
            // The close button frame follows animFrame, so a press shows the pressed image.
            Painter2.drawBitmapAnchored(frameImages[animFrame / 3], CanvasAvatar.screenWidth - 25 * GameScreen.scale, 35 * GameScreen.scale, 3);
        }

    }

    @Override
    public final void setPaused(boolean paused) {
        noScroll = paused;
    }

    /**
     * Parses a list packet in this order: title, target id, request type, a byte passed on as
     * mapId2, row count, the rows, then a count of menu entries. Request type 0 gives announcement
     * rows and anything else gives Actor2 rows. Afterwards the left softkey depends on
     * refreshPending, pendingSet, the menu entries and loading. A read failure is only printed,
     * and nothing after the failing read runs.
     */
    public final void loadFriendList(byte[] data, String key) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            String title = in.readUTF();
            int targetId = in.readInt();
            byte reqType = in.readByte();
            byte mapId2 = in.readByte();
            short count = in.readShort();
            Vector vec = new Vector();
            int i;
            if (reqType == 0) {
                mode = ANNOUNCEMENT;
                for (i = 0; i < count; ++i) {
                    ScrollText item = new ScrollText();
                    item.position = in.readShort();
                    item.text = in.readUTF();
                    item.hint = in.readUTF();
                    item.width2 = (short) TextRenderer.statFont.getWidth(item.hint);
                    // Measured subtitle width, capped at the screen width; release compares it to
                    // the panel width.
                    if (item.width2 > CanvasAvatar.screenWidth) {
                        item.width2 = (short) CanvasAvatar.screenWidth;
                    }
                    vec.addElement(item);
                }
            } else {
                mode = PLAYER_LIST;
                for (i = 0; i < count; ++i) {
                    Actor2 actor = new Actor2();
                    actor.idleTimer = 0;
                    int invCount = in.readByte();
                    actor.items = new Vector();

                    int j = 0;
                    while (j < invCount) {
                        ItemRef ref = new ItemRef(in.readShort());
                        actor.addItem(ref);
                        j++;
                    }

                    actor.targetId2 = in.readInt();
                    actor.mapSlot = in.readShort();
                    // Friend list rows carry two more shorts, and reading them under any other key
                    // would misalign every later field.
                    if (key.equals(listKey)) {
                        actor.rightIcon = in.readShort();
                        actor.badgeId = in.readShort();
                    }

                    actor.nameText = in.readUTF();
                    actor.otherName = in.readUTF();
                    vec.addElement(actor);
                }
            }

            // Each menu entry is a parameter byte followed by its label; a count of 0 or less
            // leaves both arrays null.
            byte menuCount = in.readByte();
            String[] menuItems = null;
            byte[] menuParams = null;
            if (menuCount > 0) {
                menuItems = new String[menuCount];
                menuParams = new byte[menuCount];
                for (i = 0; i < menuCount; ++i) {
                    menuParams[i] = in.readByte();
                    menuItems[i] = in.readUTF();
                }
            }

            // The friend list replaces PLAYER_LIST with mode 0 before applyList, so applyList runs
            // the mode 0 steps.
            if (key.equals(listKey)) {
                mode = 0;
            }

            getInstance().applyList(vec, CanvasAvatar.currentState);
            // The title is set after applyList, whose showList still used the old one; the onEnter
            // call that follows lays out again with the new title.
            this.title = title;
            onEnter();

            // Left softkey: the existing menuDialog when a refresh or pick is pending, otherwise a
            // menu built from the packet's entries if there are any.
            first = null;
            if (instance.refreshPending) {
                first = menuDialog;
                instance.refreshPending = false;
            } else if (pendingSet) {
                first = menuDialog;
            } else {
                if (menuCount > 0) {
                    first = new MenuItem(Strings.menu, new FriendMenuAction(this, menuItems, key, menuParams, targetId, mapId2));
                }
                // For lists other than the friend list, view info is both menuDialog and the left
                // softkey, sending targetId and the request type.
                if (!loading) {
                    if (key.equals(listKey)) {
                        menuDialog = new MenuItem(Strings.listMenuLabel, 0);
                    } else if (!loading) {
                        menuDialog = new MenuItem(Strings.viewInfo, new SendRequestAction(targetId, reqType));
                        first = menuDialog;
                    }
                }
            }
            pendingSet = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears open dialogs first. When the key has no cached bytes it returns false and leaves the
     * list unchanged.
     */
    public final boolean loadCached(String key) {
        byte[] data = (byte[]) cache.get(key);
        CanvasAvatar.clearDialogs();
        if (data == null) {
            return false;
        }
        loadFriendList(data, key);
        return true;
    }

    @Override
    public final void close() {
        // Leaves items null, so update and render need a new list before they run again; the
        // screen the list was opened over comes back.
        menuDialog = null;
        third = null;
        first = null;
        items = null;
        if (CanvasAvatar.isLargeScreen) {
            GameState.getInstance().reset();
        } else {
            CanvasAvatar.scroller.ready = false;
            GameState.getInstance().reset();
        }
        previousScreen.onEnter();
    }

    /**
     * Fits the panel to the screen width and the given height. When items exist, it sizes the
     * scroller to items.size() rows; for example, 5 rows of 120 px give 600 px of content.
     */
    public final void showList(int height) {
        ShopPanel.getInstance().setup(title, CanvasAvatar.screenWidth, height, 1, -1, null, null);
        ShopPanel.getInstance().posY = 0;
        ShopPanel.getInstance().loaded = true;
        if (items != null) {
            if (CanvasAvatar.isLargeScreen) {
                ScrollState scroll = CanvasAvatar.scroller;
                scroll.init(0, GameScreen.scale * 50, CanvasAvatar.screenWidth, rowHeight4, CanvasAvatar.screenWidth,
                        rowHeight4 * items.size(), CanvasAvatar.screenWidth, height - GameScreen.scale * 50 - 4, items.size());
            } else {
                CanvasAvatar.scroller.init(GameScreen.scale * 4, ShopPanel.getInstance().posY + GameScreen.scale * 40,
                        CanvasAvatar.screenWidth - GameScreen.scale * 8, rowHeight4, CanvasAvatar.screenWidth - GameScreen.scale * 8,
                        items.size() * rowHeight4, CanvasAvatar.screenWidth - GameScreen.scale * 8,
                        ShopPanel.getInstance().height - GameScreen.scale * 40 - 15, items.size());
            }
        }
    }

    /**
     * With no friends held it asks the server; otherwise it rebuilds the list from cache. When
     * flag is true, loading stays set and menuDialog becomes a view-info item with id 1 and this
     * screen as handler.
     */
    public final void openFriendList(boolean flag) {
        mode = 0;
        ItemDef.log("setFriendList: " + friends);
        if (friends == null) {
            CanvasAvatar.showExitPrompt();
            ServerRequestSender.getInstance().requestFriendList();
        } else {
            previousScreen = CanvasAvatar.currentState;
            loadCached(listKey);
            onEnter();
        }
        loading = false;
        pendingSet = flag;
        if (flag) {
            loading = true;
            menuDialog = new MenuItem(Strings.viewInfo, 1, this);
        }
    }

    @Override
    public final void update() {
        int btnX;
        // A press on the 40 by 40 (scaled) corner button, 45 * scale from the right edge, arms it
        // and shows the pressed frame.
        if (CanvasAvatar.pressStarted && !CanvasAvatar.isLargeScreen) {
            btnX = CanvasAvatar.screenWidth - GameScreen.scale * 45;
            int btnY = 15 * GameScreen.scale;
            int w = 40 * GameScreen.scale;
            int h = 40 * GameScreen.scale;
            if (CanvasAvatar.isTouchInRect(btnX, btnY, w, h)) {
                touchingDelete = true;
                animFrame = 5;
                CanvasAvatar.pressStarted = false;
            }
        }

        int h;
        if (touchingDelete) {
            btnX = CanvasAvatar.screenWidth - GameScreen.scale * 45;
            h = 15 * GameScreen.scale;
            int btnW = 40 * GameScreen.scale;
            int btnH = 40 * GameScreen.scale;
            // Dragging off the button resets the frame, so the release that follows does not close
            // the screen.
            if (CanvasAvatar.touchDown && !CanvasAvatar.isTouchInRect(btnX, h, btnW, btnH)) {
                animFrame = 0;
            }
            if (CanvasAvatar.tapReleased) {
                touchingDelete = false;
                CanvasAvatar.tapReleased = false;
                if (animFrame != 0) {
                    animFrame = 0;
                    close();
                }
            }
        }

        ShopPanel sm = ShopPanel.getInstance();
        sm.handleInput();
        int idx;
        // The delete column is 70 px wide at the right edge of the scroller view.
        if (deleteMode) {
            btnX = CanvasAvatar.scroller.viewWidth + CanvasAvatar.scroller.marginY - 70;
            h = CanvasAvatar.scroller.viewHeight;
            if (CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect(btnX, h, 70, CanvasAvatar.scroller.marginX)) {
                CanvasAvatar.pressStarted = false;
                holdingDelete = true;
            }
            // The release must stay within 5 * scale of drag, so scrolling the list does not
            // trigger a delete.
            if (holdingDelete && CanvasAvatar.tapReleased && CanvasAvatar.isTouchInRect(btnX, h, 70, CanvasAvatar.scroller.marginX) && Math.abs(CanvasAvatar.getDragDeltaY()) < 5 * GameScreen.scale) {
                // Row under the touch: (scroll target + touchY - view top) / rowHeight4. For
                // example, 240 + 400 - 160 = 480 gives row 4 with 120 px rows.
                idx = (ScrollState.targetX + CanvasAvatar.touchY - CanvasAvatar.scroller.viewHeight) / rowHeight4;
                if (idx >= 0 && idx < items.size() && CanvasAvatar.isTouchInRectIfActive(btnX, h, 70, CanvasAvatar.scroller.marginX)) {
                    CanvasAvatar.dialog.show("Bạn muốn xóa người này ?",
                            new MenuItem(Strings.yes, new DeleteFriendAction(idx)),
                            new MenuItem(Strings.no, 0, this));
                }
                CanvasAvatar.tapReleased = false;
            }
        }

        // Large screens merge the softkeys and skip the base update.
        if (CanvasAvatar.isLargeScreen) {
            CanvasAvatar.screenRenderer.combine(first, second, third);
            return;
        }
        super.update();
    }

    /**
     * Menu commands by id: 0 leaves delete mode, 1 sends the selected friend's id taken from
     * friends, 2 enters delete mode, and 3 asks the server for the list again.
     */
    @Override
    public final void onPointerUp(int id, int data) {
        switch (id) {
            case 0:
                deleteMode = false;
                break;
            case 1:
                CanvasAvatar.showExitPrompt();
                PacketWriter.getInstance().sendIntC(((Actor2) friends.elementAt(instance.selectedIndex)).targetId2);
                break;
            case 2:
                deleteMode = true;
                break;
            case 3:
                ServerRequestSender.getInstance().requestFriendList();
                break;
        }
    }

    /**
     * Type 0 opens a message screen for the selected row; type 1 closes the list.
     */
    @Override
    public final void onPointerDrag(int type, int index) {
        switch (type) {
            case 0:
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    Actor2 item = (Actor2) items.elementAt(selectedIndex);
                    MessageScreen.getInstance().onMessage(item);
                }
                break;
            case 1:
                close();
                break;
        }
    }

    /**
     * Resets the selection, records the screen it came from and lays the list out again. It also
     * clears loading and refreshPending and sets noScroll, so no row is highlighted until
     * setPaused(false).
     */
    @Override
    public final void onEnter() {
        selectedIndex = 0;
        if (CanvasAvatar.currentState != getInstance()) {
            previousScreen = CanvasAvatar.currentState;
        }

        ItemDef.log("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb: " + GameMidlet.displayHeight);
        showList(GameMidlet.displayHeight != -1 ? GameMidlet.displayHeight : CanvasAvatar.viewHeight);
        loading = false;
        super.onEnter();
        noScroll = true;
        if (CanvasAvatar.isLargeScreen) {
            third = okButton;
        }
        refreshPending = false;
    }

    /**
     * Scrolls the panel and forwards to previousScreen. For announcements it moves the selected
     * subtitle 2 px per call while it is wider than the panel less 10 * scale, wrapping to -20
     * once past the panel width.
     */
    @Override
    public final void release() {
        ShopPanel.getInstance().scroll();
        previousScreen.release();
        if (mode == ANNOUNCEMENT && selectedIndex >= 0 && selectedIndex < items.size()) {
            ScrollText item = (ScrollText) items.elementAt(selectedIndex);
            if (!noScroll && item.width2 > ShopPanel.getInstance().width - GameScreen.scale * 10) {
                scrollOffset += 2;

                if (scrollOffset > ShopPanel.getInstance().width) {
                    scrollOffset = -20;
                }
            }
        }
    }
}
