/*
 * Runs a chat screen with three tabs, drawn over whatever screen was current when it opened. Mode
 * 0 lists the rows in items, mode 1 lists conversations, and mode 2 shows the bubbles of
 * selectedConversation. setMode and updateScrollBounds derive the row height, view height, item
 * count and maxScroll for the current mode. update turns touches into close, tab, delete, drag,
 * swipe and tap actions. release then moves scrollOffset using fling momentum and an eased pull
 * toward scrollTarget, and render draws the rows using those scroll fields.
 */
package rendaza;

import android.graphics.Bitmap;

import java.util.Vector;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * A single shared instance is reached through getInstance. Touch state set in update is finished
 * off in release, so both must run every frame for scrolling and delayed selection to complete.
 */
public final class MessageScreen extends BaseScreen {
    /**
     * Assigned only by getInstance; the constructor itself does not set it.
     */
    public static MessageScreen instance;
    /**
     * Text line pitch used by drawGroups, taken from TextRenderer in setMode(2) and narrowed to a
     * byte.
     */
    private byte lineHeight;
    /**
     * The screen that was current at onEnter. render draws it underneath this one, and releasing
     * the close button re-enters it.
     */
    private BaseScreen parentScreen;
    private FrameImage tickIcon;
    /**
     * Set when a press lands on the marked row's delete button, and used up when the tap is
     * released in update.
     */
    private boolean deletePending;
    private boolean dragging;
    private boolean flinging;
    private boolean tapped;
    /**
     * Frames left before release calls selectCurrent. A tap of at most 4 frames sets it to 5, so
     * the row highlight shows briefly before the row opens.
     */
    private int selectCountdown;
    private int dragLastY;
    private long dragStartTime;
    private long frameCounter;
    private long dragLastTime;
    /**
     * Number of tab buttons that update hit-tests. It starts at 2, becomes 3 the first time mode 2
     * is set, and is never lowered here.
     */
    private byte tabCount;
    /**
     * Rows for mode 0. render casts each one to TextBlock and draws it as "speaker:" followed by
     * the message.
     */
    Vector items;
    private Vector conversations;
    private TextBlock selectedConversation;
    private static Bitmap[] menuIcons;
    public boolean dirty;
    /**
     * Conversation row that currently shows the delete button, or -1 for none. While a row is
     * marked, no row draws its unread badge.
     */
    private int markedIndex;
    private boolean buttonPressed;
    private boolean deleteTouched;
    /**
     * Index of the tab under the current press, or -1 once the finger leaves that tab or no tab
     * was hit.
     */
    private byte pressedTab;
    private int scrollAtDragStart;
    private int hitCount;
    private int lastPressX;
    private int lastPressY;
    private int areaHeight;
    private int topY;
    /**
     * Vertical pitch of one list row in pixels, chosen per mode by setMode; all row-hit maths
     * divides by it.
     */
    private int rowHeight5;
    TextInputField inputBox;
    private Bitmap messageIcon;
    private FrameImage deleteButton;
    private int lastTouchY;
    /**
     * Fling momentum. It is set when a fast drag is released and decays in release, which moves
     * the list by about a tenth of it each frame.
     */
    private int bounceOffset;
    /**
     * Moves halfway toward 0 on each release call, passing its value to layout each step.
     */
    private int layoutOffset;
    private int screenWidth;
    private int viewHeight;
    int itemCount;
    private int selectedIndex;
    /**
     * Frame selector for the close button. It is 5 while the press stays inside the button and 0
     * otherwise; render uses holdState / 3, which gives frame 1 or frame 0.
     */
    private byte holdState;
    /**
     * Largest in-range scroll value, never negative after setMode or updateScrollBounds.
     */
    private int maxScroll;
    private int scrollDelta;
    private int scrollVelocity;
    /**
     * Offset actually used for drawing. It may go outside 0..maxScroll during a drag or fling, and
     * release pulls it back.
     */
    private int scrollOffset;
    /**
     * Where the eased scroll is heading. Dragging writes it directly, and release clamps it to the
     * bounds when no drag is active.
     */
    private int scrollTarget;
    /**
     * 0 draws items, 1 draws the conversation list, and 2 draws the bubbles of
     * selectedConversation.
     */
    int mode;

