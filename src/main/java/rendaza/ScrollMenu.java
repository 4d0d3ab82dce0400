/*
 * The constructor sizes the view from the widest label and fixes maxScroll. update turns touch and
 * keys into changes of targetOffset or flingSpeed, then eases scrollOffset towards targetOffset.
 * render draws the panel and every row shifted up by scrollOffset. scrollOffset is what is drawn
 * and may leave 0..maxScroll while dragging or flinging; targetOffset is where it settles.
 * Close-button presses and row taps are both decided on tap release.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

/**
 * Modal list of icon and label rows that scrolls by drag, fling or held keys. Tapping a row sends
 * its id; tapping the corner button clears the active dialog.
 */
public final class ScrollMenu extends BaseScreen2 {
    private int viewHeight;
    private int viewWidth;
    private short[] itemIds;
    private int itemHeight;
    private String[] itemLabels;
    /**
     * Offset of the list in pixels as drawn; 0 shows the first row.
     */
    private int scrollOffset;
    private int dragStartOffset = 0;
    private int targetOffset;
    /**
     * Holds a touch Y despite its name: the sampled touchY used to measure a fling.
     */
    private int dragStartX;
    private int frameCounter;
    private int dragStartFrame;
    private int scrollVelocity;
    /**
     * 5 while the close button is held, else 0. render shows panel frame pressState / 3, which is
     * 1 while held.
     */
    private byte pressState = 0;
    private int scrollDelta;
    /**
     * Scaled by 10: each frame in bounds moves scrollOffset by flingSpeed / 10 pixels.
     */
    private int flingSpeed;
    private boolean dragging = false;
    private int maxScroll;
    private boolean pressed3 = false;

