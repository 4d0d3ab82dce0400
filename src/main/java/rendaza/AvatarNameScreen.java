/*
 * Settings panel drawn over the screen that opened it: three rows of left and right arrow icons
 * change option values or the volume, and the Done button saves them. onEnter builds the layout,
 * loads the stored six-byte record and loads the arrow bitmaps. update turns a press that starts
 * and ends on one arrow into a toggleOption call. onPointerUp writes the volume and option states
 * back under the same record name and returns to the parent screen. The volume field and
 * optionStates are shared by drawing, input handling and persistence.
 */
package rendaza;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class AvatarNameScreen extends BaseScreen {
  public static AvatarNameScreen instance;
  private int scrollOffset;
  private BaseScreen parentScreen;
  private Bitmap[] icons;
  /**
   * One entry per option (optionCount, 5); a value of 0 or 1 picks settingOptions[row][state] for
   * display, and onEnter sets index 2 from the volume.
   */
  public int[] optionStates;
  private int originX;
  private int width;
  private int height;
  /**
   * Vertical step between rows, a quarter of the panel height, so the rows sit at 1/4, 2/4 and 3/4
   * of it.
   */
  private int rowHeight2;
  private int frameCounter = 0;
  private int optionCount = 5;
  /**
   * Percent from 0 to 100; the sound player gets a tenth of it, e.g. 70 becomes 7.
   */
  public int volume = 50;
  private int originY = 0;
  private boolean touchActive = false;
  /**
   * Row whose left arrow is pressed, or -1; draw shows the pressed icon for it, and a release on
   * it applies -1 to that row.
   */
  private int leftSelected = -1;
  private int rightSelected = -1;
  private boolean[] enabled;

  public AvatarNameScreen() {
    // Done button uses command 0, which onPointerUp handles.
    second = new MenuItem(Strings.done, 0, this);
    second.posX = CanvasAvatar.centerX;
    second.posY = CanvasAvatar.screenHeight - ShopPanel.buttonHeight;
    enabled = new boolean[optionCount];
  }

  public static AvatarNameScreen getInstance() {
    if (instance == null) {
      instance = new AvatarNameScreen();
    }
    return instance;
  }

  // option 2 is the volume; the other options toggle between 0 and 1
  private void toggleOption(int delta, int index) {
    // Volume moves in steps of 10 and is clamped, e.g. 100 with delta 1 gives 110, then 100, and
    // player volume 10; optionStates[2] is not changed here.
    if (index == 2) {
      this.volume += delta * 10;
      if (this.volume < 0) {
        this.volume = 0;
      }
      if (this.volume > 100) {
        this.volume = 100;
      }
      SoundPlayer.setVolume(this.volume / 10);
    } else if (optionStates[index] == 0) {
      optionStates[index] = 1;
    } else {
      optionStates[index] = 0;
    }
  }

  private static void refresh() {
    CanvasAvatar.screenRenderer.reload();
  }

  public final void saveSettings(int value) {
    // Record layout is one volume byte followed by one byte per option, six bytes in all;
    // writeByte keeps the low 8 bits, which holds 0 to 100 unchanged.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeByte(value); // Value volume
      for (int i = 0; i < this.optionCount; i++) {
        out.writeByte(this.optionStates[i]); // Value option i
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      // Stored under the same record name that loadSettings reads and deletes.
      GameUtil.saveBytes("ShowName", bytes.toByteArray(), CanvasAvatar.activity);
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    refresh();
    // Below 10 the player volume would be 0, so background music is stopped, e.g. 5 / 10 = 0.
    if (value / 10 <= 0) {
      SoundManager manager = SoundManager.instance;
      SoundManager.stopBGSound();
    }
  }

  @Override
  public final void render(Painter2 painter) {
    // Parent is drawn first so this panel appears on top of it.
    parentScreen.draw(painter);
    draw(painter);
    super.render(painter);
    painter.setColor(0);
  }

  @Override
  public final void onPointerUp(int command, int index) {
    switch (command) {
      case 0:
        // Command 0 is the Done button; the bitmaps are dropped here and reloaded on the next
        // onEnter.
        saveSettings(volume);
        parentScreen.onEnter();
        icons = null;
        break;
    }
  }

  @Override
  public final void draw(Painter2 painter) {
    CanvasAvatar.applyCameraOffset(painter);
    Painter renderer = CanvasAvatar.screenRenderer;
    int left = this.originX;
    int top = this.originY;
    // Panel background is inset by 10 scaled units at top and bottom, then drawing is translated
    // so row coordinates are relative to the panel corner.
    renderer.renderSprite(painter, left, top + scale * 10, this.width, this.height - scale * 20, -1, false);
    painter.translate(this.originX, this.originY);
    // frameCounter cycles through 0 to 3, one step per draw.
    if (frameCounter >= 4) {
      frameCounter = 0;
    }
    // rowY starts one row step down and advances only for enabled rows, which matches the hit
    // boxes in update when all three rows are enabled.
    int rowY = rowHeight2;
    for (int i = 0; i < 3; i++) {
      if (enabled[i]) {
        // Icon 2 or 3 is the pressed form of the left (0) or right (1) arrow.
        Painter2.drawBitmapAnchored(icons[leftSelected==i?2:0], scale * 90, rowY, 3);
        Painter2.drawBitmapAnchored(icons[rightSelected==i?3:1], width - scale * 30, rowY, 3);
        TextRenderer textA = TextRenderer.regular;
        String label = Strings.settingOptions[i][2];
        int labelX = GameScreen.scale * 10;
        TextRenderer textB = TextRenderer.regular;
        textA.drawString(painter, label, labelX, rowY - TextRenderer.getLineHeight() / 2, 0);
        TextRenderer textC = TextRenderer.regular;
        String value = Strings.settingOptions[i][optionStates[i]];
        int valueBase = scale * 90;
        // Value text is centred between the arrows; with scale 1 and width 200 this gives 90 +
        // (200 - 30 - 90) / 2 = 130.
        int valueX = valueBase + (width - scale * 30 - scale * 90) / 2;
        TextRenderer textD = TextRenderer.regular;
        textC.drawString(painter, value, valueX, rowY - TextRenderer.getLineHeight() / 2, 2);
        rowY += rowHeight2;
      }
    }
    TextRenderer textE = TextRenderer.regular;
    String volumeText = String.valueOf(volume);
    int valueX = scale * 90 + (width - scale * 30 - scale * 90) / 2;
    TextRenderer textF = TextRenderer.regular;
    // rowY is already past the last drawn row, so subtracting rowHeight2 puts the volume number on
    // that row, at the same centre as the option values.
    textE.drawString(painter, volumeText, valueX, rowY - TextRenderer.getLineHeight() / 2 - rowHeight2, 2);
    frameCounter++;
  }

  @Override
  public final void update() {
    super.update();
    // A new press inside an arrow's 40-unit square, centred where draw places the icon, marks that
    // row; e.g. scale 1, originY 140 and rowHeight2 50 give row 0 a box from y 170 to 210.
    // pressStarted is cleared so later handlers do not see the press.
    if (CanvasAvatar.pressStarted) {
      for (int i = 0; i < 3; i++) {
        if (CanvasAvatar.isTouchInRect(originX + scale * 90 - scale * 20, originY + (i + 1) * rowHeight2 - scale * 20, scale * 40, scale * 40)) {
          touchActive = true;
          leftSelected = i;
          CanvasAvatar.pressStarted = false;
        } else if (CanvasAvatar.isTouchInRect(originX + width - scale * 30 - scale * 20, originY + (i + 1) * rowHeight2 - scale * 20, scale * 40, scale * 40)) {
          touchActive = true;
          rightSelected = i;
          CanvasAvatar.pressStarted = false;
        }
      }
    }
    if (touchActive) {
      // Sliding off the pressed arrow while still touching cancels the selection, so releasing
      // elsewhere changes nothing.
      if (CanvasAvatar.touchDown) {
        if (leftSelected != -1 && !CanvasAvatar.isTouchInRect(originX + scale * 90 - scale * 20, originY + (leftSelected + 1) * rowHeight2 - scale * 20, scale * 40, scale * 40)) {
          leftSelected = -1;
        } else if (rightSelected != -1 && !CanvasAvatar.isTouchInRect(originX + width - scale * 30 - scale * 20, originY + (rightSelected + 1) * rowHeight2 - scale * 20, scale * 40, scale * 40)) {
          rightSelected = -1;
        }
      }
      // Release applies -1 for a left arrow or +1 for a right arrow, then clears the selection.
      if (CanvasAvatar.tapReleased) {
        CanvasAvatar.tapReleased = false;
        this.touchActive = false;
        if (this.leftSelected != -1) {
          this.toggleOption(-1, this.leftSelected);
          this.leftSelected = -1;
        } else if (this.rightSelected != -1) {
          this.toggleOption(1, this.rightSelected);
          this.rightSelected = -1;
        }
      }
    }
  }

  public final void initLayout() {
    second = new MenuItem(Strings.done, 0, this);
    second.posX = CanvasAvatar.centerX;
    second.posY = CanvasAvatar.screenHeight - ShopPanel.buttonHeight;
    // scrollOffset starts at the screen height, and release halves it toward 0.
    scrollOffset = CanvasAvatar.screenHeight;
    if (enabled != null) {
      ItemDef.log("");
      this.width = scale * 200;
      this.height = scale * 200;
      this.originX = (CanvasAvatar.screenWidth - width) / 2;
      this.originY = (CanvasAvatar.screenHeight - height) / 2;
      // e.g. scale 1 on a 320 by 480 screen gives a 200 by 200 panel at (60, 140) with rows 50
      // apart.
      this.rowHeight2 = height / 4;
      for (int i = 0; i < 3; i++) {
        enabled[i] = true;
      }
      enabled[3] = true;
      // optionStates is replaced with zeros on each call, so loadSettings has to fill it
      // afterwards.
      optionStates = new int[optionCount];
    }
  }

  public final void loadSettings() {
    initLayout();
    byte[] bs = GameUtil.loadBytes("ShowName", CanvasAvatar.activity);
    // With no stored record the volume keeps its current value and optionStates stays all zero
    // from initLayout.
    if (bs != null) {
      ByteArrayInputStream bytes = new ByteArrayInputStream(bs);
      DataInputStream in = new DataInputStream(bytes);
      try {
        // readByte is signed, so stored values from 0 to 100 come back unchanged.
        this.volume = in.readByte();
        optionStates = new int[optionCount];
        for (int i = 0; i < optionCount; i++) {
          optionStates[i] = in.readByte();
          // Option values above 1 are reset to 0.
          if (optionStates[i] > 1) {
            optionStates[i] = 0;
          }
        }
        bytes.close();
      } catch (IOException e) {
        // A short or unreadable record is deleted; values read before the failure stay in place.
        GameUtil.deleteRecord("ShowName");
      }
      refresh();
      SoundPlayer.setVolume(this.volume / 10);
    }
  }

  @Override
  public final void onEnter() {
    initLayout();
    // parentScreen is read from currentState before super.onEnter() runs; render, draw and release
    // all delegate to it.
    this.parentScreen = CanvasAvatar.currentState;
    super.onEnter();
    // loadSettings calls initLayout again, which replaces optionStates before the stored values
    // are read.
    loadSettings();
    // Option 2 shows state 1 unless the volume is 0.
    optionStates[2] = 1;
    if (this.volume == 0) {
      optionStates[2] = 0;
    }
    this.icons = new Bitmap[4];
    for (int i = 0; i < 4; i++) {
      // Folder is chosen by scaleFactor - 1, e.g. scaleFactor 2 uses imageFolders[1]; files a0 to
      // a3 are the normal and pressed arrows that draw picks between.
      this.icons[i] = GameUtil.loadAssetBitmap(Strings.imageFolders[CanvasAvatar.scaleFactor - 1] + "/menu/a" + i + ".png");
    }
  }

  @Override
  public final void release() {
    parentScreen.release();
    // e.g. 480 becomes 240, then 120, and so on; at 1, -1 >> 1 is -1, so the offset reaches
    // exactly 0.
    if (this.scrollOffset != 0) {
      // halve the remaining offset each frame
      this.scrollOffset += -this.scrollOffset >> 1;
      if (this.scrollOffset < 0) {
        this.scrollOffset = 0;
      }
    }
  }
}