    public MessageScreen() {
        this.tabCount = (byte) 2;
        this.items = new Vector();
        this.conversations = new Vector();
        this.dirty = false;
        this.markedIndex = -1;
        this.buttonPressed = false;
        this.deleteTouched = false;
        this.pressedTab = (byte) -1;
        this.scrollAtDragStart = 0;
        this.hitCount = 0;
        this.lastPressX = 0;
        this.lastPressY = 0;
        this.areaHeight = CanvasAvatar.screenHeight;
        this.topY = scale * 35;
        this.rowHeight5 = 30;
        // inputBox must exist before the first layout call, because layout positions and sizes it.
        this.inputBox = new TextInputField();
        TextInputField.noop();
        this.inputBox.setInputType(3);
        // mode is still 0 here, so this layout runs setMode(0) and sizes the scroll range from
        // items.
        layout(CanvasAvatar.screenHeight);
        this.inputBox.posX = scale * 5;
        this.inputBox.setMaxLength(40);
        this.inputBox.listener = new SendAction();
        // The array is static and is replaced each time an instance is built. drawGroups uses
        // entry 1 under left-side bubbles and entry 0 under right-side bubbles.
        menuIcons = new Bitmap[2];
        menuIcons[0] = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/main/ar.png").toString());
        menuIcons[1] = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/main/ar0.png").toString());
        this.messageIcon = GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/iconMenu/nummsg.png").toString());
        this.deleteButton = new FrameImage(GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/iconMenu/btDelMes.png").toString()), scale * 37, scale * 23);
        // This second layout resets inputBox.posX to scale*15, overriding the scale*5 set a few
        // lines above.
        layout(this.areaHeight);
    }

    /**
     * Draws conversation rows startIdx to endIdx-1, shifted up by scrollOffset. Each row gets a
     * separator at its bottom edge plus one pixel, the speaker above the row's middle, and the
     * message at the middle. Example: with rowHeight5 50, row 2 spans 100..150, its separator is
     * at 151 and its text is centred on 125.
     */
    private void drawConversations(Painter2 g, int startIdx, int endIdx) {
        g.translate(0, -this.scrollOffset);
        if (this.conversations.size() > 0) {
            for (int i = startIdx; i < endIdx; i++) {
                g.setColor(-1);
                g.fillRect(scale * 5, (i + 1) * this.rowHeight5 + 1, this.screenWidth - (scale * 10), 1);
                // pressed is true while the list is being scrolled, so the highlight only
                // appears on a settled touch.
                if (i == this.selectedIndex && !this.pressed) {
                    g.fillRect(scale * 5, this.rowHeight5 * i, this.screenWidth - (scale * 10), this.rowHeight5);
                }
                TextBlock conv = (TextBlock) this.conversations.elementAt(i);
                TextRenderer.nameFont.drawString(g, conv.speaker, scale * 8, (((this.rowHeight5 * i) + (this.rowHeight5 / 2)) - TextRenderer.getLineHeight()) - scale, 0);
                TextRenderer.bodyFont.drawString(g, conv.message, scale * 8, (this.rowHeight5 * i) + (this.rowHeight5 / 2), 0);
                // The unread badge shows the line count at the right edge, and only when nothing
                // is marked for deletion.
                if (conv.lineCount > 0 && this.markedIndex == -1) {
                    Painter2.drawBitmapAnchored(this.messageIcon, this.screenWidth - (scale * 15), (this.rowHeight5 * i) + (this.rowHeight5 / 2), 3);
                    TextRenderer.numberFont.drawString(g, new StringBuilder(String.valueOf(conv.lineCount)).toString(), this.screenWidth - (scale * 15), ((((this.rowHeight5 * i) + (this.rowHeight5 / 2)) - (TextRenderer.getLineHeight() / 2)) + scale) + scale, 2);
                }
                if (i == this.markedIndex) {
                    this.deleteButton.drawFrame(0, (this.screenWidth - this.deleteButton.frameWidth) - (scale * 10), ((this.rowHeight5 * i) + (this.rowHeight5 / 2)) - (this.deleteButton.frameHeight / 2));
                }
            }
        }
        // Closes the list with a line at the bottom of the last drawn row.
        g.fillRect(scale * 5, this.rowHeight5 * endIdx, this.screenWidth - (scale * 10), 1);
    }

    /**
     * Stores h as the area height and recomputes the view height and input field geometry. It then
     * re-runs setMode for the current mode, which also snaps scrolling to the bottom of the list.
     */
    public final void layout(int h) {
        this.areaHeight = h;
        this.screenWidth = CanvasAvatar.screenWidth;
        this.viewHeight = this.areaHeight - this.topY;
        // The input field sits scale*3 above the bottom of the area.
        this.inputBox.posY = (h - this.inputBox.fieldHeight) - (scale * 3);
        this.inputBox.fieldWidth = CanvasAvatar.screenWidth - (scale * 30);
        this.inputBox.posX = scale * 10;
        // posX ends at scale*15 and the width is screenWidth - scale*30, which leaves equal
        // margins on both sides.
        this.inputBox.posX += scale * 5;
        setMode(this.mode);
    }

    /**
     * Sets the row height and view height for newMode, then the row count and scroll range.
     * Example for mode 1 at scale 1: rowHeight5 is 50, and 5 conversations with viewHeight 300
     * give 250 - 290 = -40, which is clamped to 0.
     */
    private void setMode(int newMode) {
        switch (newMode) {
            case 0:
                if (scale == 1) {
                    this.rowHeight5 = 40;
                } else {
                    this.rowHeight5 = 60;
                }
                // Mode 0 keeps room below the list for the input field plus margins.
                this.viewHeight = (this.areaHeight - ShopPanel.cellHeight) - (this.inputBox.fieldHeight + (scale * 5));
                this.viewHeight -= scale * 5;
                this.itemCount = this.items.size();
                // The mode 0 range comes from updateScrollBounds, which subtracts scale*14 from
                // the view height; mode 1 subtracts scale*10 inline.
                updateScrollBounds();
                this.second = null;
                break;
            case 1:
                if (scale == 1) {
                    this.rowHeight5 = 50;
                } else {
                    this.rowHeight5 = 70;
                }
                this.viewHeight = (this.areaHeight - ShopPanel.cellHeight) - (scale * 12);
                this.maxScroll = (this.conversations.size() * this.rowHeight5) - (this.viewHeight - (scale * 10));
                this.itemCount = this.conversations.size();
                this.second = null;
                this.dirty = false;
                break;
            case 2:
                // Raising tabCount to 3 makes the third tab hit-testable in update.
                this.tabCount = (byte) 3;
                this.rowHeight5 = TextRenderer.getLineHeight();
                this.viewHeight = (this.areaHeight - ShopPanel.cellHeight) - (scale * 5);
                this.second = null;
                // the input field is hidden only in the conversation with "admin"
                if (newMode != 1 && (this.selectedConversation == null || newMode != 2 || !this.selectedConversation.speaker.equals("admin"))) {
                    // For every conversation except "admin", the view height is recomputed to
                    // leave space for the input field.
                    this.viewHeight = (this.areaHeight - ShopPanel.cellHeight) - this.inputBox.fieldHeight;
                    this.second = null;
                }
                int totalLines = 0;
                // Requires selectedConversation to be set. Each bubble counts its own lines plus
                // two spare rows, matching the two-row gap drawGroups leaves after each bubble.
                // Example: bubbles of 3 and 1 lines give 5 + 3 = 8 rows.
                for (int i = 0; i < this.selectedConversation.segments.size(); i++) {
                    TextBubble bubble = (TextBubble) this.selectedConversation.segments.elementAt(i);
                    for (int li = 0; li < bubble.lines.length; li++) {
                        totalLines++;
                    }
                    totalLines++;
                    totalLines++;
                }
                // In mode 2 rowHeight5 equals the text line height, so this is the pixel height of
                // all bubbles minus the visible height.
                this.maxScroll = (this.rowHeight5 * totalLines) - this.viewHeight;
                this.itemCount = totalLines;
                // The speaker name, cut to 10 characters, becomes the label for tab 2 that render
                // passes to renderBatch.
                Strings.cachedNames[newMode] = this.selectedConversation.speaker;
                if (Strings.cachedNames[newMode].length() > 10) {
                    Strings.cachedNames[newMode] = Strings.cachedNames[newMode].substring(0, 10);
                }
                this.lineHeight = (byte) TextRenderer.getLineHeight();
                break;
            default:
                break;
        }
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }
        if (this.scrollOffset > this.maxScroll) {
            this.scrollTarget = this.maxScroll;
            this.scrollOffset = this.maxScroll;
        }
        // Whatever the clamp above did, offset and target always end at maxScroll, so every mode
        // change and every layout shows the end of the list.
        this.scrollOffset = this.maxScroll;
        this.scrollTarget = this.scrollOffset;
        // mode is assigned only at the end; the switch above reads newMode, not this.mode.
        this.mode = newMode;
    }