    public ScrollMenu(short[] ids, String[] labels) {
        itemIds = ids;
        itemLabels = labels;
        viewHeight = scale * 140;
        viewWidth = 0;

        for (int i = 0; i < labels.length; i++) {
            // Widens only when a label plus 40*scale exceeds the current width, which already
            // includes a 10*scale margin. Example at scale 1: label widths 100 then 95 give 140 >
            // 0, so the width becomes 150; then 135 is not above 150.
            int textWidth = TextRenderer.font.getWidth(labels[i]) + scale * 40;
            if (textWidth > viewWidth) {
                viewWidth = textWidth + scale * 10;
            }
        }

        itemHeight = TextRenderer.getLineHeight() + scale * 5;
        // Content height minus the visible height. Example at scale 1 with itemHeight 20 and 10
        // rows: 200 - 130 = 70. A list that fits gives 0 and cannot scroll.
        maxScroll = ids.length * itemHeight - (viewHeight - scale * 10);
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    @Override
    public final void render(Painter2 painter) {
        CanvasAvatar.applyCameraOffset(painter);
        Painter panel = CanvasAvatar.screenRenderer;
        int panelX = (CanvasAvatar.screenWidth - (viewWidth + scale * 10)) / 2;
        int panelY = (CanvasAvatar.getScreenHeight() - (viewHeight + scale * 10)) / 2;
        int panelW = viewWidth + scale * 20;
        int panelH = viewHeight + scale * 20;
        panel.renderSprite(painter, panelX, panelY, panelW, panelH, pressState / 3, false);

        int clipX = (CanvasAvatar.screenWidth - viewWidth) / 2;
        int clipY = (CanvasAvatar.getScreenHeight() - viewHeight) / 2;
        painter.translate(clipX, clipY);
        // The clip is set before the scroll shift, so moving rows stay inside the view.
        Painter2.clipRect(0, scale * 7, viewWidth, viewHeight - scale * 10);
        painter.translate(0, -scrollOffset);

        for (int i = 0; i < itemIds.length; i++) {
            // Row i is centred at 15*scale + i*itemHeight in list space; the tap test in update
            // uses the same centre.
            ItemRegistry.drawIcon(itemIds[i], scale * 15, scale * 15 + itemHeight * i, 3);
            TextRenderer.font.drawString(painter, itemLabels[i], scale * 30, scale * 15 + itemHeight * i - TextRenderer.getLineHeight() / 2, 0);
        }

        super.render(painter);
    }

    @Override
    public final void update() {
        frameCounter++;

        // A press on the close button consumes pressStarted, so the drag test below does not also
        // start.
        if (CanvasAvatar.pressStarted) {
            int closeX = (CanvasAvatar.screenWidth - viewWidth) / 2 + viewWidth - scale * 8;
            int closeY = (CanvasAvatar.getScreenHeight() - viewHeight) / 2 - scale * 24;
            if (CanvasAvatar.isTouchInRect(closeX, closeY, scale * 40, scale * 40)) {
                CanvasAvatar.pressStarted = false;
                pressState = 5;
                pressed3 = true;
            }
        }

        if (pressed3) {
            int closeX = (CanvasAvatar.screenWidth - viewWidth) / 2 + viewWidth - scale * 8;
            int closeY = (CanvasAvatar.getScreenHeight() - viewHeight) / 2 - scale * 24;
            // Moving off the button while still touching cancels the press, so the release does
            // nothing.
            if (pressState == 5 && CanvasAvatar.touchDown && !CanvasAvatar.isTouchInRect(closeX, closeY, scale * 40, scale * 40)) {
                pressState = 0;
            }
            if (CanvasAvatar.tapReleased) {
                if (pressState == 5) {
                    pressState = 0;
                    // Clearing the active dialog is what closes the menu.
                    CanvasAvatar.activeDialog = null;
                }
                CanvasAvatar.tapReleased = false;
            }
        }

        if (CanvasAvatar.pressStarted &&
                CanvasAvatar.isTouchInRectIfActive((CanvasAvatar.screenWidth - viewWidth) / 2,
                        (CanvasAvatar.getScreenHeight() - viewHeight) / 2, viewWidth, viewHeight)) {
            CanvasAvatar.pressStarted = false;
            if (!dragging) {
                dragStartOffset = scrollOffset;
                dragging = true;
                flingSpeed = 0;
            }
        }

        if (dragging) {
            int dragDeltaY = CanvasAvatar.getDragDeltaY();
            if (CanvasAvatar.touchDown) {
                // The sample is refreshed every third global frame, so a fling measures only the
                // last few frames of the drag.
                if (CanvasAvatar.frameCounter % 3 == 0) {
                    dragStartX = CanvasAvatar.touchY;
                    dragStartFrame = frameCounter;
                }
                targetOffset = dragStartOffset + dragDeltaY;
                flingSpeed = 0;
                // Past either end, the drag moves at half rate. Example: start 60, maxScroll 70
                // and delta 20 give 80, which is too far, so the offset becomes 60 + 10 = 70.
                if (targetOffset < 0 || targetOffset > maxScroll) {
                    targetOffset = dragStartOffset + dragDeltaY / 2;
                }
                scrollOffset = targetOffset;
            }
            if (CanvasAvatar.tapReleased) {
                dragging = false;
                int frameDelta = frameCounter - dragStartFrame;
                int yDelta = dragStartX - CanvasAvatar.touchY;
                // A fling needs more than 40 px since the last sample within 10 frames, released
                // inside the bounds. Example: yDelta 60 over 3 frames gives 60 / 3 * 10 = 200.
                if (GameUtil.abs(yDelta) > 40 && frameDelta < 10 && targetOffset > 0 && targetOffset < maxScroll) {
                    flingSpeed = yDelta / frameDelta * 10;
                }
                dragStartFrame = -1;
                // a small drag counts as a tap and keeps the dragged position; the tapped row is
                // the answer to the server's menu (8), sent under its type: [8 s id]
                if (Math.abs(dragDeltaY) < 10) {
                    targetOffset = dragDeltaY + dragStartOffset;
                    // Rounds to the nearest row centre. Example at scale 1, itemHeight 20, view
                    // top 100 and offset 0: touchY 150 gives (50 - 15 + 10) / 20 = 2.
                    int row = (CanvasAvatar.touchY - (CanvasAvatar.getScreenHeight() - viewHeight) / 2 + scrollOffset - scale * 15 + itemHeight / 2) / itemHeight;
                    if (row >= 0 && row < itemIds.length) {
                        PacketWriter packetWriter = PacketWriter.getInstance();
                        packetWriter.beginPacket((byte) 8);
                        packetWriter.writeShort(itemIds[row]);
                        packetWriter.send();
                    }
                }
            }
        }

        boolean keyChanged = false;
        // Keys 2 and 8 move the target one line up or down per frame held, clamped to the bounds.
        if (CanvasAvatar.keyHeld[2]) {
            targetOffset -= TextRenderer.getLineHeight();
            keyChanged = true;
        } else if (CanvasAvatar.keyHeld[8]) {
            targetOffset += TextRenderer.getLineHeight();
            keyChanged = true;
        }
        if (keyChanged) {
            if (targetOffset < 0) targetOffset = 0;
            if (targetOffset > maxScroll) targetOffset = maxScroll;
        }

        if (flingSpeed != 0) {
            // Out of bounds, a fling loses a quarter of its speed per frame, moves at half its
            // in-bounds rate, and stops once flingSpeed / 10 is within 1.
            if (scrollOffset < 0 || scrollOffset > maxScroll) {
                flingSpeed -= flingSpeed / 4;
                scrollOffset += flingSpeed / 20;
                if (GameUtil.abs(flingSpeed / 10) <= 1) {
                    flingSpeed = 0;
                }
            }
            if (scrollOffset < 0) {
                // Overshoot is capped at half the view height past either end, which also ends the
                // fling and aims back at that end.
                if (scrollOffset < -viewHeight / 2) {
                    scrollOffset = -viewHeight / 2;
                    targetOffset = 0;
                    flingSpeed = 0;
                }
            } else if (scrollOffset > maxScroll) {
                if (scrollOffset > maxScroll + viewHeight / 2) {
                    scrollOffset = maxScroll + viewHeight / 2;
                    targetOffset = maxScroll;
                    flingSpeed = 0;
                }
            } else {
                scrollOffset += flingSpeed / 10;
            }
            targetOffset = scrollOffset;
            // Decays by a tenth per frame and stops once its size is below 10.
            flingSpeed -= flingSpeed / 10;
            if (flingSpeed / 10 == 0) {
                flingSpeed = 0;
            }
        } else if (scrollOffset < 0) {
            targetOffset = 0;
        } else if (scrollOffset > maxScroll) {
            targetOffset = maxScroll;
        }

        // ease the visible offset towards the target in 1/16 steps
        if (scrollOffset != targetOffset) {
            // Four times the gap is added to the velocity and the part above the low 4 bits is
            // applied, keeping the low 4 bits as a remainder, so each step covers about a quarter
            // of the gap. Example: target 100 and offset 0 give 400, a move of 25 and remainder 0;
            // next, 300 gives a move of 18 with remainder 12.
            scrollDelta = targetOffset - scrollOffset << 2;
            scrollVelocity += scrollDelta;
            scrollOffset += scrollVelocity >> 4;
            scrollVelocity &= 15;
        }

        super.update();
    }
}