    /**
     * Stacks the bubbles top to bottom. Unhighlighted bubbles go on the left with left-anchored
     * text. Highlighted bubbles go on the right with text anchored at screenWidth - scale*10. y
     * advances one lineHeight per line.
     */
    private void drawGroups(Painter2 g) {
        g.translate(0, -this.scrollOffset);
        g.setColor(0);
        int yPos = 0;
        for (int i = 0; i < this.selectedConversation.segments.size(); i++) {
            TextBubble bubble = (TextBubble) this.selectedConversation.segments.elementAt(i);
            if (!bubble.highlight) {
                // The frame starts scale*4 above the first line and is scale*10 taller than the
                // text it holds.
                SpeechBubble.drawBubbleFrame(g, scale * 5, yPos - (scale * 4), bubble.width, (scale * 10) + (bubble.lines.length * this.lineHeight), -4456481, -7283781, 2);
                Painter2.drawBitmapAnchored(menuIcons[1], scale * 23, ((yPos - (scale * 3)) + (bubble.lines.length * this.lineHeight)) + (scale * 8), Painter2.TOP | Painter2.HCENTER);
                for (int li = 0; li < bubble.lines.length; li++) {
                    TextRenderer.bodyFont.drawString(g, bubble.lines[li], scale * 10, yPos, 0);
                    yPos += this.lineHeight;
                }
            } else {
                SpeechBubble.drawBubbleFrame(g, (CanvasAvatar.screenWidth - (scale * 5)) - bubble.width, yPos - (scale * 4), bubble.width, (scale * 10) + (bubble.lines.length * this.lineHeight), -1, -2631721, 0);
                Painter2.drawBitmapAnchored(menuIcons[0], CanvasAvatar.screenWidth - (scale * 23), ((yPos - (scale * 3)) + (bubble.lines.length * this.lineHeight)) + (scale * 8), Painter2.TOP | Painter2.HCENTER);
                for (int li = 0; li < bubble.lines.length; li++) {
                    TextRenderer.bodyFont.drawString(g, bubble.lines[li], CanvasAvatar.screenWidth - (scale * 10), yPos, 1);
                    yPos += this.lineHeight;
                }
            }
            // The two-row gap after each bubble matches the two extra rows counted in setMode(2).
            yPos += this.rowHeight5 << 1;
        }
    }

    /**
     * Creates the screen on the first call and returns the same object afterwards.
     */
    public static MessageScreen getInstance() {
        if (instance == null) {
            instance = new MessageScreen();
        }
        return instance;
    }

    /**
     * Opens the row at selectedIndex. If the index is past the end, it is only clamped, so the tap
     * does nothing; with itemCount 0 it becomes -1. In mode 1 the unread count is cleared first.
     */
    private void selectCurrent() {
        if (this.selectedIndex > this.itemCount - 1) {
            this.selectedIndex = this.itemCount - 1;
        } else if (this.mode == 1 && this.conversations.size() > 0) {
            this.selectedConversation = (TextBlock) this.conversations.elementAt(this.selectedIndex);
            this.selectedConversation.lineCount = 0;
            // An entry that carries an Action in its font field is not opened. Its action runs and
            // the entry is removed, and the bounds shrink by one row.
            if (this.selectedConversation.font != null) {
                this.selectedConversation.font.performAction();
                this.conversations.removeElement(this.selectedConversation);
                this.selectedConversation = null;
                this.itemCount = this.conversations.size();
                updateScrollBounds();
                return;
            }
            setMode(2);
        }
    }

    /**
     * Finds the conversation with this id by linear search. If none exists, it appends a new entry
     * carrying the callback. If one exists, it updates the text only, and the callback argument is
     * ignored.
     */
    public final void addOrUpdateConversation(int playerId, String speaker, String text, boolean unread, Action callback) {
        TextBlock existing = null;
        for (int i = 0; i < this.conversations.size(); i++) {
            TextBlock tmp = (TextBlock) this.conversations.elementAt(i);
            if (tmp.id == playerId) {
                existing = tmp;
                break;
            }
        }
        if (existing == null) {
            TextBlock newEntry = new TextBlock(playerId, speaker, text);
            newEntry.font = callback;
            this.conversations.addElement(newEntry);
        } else {
            existing.setText(text, unread);
            // If the updated conversation is the one open, its rows are recounted as in
            // setMode(2). updateScrollBounds then keeps the view at the bottom only if it was
            // already there.
            if (this.mode == 2 && existing == this.selectedConversation) {
                int totalLines = 0;
                for (int i = 0; i < this.selectedConversation.segments.size(); i++) {
                    TextBubble bubble = (TextBubble) this.selectedConversation.segments.elementAt(i);
                    for (int li = 0; li < bubble.lines.length; li++) {
                        totalLines++;
                    }
                    totalLines++;
                    totalLines++;
                }
                this.itemCount = totalLines;
                updateScrollBounds();
            }
        }
        if (this.mode == 1) {
            this.itemCount = this.conversations.size();
            updateScrollBounds();
        }
        // Outside the conversation list, a change raises dirty so render blinks the tick icon;
        // setMode(1) clears it.
        if (this.mode != 1) {
            this.dirty = true;
        }
    }

    /**
     * Ensures a conversation exists for the actor and selects it. onEnter resets the screen to
     * mode 0, so setMode(2) must come after it to open the conversation.
     */
    public final void onMessage(Actor2 actor) {
        getInstance().addOrUpdateConversation(actor.targetId2, actor.nameText, "", false, null);
        for (int i = 0; i < this.conversations.size(); i++) {
            TextBlock tmp = (TextBlock) this.conversations.elementAt(i);
            if (tmp.id == actor.targetId2) {
                this.selectedConversation = tmp;
                break;
            }
        }
        onEnter();
        setMode(2);
    }

    @Override
    public final void render(Painter2 g) {
        this.parentScreen.draw(g);
        CanvasAvatar.applyCameraOffset(g);
        CanvasAvatar.screenRenderer.render(g);
        CanvasAvatar.screenRenderer.renderBatch(g, 0, 0, this.areaHeight, this.screenWidth, this.mode, sharedIndexA, ShopPanel.cellHeight, this.tabCount, Strings.cachedNames[this.mode], -1, -1, true, Strings.cachedNames, null);
        CanvasAvatar.applyCameraOffset(g);
        // Width of one tab slot, used to place the blinking tick over a tab.
        int tabWidth = sharedIndexA + (scale * 10);
        if (this.dirty) {
            // frameCounter % 20 alternates the tick between frame 0 and frame 1, ten frames each.
            this.tickIcon.drawFrameAt(CanvasAvatar.frameCounter % 20 > 9 ? 0 : 1, (tabWidth / 2) + ((scale * 12) + 0 + tabWidth) + (sharedIndexA / 2) - (scale * 8), (this.topY + 0) - (scale * 17), 0, 3);
        }
        // vi tri 0 cua khung giửa MESSAGE
        Painter2.clipRect(0, ShopPanel.cellHeight + 0 + (scale * 2), this.screenWidth, this.viewHeight);
        // The list origin lies scale*10 below the header. update uses the same origin when it
        // turns touch y into a row index.
        g.translate(0, ShopPanel.cellHeight + 0 + (scale * 10));
        // Only rows near the viewport are drawn: one row above, and areaHeight / rowHeight5 + 2
        // rows in total. Example: scrollOffset 120, rowHeight5 50 and areaHeight 480 give rows 1
        // to 11, capped at itemCount. drawGroups ignores this range.
        int startIdx = (this.scrollOffset / this.rowHeight5) - 1;
        if (startIdx < 0) {
            startIdx = 0;
        }
        int endIdx = startIdx + ((this.areaHeight / this.rowHeight5) + 2);
        if (endIdx > this.itemCount) {
            endIdx = this.itemCount;
        }
        TextBlock conv;
        switch (this.mode) {
            case 0:
                g.translate(0, -this.scrollOffset);
                for (int i = startIdx; i < endIdx; i++) {
                    conv = (TextBlock) this.items.elementAt(i);
                    TextRenderer.nameFont.drawString(g, new StringBuilder(String.valueOf(conv.speaker)).append(":").toString(), scale * 5, (((this.rowHeight5 * i) + (this.rowHeight5 / 2)) - TextRenderer.getLineHeight()) + (scale * 4), 0);
                    TextRenderer.bodyFont.drawString(g, conv.message, scale * 5, (this.rowHeight5 * i) + (this.rowHeight5 / 2), 0);
                }
                break;
            case 1:
                drawConversations(g, startIdx, endIdx);
                break;
            case 2:
                drawGroups(g);
                break;
            default:
                break;
        }
        CanvasAvatar.applyCameraOffset(g);
        // Same rule as release: the input field is shown outside the conversation list, except in
        // the "admin" conversation.
        if (this.mode != 1 && (this.selectedConversation == null || this.mode != 2 || !this.selectedConversation.speaker.equals("admin"))) {
            this.inputBox.paint(g);
        }
        CanvasAvatar.applyCameraOffset(g);
        super.render(g);
        Painter2.drawBitmapAnchored(FriendListScreen.frameImages[this.holdState / 3], CanvasAvatar.screenWidth - (scale * 25), this.topY + 0, 3);
    }

    /**
     * Handles touches in a fixed order: the close button, then tab and delete presses, then list
     * drags. Each handler clears pressStarted or tapReleased once it uses them, so a later handler
     * in the same frame cannot react to the same touch.
     */
    @Override
    public final void update() {
        super.update();
        // Tab hit boxes start at scale*12 and are btnWidth apart. Example: with sharedIndexA 80,
        // tab i covers x from scale*12 + 100i to 100 pixels further.
        int btnWidth = sharedIndexA + 20;
        // The close button is a scale*40 square centered on (screenWidth - scale*25, topY).
        // Clearing pressStarted keeps later handlers in this frame from reusing the press.
        if (CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect((CanvasAvatar.screenWidth - (scale * 25)) - (scale * 20), (this.topY + 0) - (scale * 20), scale * 40, scale * 40)) {
            this.deleteTouched = true;
            CanvasAvatar.pressStarted = false;
            this.holdState = (byte) 5;
        }
        if (this.deleteTouched) {
            // Sliding off the button while held sets holdState to 0, so lifting the finger then
            // does not close the screen.
            if (CanvasAvatar.touchDown && this.holdState != (byte) 0 && !CanvasAvatar.isTouchInRect((CanvasAvatar.screenWidth - (scale * 25)) - (scale * 20), (this.topY + 0) - (scale * 20), scale * 40, scale * 40)) {
                this.holdState = (byte) 0;
            }
            if (CanvasAvatar.tapReleased) {
                CanvasAvatar.tapReleased = false;
                this.deleteTouched = false;
                if (this.holdState == (byte) 5) {
                    this.holdState = (byte) 0;
                    if (TextInputField.activeField != null) {
                        TextInputField.activeField.show();
                    }
                    // Closing re-shows any active text field, then hands control back to the
                    // screen that was current at onEnter.
                    this.parentScreen.onEnter();
                }
            }
        }
        // xu ly chuyen tab khi rê trỏ
        if (CanvasAvatar.pressStarted) {
            for (int i = 0; i < this.tabCount; i++) {
                if (CanvasAvatar.isTouchInRect((scale * 12) + 0 + (i * btnWidth), 0, btnWidth, ShopPanel.cellHeight)) {
                    this.buttonPressed = true;
                    CanvasAvatar.pressStarted = false;
                    this.pressedTab = (byte) i;
                    break;
                }
            }
            // The delete target is the button widened by scale*10 on each side, in the band
            // rowHeight5 tall that starts markedIndex rows below the list top.
            if (this.markedIndex != -1 && CanvasAvatar.isTouchInRect(((this.screenWidth - this.deleteButton.frameWidth) - (scale * 10)) - (scale * 10), ((ShopPanel.cellHeight + 0) + (scale * 10)) + (this.markedIndex * this.rowHeight5), this.deleteButton.frameWidth + (scale * 20), this.rowHeight5)) {
                CanvasAvatar.pressStarted = false;
                this.buttonPressed = true;
                this.deletePending = true;
            }
        }
        if (this.buttonPressed) {
            if (CanvasAvatar.touchDown && this.pressedTab != (byte) -1 && !CanvasAvatar.isTouchInRect((scale * 12) + 0 + (this.pressedTab * btnWidth), 0, btnWidth, ShopPanel.cellHeight)) {
                this.pressedTab = (byte) -1;
            }
            if (CanvasAvatar.tapReleased) {
                CanvasAvatar.tapReleased = false;
                this.buttonPressed = false;
                // Removes the marked conversation, then setMode(1) recomputes the row count and
                // range before the mark is cleared.
                if (this.deletePending) {
                    this.deletePending = false;
                    this.conversations.removeElementAt(this.markedIndex);
                    setMode(1);
                    this.markedIndex = -1;
                } else if (this.pressedTab != (byte) -1) {
                    setMode((int) this.pressedTab);
                    this.pressedTab = (byte) -1;
                }
            }
        }
        //tinh thoi gian de tao hieu unhs cho cac ti nhan
        this.frameCounter++;
        // A press inside the list starts a drag. If momentum is still running, flinging is set, so
        // the press halts the fling without highlighting a row.
        if (CanvasAvatar.pressStarted && CanvasAvatar.isTouchInRect(0, this.topY + 0, this.screenWidth, this.viewHeight)) {
            CanvasAvatar.pressStarted = false;
            // lastTouchY holds the previous pointer y. dy is positive when the finger moves up.
            this.lastTouchY = CanvasAvatar.pressY;
            this.flinging = false;
            if (this.bounceOffset != 0) {
                this.flinging = true;
            }
            this.scrollAtDragStart = this.scrollTarget;
            this.dragStartTime = this.frameCounter;
            this.dragging = true;
            int listTop = (this.topY + 0) + (scale * 10);
            // Converts touch y to a row index. Example at scale 1: topY 35 puts the list top at
            // 45, so scrollTarget 100 and touchY 145 with rowHeight5 50 give (100 + 145 - 45) / 50
            // = 4.
            int pressedRow = ((this.scrollTarget + CanvasAvatar.touchY) - listTop) / this.rowHeight5;
            int rowTop = (ShopPanel.cellHeight + 0) + (scale * 10);
            // tapped enables the horizontal-swipe marking below. It is set only if the touch also
            // falls in that row's band measured from cellHeight + scale*10.
            if (CanvasAvatar.isTouchInRect(0, (pressedRow * this.rowHeight5) + rowTop, this.screenWidth, this.rowHeight5)) {
                this.tapped = true;
            }
        }
        if (this.dragging) {
            // Pixels the finger moved since the previous frame.
            int dy = this.lastTouchY - CanvasAvatar.touchY;
            this.lastTouchY = CanvasAvatar.touchY;
            long dragDuration = this.frameCounter - this.dragStartTime;
            if (CanvasAvatar.touchDown) {
                // Every other frame, the pointer y and frame number are sampled for the release
                // speed.
                if (this.frameCounter % 2 == 0) {
                    this.dragLastY = CanvasAvatar.touchY;
                    this.dragLastTime = this.frameCounter;
                }
                this.bounceOffset = 0;
                // While the finger moves less than scale*10 per frame, the highlight follows the
                // row under it.
                if (Math.abs(dy) < GameScreen.scale * 10) {
                    int listTop = (this.topY + 0) + (scale * 10);
                    int hitRow = ((this.scrollTarget + CanvasAvatar.touchY) - listTop) / this.rowHeight5;
                    if (hitRow >= 0 && hitRow < this.itemCount) {
                        this.selectedIndex = hitRow;
                    }
                }
                // In the conversation list, a swipe of scale*10 or more to the right marks the row
                // for deletion; a left swipe at release clears the mark.
                if (this.tapped && CanvasAvatar.getDragDeltaX() >= GameScreen.scale * 10) {
                    int markRow = ((this.scrollTarget + CanvasAvatar.touchY) - ((this.topY + 0) + (scale * 10))) / this.rowHeight5;
                    if (this.mode == 1 && markRow >= 0 && markRow < this.conversations.size()) {
                        this.markedIndex = markRow;
                    }
                }
                // A vertical drag of scale*10 or more hides the highlight. Holding still for 4 to
                // 7 frames on a valid row shows it, unless the press stopped a fling.
                if (GameUtil.abs(CanvasAvatar.getDragDeltaY()) >= GameScreen.scale * 10) {
                    this.pressed = true;
                } else if (dragDuration > 3 && dragDuration < 8) {
                    int listTop = (this.topY + 0) + (scale * 10);
                    int rowH = ((this.scrollTarget + CanvasAvatar.touchY) - listTop) / this.rowHeight5;
                    if (rowH >= 0 && rowH < this.itemCount && !this.flinging) {
                        this.pressed = false;
                    }
                }
                if (this.scrollTarget < 0 || this.scrollTarget > this.maxScroll) {
                    this.scrollTarget = this.scrollAtDragStart + (dy / 2);
                    this.scrollAtDragStart = this.scrollTarget;
                } else {
                    // Both branches move the target by half the finger motion and rebase on it
                    // each frame. Example: a finger moving up 20 pixels in one frame scrolls the
                    // list 10 pixels.
                    this.scrollTarget = this.scrollAtDragStart + (dy / 2);
                    this.scrollAtDragStart = this.scrollTarget;
                }
                // While the finger is down the offset tracks the target directly, with no easing.
                this.scrollOffset = this.scrollTarget;
            }
            if (CanvasAvatar.tapReleased) {
                this.dragging = false;
                this.flinging = false;
                if (this.tapped && CanvasAvatar.getDragDeltaX() < GameScreen.scale * -10) {
                    this.markedIndex = -1;
                }
                this.tapped = false;
                // vel is the number of frames since the last sample and dis the pixels moved since
                // then. Example: dis 60 over vel 2 inside the bounds gives bounceOffset 300, which
                // release turns into about 30 pixels per frame, decaying.
                int vel = (int) (this.frameCounter - this.dragLastTime);
                int dis = this.dragLastY - CanvasAvatar.touchY;
                if (GameUtil.abs(dis) > 40 && vel < 10 && this.scrollTarget > 0 && this.scrollTarget < this.maxScroll) {
                    this.bounceOffset = (dis / vel) * 10;
                }
                this.dragLastTime = -1;
                // A release with little movement counts as a tap. One of at most 4 frames opens
                // the row through selectCountdown, 5 frames later; a longer one opens it at once.
                if (Math.abs(dy) < GameScreen.scale * 10 && Math.abs(CanvasAvatar.getDragDeltaX()) < GameScreen.scale * 10) {
                    if (dragDuration <= 4) {
                        this.pressed = false;
                        this.selectCountdown = 5;
                    } else {
                        selectCurrent();
                    }
                }
                this.dragging = false;
                CanvasAvatar.tapReleased = false;
            }
        }
        super.update();
    }

    /**
     * Recomputes maxScroll from itemCount. If the target sat at the old bottom, it follows the new
     * one. Example at scale 1: 10 rows of 50 with viewHeight 300 give 500 - 286 = 214. A negative
     * result zeroes all three scroll values.
     */
    final void updateScrollBounds() {
        int newMax = (this.itemCount * this.rowHeight5) - (this.viewHeight - (scale * 14));
        if (this.scrollTarget == this.maxScroll) {
            this.scrollTarget = newMax;
        }
        this.maxScroll = newMax;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
            this.scrollTarget = 0;
            this.scrollOffset = 0;
        }
    }

    /**
     * Does nothing for empty input. Text containing "hack" is sent with every line of the open
     * conversation appended, and is not added to the chat. Mode 0 text goes to MessageSender.
     * Otherwise the text is sent to the open conversation's id and appended to it locally.
     */
    public final void sendInput() {
        if (!this.inputBox.getText().equals("")) {
            String msg = this.inputBox.getText();
            // messages containing "hack" are reported together with the conversation
            if (msg.indexOf("hack") != -1 && this.selectedConversation != null) {
                String spam = new StringBuilder(String.valueOf(msg)).append(" ").toString();
                for (int i = 0; i < this.selectedConversation.segments.size(); i++) {
                    TextBubble bubble = (TextBubble) this.selectedConversation.segments.elementAt(i);
                    for (int li = 0; li < bubble.lines.length; li++) {
                        spam = new StringBuilder(String.valueOf(spam)).append(bubble.lines[li]).toString();
                    }
                }
                PacketWriter.getInstance().sendIntStringB(this.selectedConversation.id, spam);
                this.inputBox.setText("");
                return;
            }
            this.inputBox.setText("");
            if (this.mode == 0) {
                MessageSender.getInstance().sendText(msg);
                return;
            }
            PacketWriter.getInstance().sendIntString(this.selectedConversation.id, msg);
            addOrUpdateConversation(this.selectedConversation.id, this.selectedConversation.speaker, msg, true, null);
        }
    }

    @Override
    public final void onEnter() {
        // The tick icon is loaded on first entry only, then reused.
        if (this.tickIcon == null) {
            this.tickIcon = new FrameImage(GameUtil.loadAssetBitmap(new StringBuilder(String.valueOf(Strings.getBasePath())).append("/iconMenu/tickMSg.png").toString()), scale * 6, scale * 6);
        }
        this.parentScreen = CanvasAvatar.currentState;
        layout(GameMidlet.displayHeight != -1 ? GameMidlet.displayHeight : CanvasAvatar.screenHeight);
        super.onEnter();
        // mode is set to 1 so that setMode(0) runs from a known state; pressed starts true, so no
        // row highlight shows until a settled touch.
        this.mode = 1;
        setMode(0);
        this.pressed = true;
    }

    /**
     * Work done every frame after update: the delayed tap selection, the layout animation, input
     * field touches, fling momentum, and the eased scroll.
     */
    @Override
    public final void release() {
        if (this.selectCountdown > 0) {
            this.selectCountdown--;
            if (this.selectCountdown == 0) {
                selectCurrent();
            }
        }
        // Halves the distance to 0 each call. Example: 100 goes to 50, 25, 13, 7, 4, 2 and 1, then
        // snaps to 0.
        int diff = 0 - this.layoutOffset;
        if (GameUtil.abs(diff) > 1) {
            this.layoutOffset += diff / 2;
            layout(this.layoutOffset);
        } else {
            this.layoutOffset = 0;
        }

        if (this.mode != 1 && (this.selectedConversation == null || this.mode != 2 || !this.selectedConversation.speaker.equals("admin"))) {
            this.inputBox.handleTouch();
        }
        // Outside the bounds, momentum loses a quarter per frame and moves the list by a twentieth
        // of it. Past half a view height the list is pinned and momentum stops. Inside the bounds
        // it moves a tenth per frame. It then drops by 10% each frame and is zeroed once below 10.
        if (this.bounceOffset != 0) {
            if (this.scrollOffset < 0 || this.scrollOffset > this.maxScroll) {
                this.bounceOffset -= this.bounceOffset / 4;
                this.scrollOffset += this.bounceOffset / 20;
                if (GameUtil.abs(this.bounceOffset / 10) <= 1) {
                    this.bounceOffset = 0;
                }
            }
            if (this.scrollOffset < 0) {
                if (this.scrollOffset < (-this.viewHeight) / 2) {
                    this.scrollOffset = (-this.viewHeight) / 2;
                    this.scrollTarget = 0;
                    this.bounceOffset = 0;
                }
            } else if (this.scrollOffset > this.maxScroll) {
                if (this.scrollOffset > this.maxScroll + (this.viewHeight / 2)) {
                    this.scrollOffset = this.maxScroll + (this.viewHeight / 2);
                    this.scrollTarget = this.maxScroll;
                    this.bounceOffset = 0;
                }
            } else {
                this.scrollOffset += this.bounceOffset / 10;
            }
            this.scrollTarget = this.scrollOffset;
            this.bounceOffset -= this.bounceOffset / 10;
            if (this.bounceOffset / 10 == 0) {
                this.bounceOffset = 0;
            }
        } else if (!this.dragging) {
            if (this.scrollOffset < 0) {
                this.scrollTarget = 0;
            } else if (this.scrollOffset > this.maxScroll) {
                this.scrollTarget = this.maxScroll;
            }
        }
        // Eases about a quarter of the remaining gap per frame, carrying sub-pixel remainders in
        // the low four bits of scrollVelocity. Example: a gap of 40 moves 10 pixels; a gap of 3
        // moves 0, then 1 on the next frame.
        if (this.scrollOffset != this.scrollTarget) {
            this.scrollDelta = (this.scrollTarget - this.scrollOffset) << 2;
            this.scrollVelocity += this.scrollDelta;
            this.scrollOffset += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
        }
    }
}
