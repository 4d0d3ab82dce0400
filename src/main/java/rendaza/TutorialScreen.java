/*
 * Step-by-step tutorial overlay: a speech bubble of wrapped text with Menu and Next soft keys.
 * Each show method loads its page set on first use, records the view the bubble belongs to and
 * fills the static stepX, stepY and keyCodes tables. It then usually places a -9 MapEffect marker
 * and centres the camera on the current target, wraps the page into CanvasAvatar.softKeys and
 * advances its own static counter. NextPageAction pages through the lines and calls back into
 * these methods, and isExpectedKey checks input against keyCodes. Progress lives in static fields,
 * so it carries over when a new TutorialScreen replaces softKeys.
 */
package rendaza;

import android.graphics.Bitmap;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class TutorialScreen extends GameScreen {
   /**
    * render draws the bubble, and update blocks keys, only while CanvasAvatar.currentState is this
    * view.
    */
   public static BaseScreen currentView;
   private int padding;
   int boxY;
   private int boxHeight;
   int lineIndex;
   /**
    * Pages of wrapped text, indexed as lines[page][row]; wrapLines builds it.
    */
   String[][] lines;
   public byte blinkFrame;
   /**
    * Target x positions for the current step. Whichever show method ran last replaces them, and
    * NextPageAction reads stepX[0] on some last pages.
    */
   static short[] stepX = null;
   private static short[] stepY = null;
   /**
    * Keys that isExpectedKey accepts, indexed by the current step counter minus one.
    */
   private static byte[] keyCodes = null;
   /**
    * While true, the bubble is drawn on every frame, the inherited render and update run, and
    * directional keys are cleared. NextPageAction clears it to hide the box.
    */
   public static boolean needsRedraw;
   public static Bitmap overlayBitmap = null;
   public static Bitmap shadowBitmap = null;
   public static int dialogStep = 0;
   private static int textStep = 0;
   private String[][] stepLines = null;
   String[][] optionLines = null;
   public static int choiceIndex = 0;
   public static int stageIndex = 0;
   public static boolean paused = false;
   /**
    * Map selections that showOptions applies for option pages 0 to 4.
    */
   private static byte[] levelIds = new byte[]{3, 7, 4, 1, 5};
   static int phase = 0;
   private String[][] phaseLines = null;
   private String[][] choiceLines = null;
   private String[][] phaseTexts = null;
   private String[][] labelTexts = null;
   private String[][] sceneTexts = null;
   static int optionIndex = 0;
   private static int labelIndex = 0;
   static int sceneIndex = 0;
   String[][] stageLines = null;

   /**
    * Resets paused and needsRedraw for every screen but leaves the step counters alone, so a
    * replacement screen continues from the last step. third holds Next and first holds Menu.
    */
   public TutorialScreen() {
      paused = false;
      needsRedraw = true;
      this.padding = 10;
      lineIndex = 0;
      this.third = new MenuItem(Strings.next, new NextPageAction(this));
      this.first = new MenuItem(Strings.menu, new OpenMenuAction());
   }

   /**
    * Wraps each page to the screen width minus both paddings and 35 times CanvasAvatar.scale;
    * width 240, padding 10 and scale 1 give 185. updateLayout then sizes the box for lineIndex,
    * which must be a valid page of the new array, as 0 is.
    */
   private void wrapLines(String[] pages) {
      this.lines = new String[pages.length][];

      for(int index = 0; index < this.lines.length; ++index) {
         this.lines[index] = TextRenderer.textFont.wrap(pages[index], CanvasAvatar.screenWidth - (this.padding << 1) - CanvasAvatar.scale * 35);
      }

      this.updateLayout();
      needsRedraw = true;
   }

   /**
    * Returns true whenever paused, so any key passes once the ending is shown. Otherwise the key
    * must equal keyCodes at the level's counter minus one, because the show methods increment
    * first. For example, on level 23 after showPhases has run twice, only keyCodes[1] matches.
    * Levels 9, 23, 25 and 57 use choiceIndex, phase, stageIndex and textStep respectively; every
    * other level returns false.
    */
   public static boolean isExpectedKey(int key) {
      boolean matched = true;
      if(!paused) {
         switch(GameMap.levelId) {
         case 9:
            if(choiceIndex - 1 < keyCodes.length && key == keyCodes[choiceIndex - 1]) {
               return matched;
            }
         case 10:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
         case 24:
         case 26:
         case 27:
         case 28:
         case 29:
         case 30:
         case 31:
         case 32:
         case 33:
         case 34:
         case 35:
         case 36:
         case 37:
         case 38:
         case 39:
         case 40:
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         default:
            break;
         case 23:
            if(phase - 1 < keyCodes.length && key == keyCodes[phase - 1]) {
               return matched;
            }
            break;
         case 25:
            if(stageIndex <= keyCodes.length && key == keyCodes[stageIndex - 1]) {
               return matched;
            }
            break;
         case 57:
            if(textStep <= keyCodes.length && key == keyCodes[textStep - 1]) {
               return matched;
            }
         }

         matched = false;
      }

      return matched;
   }

   public static void init() {
   }

   /**
    * The ending shared by the tutorials. It pauses, removes all markers, places one marker at (x,
    * y), centres the camera there scaled by CanvasAvatar.scale and shows the hint pages. Being
    * paused lets isExpectedKey accept any key and keeps NextPageAction from starting the ending
    * again on levels 13 and 24.
    */
   final void endWithEffect(int x, int y) {
      this.lineIndex = 0;
      paused = true;
      removeOverlays();
      MapEffect effect = new MapEffect(-9, x, y, 20);
      GameMap.actors2.addElement(effect);
      GameMap.sortActors(GameMap.actors2);
      MapCamera.getInstance().centerOn(CanvasAvatar.scale * x, CanvasAvatar.scale * y);
      MapCamera.manualScroll = true;
      String[] endingLines = CanvasAvatar.texts.tutorialHint();
      CanvasAvatar.softKeys.wrapLines(endingLines);
   }

   /**
    * Maps sceneIndex to a stepX slot as showScene does for 0 to 4, such as 3 to slot 1. It starts
    * a new screen's scene only while that slot exists in whichever stepX array was set last.
    */
   public static void enterScene() {
      int stepIndex = sceneIndex;
      if(sceneIndex < 3) {
         stepIndex = 0;
      } else if(sceneIndex == 3) {
         stepIndex = 1;
      } else if(sceneIndex == 4) {
         stepIndex = 2;
      }

      if(stepIndex < stepX.length) {
         CanvasAvatar.softKeys = new TutorialScreen();
         CanvasAvatar.softKeys.showScene();
      }
   }

   /**
    * The box fits the page's rows plus twice level, with a floor of two rows. With line height 12
    * and level 4, a one-row page gets 32 instead of 20.
    */
   final void updateLayout() {
      this.boxHeight = this.lines[this.lineIndex].length * TextRenderer.getLineHeight() + (level << 1);
      if(this.boxHeight < (TextRenderer.getLineHeight() << 1) + (level << 1)) {
         this.boxHeight = (TextRenderer.getLineHeight() << 1) + (level << 1);
      }

      this.boxY = 5;
   }

   /**
    * Objects in state 1 are cast to MapEffect, and those of type -9 are removed. After a removal
    * the index steps back, so the element that shifted into that place is also checked.
    */
   static void removeOverlays() {
      for(int index = 0; index < GameMap.actors2.size(); ++index) {
         GameObject object = (GameObject)GameMap.actors2.elementAt(index);
         if(object.state == 1) {
            MapEffect effect = (MapEffect)object;
            if(effect.type == -9) {
               GameMap.actors2.removeElement(object);
               --index;
            }
         }
      }

   }

   /**
    * Stage 0 fills the tables, and a call after the last page runs the ending instead. Each other
    * call marks target stageIndex, centres the camera on it scaled by zoom, shows page stageIndex
    * and then increments. At stage 1, earlier markers are removed first.
    */
   public final void showStage(BaseScreen view) {
      if(this.stageLines == null) {
         this.stageLines = CanvasAvatar.texts.tutorialFarm();
      }

      currentView = view;
      if(stageIndex == 0) {
         stepX = new short[]{372, -1, -1, 220};
         stepY = new short[]{25, -1, -1, 25};
         keyCodes = new byte[]{52, -1, -1, 24};
      } else if(stageIndex == this.stageLines.length) {
         this.endWithEffect(170, 150);
         return;
      }

      if(stageIndex == 1) {
         removeOverlays();
      }

      MapEffect effect = new MapEffect(-9, stepX[stageIndex], stepY[stageIndex], 20);
      GameMap.actors2.addElement(effect);
      GameMap.sortActors(GameMap.actors2);
      MapCamera.getInstance().centerOn(stepX[stageIndex] * zoom, zoom * 20);
      MapCamera.manualScroll = true;
      CanvasAvatar.softKeys.wrapLines(this.stageLines[stageIndex]);
      ++stageIndex;
   }

   @Override
   public final void render(Painter2 painter) {
      if(currentView == CanvasAvatar.currentState && CanvasAvatar.activeDialog == null && CanvasAvatar.overlayMenu == null) {
         CanvasAvatar.applyCameraOffset(painter);
         painter.translate(0, CanvasAvatar.infoState);
         // Blink the bubble unless a redraw is pending
         if(needsRedraw || CanvasAvatar.frameCounter % 20 > 2) {
            SpeechBubble.drawBubbleFrame(painter, this.padding, this.boxY, CanvasAvatar.screenWidth - (this.padding << 1), this.boxHeight, -1, 0, 0);
            if(this.lines != null && this.lines[this.lineIndex] != null) {
               int singleLineShift = 0;
               if(this.lines[this.lineIndex].length == 1) {
                  singleLineShift = 2;
               }

               for(int row = 0; row < this.lines[this.lineIndex].length; ++row) {
                  TextRenderer.textFont.drawString(painter, this.lines[this.lineIndex][row], this.padding + (CanvasAvatar.screenWidth - (this.padding << 1)) / 2, this.boxY + this.boxHeight / 2 - this.lines[this.lineIndex].length * TextRenderer.getLineHeight() / 2 + row * TextRenderer.getLineHeight() - singleLineShift, 2);
               }

               // blinkFrame cycles through 0 to 7.
               ++this.blinkFrame;
               if(this.blinkFrame >= 8) {
                  this.blinkFrame = 0;
               }

               if(CanvasAvatar.currentState == MapScreen.instance) {
                  painter.translate((int)(-MapScreen.scrollX + MapScreen.getInstance().offsetX), (int)(-MapScreen.scrollY + MapScreen.getInstance().offsetY));
               } else {
                  painter.translate(-((int)MapCamera.getInstance().scrollX), -((int)MapCamera.getInstance().scrollY));
               }
            }
         }

         // The inherited render runs only while needsRedraw is set; the camera offset and a
         // full-screen clip are applied again afterwards.
         if(needsRedraw) {
            super.render(painter);
            CanvasAvatar.applyCameraOffset(painter);
            Painter2.clipRect(0, 0, CanvasAvatar.screenWidth, CanvasAvatar.screenHeight);
         }

      }
   }

   /**
    * The first call sets one target and key, places a marker 12 to the right of the target at y
    * 135 and centres the camera. Later calls only turn on manual scrolling, and once textStep
    * reaches the page count the ending runs instead. The page is shown before textStep is
    * incremented, so level 57 checks keyCodes[textStep - 1].
    */
   public final void showPhaseText(BaseScreen view) {
      if(this.phaseLines == null) {
         this.phaseLines = CanvasAvatar.texts.tutorialClothes();
      }

      currentView = view;
      if(textStep == 0) {
         stepX = new short[]{192};
         keyCodes = new byte[]{56};
         MapEffect effect = new MapEffect(-9, stepX[textStep] + 12, 135, 20);
         GameMap.actors2.addElement(effect);
         GameMap.sortActors(GameMap.actors2);
         MapCamera.getInstance().centerOn((float)(stepX[textStep] + 12), CanvasAvatar.scale * 130);
      } else {
         if(textStep == this.phaseLines.length) {
            this.endWithEffect(180, 240);
            return;
         }

         MapCamera.manualScroll = true;
      }

      CanvasAvatar.softKeys.wrapLines(this.phaseLines[textStep]);
      ++textStep;
   }

   @Override
   public final void update() {
      // While needsRedraw is set, the three soft keys are combined and saved in the screen
      // renderer before the inherited update runs.
      if(needsRedraw) {
         CanvasAvatar.screenRenderer.combine(first, second, this.third);
         CanvasAvatar.screenRenderer.save();
         super.update();
      }

      // Block directional keys while the tutorial text is shown
      if(needsRedraw && currentView == CanvasAvatar.currentState && CanvasAvatar.overlayMenu == null && CanvasAvatar.activeDialog == null && this.lines != null) {
         CanvasAvatar.keyHeld[2] = CanvasAvatar.keyHeld[4] = CanvasAvatar.keyHeld[6] = CanvasAvatar.keyHeld[8] = false;
      }

   }

   /**
    * Ends the tutorial when optionIndex reaches levelIds.length + 1, which is 6, by clearing
    * softKeys and isLoading. Pages 0 to 4 also select levelIds[optionIndex] on MapScreen; page 5
    * only shows text.
    */
   public final void showOptions() {
      if(optionIndex == levelIds.length + 1) {
         CanvasAvatar.softKeys = null;
         CanvasAvatar.isLoading = false;
      } else {
         if(this.optionLines == null) {
            this.optionLines = CanvasAvatar.texts.tutorialCity();
         }

         currentView = MapScreen.instance;
         needsRedraw = true;
         if(optionIndex < levelIds.length) {
            MapScreen.getInstance().selectedIndex = levelIds[optionIndex];
         }

         CanvasAvatar.softKeys.wrapLines(this.optionLines[optionIndex]);
         ++optionIndex;
      }
   }

   /**
    * Rebuilds the three targets and keys on every call. The first call only marks stepX[0]. Later
    * calls also centre the camera on the target, and a call with choiceIndex 3 runs the ending.
    * For example, the second call marks 312 and leaves choiceIndex at 2, so keyCodes[1] is the
    * expected key.
    */
   public final void showChoices() {
      if(this.choiceLines == null) {
         this.choiceLines = CanvasAvatar.texts.tutorialEntertainment();
      }

      currentView = GameState.instance;
      stepX = new short[3];
      stepX[0] = 180;
      stepX[1] = 312;
      stepX[2] = 720;
      keyCodes = new byte[]{10, 100, 107};
      if(choiceIndex != 0) {
         if(choiceIndex == stepX.length) {
            this.endWithEffect(288, 150);
            return;
         }

         MapCamera.getInstance().centerOn(stepX[choiceIndex] * zoom, zoom * 20);
         MapCamera.manualScroll = true;
      }

      MapEffect effect = new MapEffect(-9, stepX[choiceIndex], 50, 20);
      GameMap.actors2.addElement(effect);
      GameMap.sortActors(GameMap.actors2);
      CanvasAvatar.softKeys.wrapLines(this.choiceLines[choiceIndex]);
      ++choiceIndex;
   }

   /**
    * Works like showChoices, with five keys for the three targets. The first call places no marker
    * or camera move; NextPageAction adds both for stepX[0] on that step's last page.
    */
   public final void showPhases() {
      if(this.phaseTexts == null) {
         this.phaseTexts = Strings.getPhaseTexts();
      }

      currentView = GameState.instance;
      stepX = new short[3];
      stepX[0] = 865;
      stepX[1] = 445;
      stepX[2] = 95;
      keyCodes = new byte[]{57, 104, 58, 100, 107};
      if(phase != 0) {
         if(phase == stepX.length) {
            this.endWithEffect(640, 150);
            return;
         }

         MapCamera.getInstance().centerOn(stepX[phase] * zoom, zoom * 20);
         MapCamera.manualScroll = true;
         MapEffect effect = new MapEffect(-9, stepX[phase], 50, 20);
         GameMap.actors2.addElement(effect);
         GameMap.sortActors(GameMap.actors2);
      }

      CanvasAvatar.softKeys.wrapLines(this.phaseTexts[phase]);
      ++phase;
   }

   /**
    * No marker or camera change. labelIndex is not checked against the page count here, so callers
    * must stop before it passes the last page.
    */
   public final void showLabels() {
      if(this.labelTexts == null) {
         this.labelTexts = Strings.getLabelTexts();
      }

      CanvasAvatar.softKeys.wrapLines(this.labelTexts[labelIndex]);
      ++labelIndex;
   }

   /**
    * The first scene takes the five targets from FarmScreen positions. Scenes 0 to 2 share slot 0,
    * scenes 3 to 6 use slots 1 to 4, and markers are placed only for scenes 0 to 2, 4 and 5. For
    * example, sceneIndex 4 marks slot 2, centres the camera on it, shows page 4 and leaves 5 for
    * NextPageAction. The farm's selected item is cleared afterwards.
    */
   public final void showScene() {
      if(this.sceneTexts == null) {
         this.sceneTexts = CanvasAvatar.texts.tutorialFarmPlots();
      }

      currentView = FarmScreen.instance;
      if(sceneIndex == 0) {
         stepX = new short[]{(short)(FarmScreen.getInstance().cells[0].tileX * GameMap.cellSize + 12), (short)(FarmScreen.secondTarget.x + 12), (short)FarmScreen.thirdTargetX, (short)FarmScreen.fourthTarget.x, (short)(FarmScreen.fifthTarget.x + 12)};
         stepY = new short[]{36, 36, (short)(FarmScreen.thirdTargetY + 15), 36, 36};
      }

      int stepIndex = sceneIndex;
      if(sceneIndex < 3) {
         stepIndex = 0;
      } else if(sceneIndex == 3) {
         stepIndex = 1;
      } else if(sceneIndex == 4) {
         stepIndex = 2;
      } else if(sceneIndex == 5) {
         stepIndex = 3;
      } else if(sceneIndex == 6) {
         stepIndex = 4;
      }

      if(sceneIndex < 3 || sceneIndex == 4 || sceneIndex == 5) {
         MapEffect effect = new MapEffect(-9, stepX[stepIndex], stepY[stepIndex], 20);
         GameMap.actors2.addElement(effect);
         GameMap.sortActors(GameMap.actors2);
      }

      MapCamera.getInstance().centerOn(stepX[stepIndex] * zoom, zoom * 36);
      MapCamera.manualScroll = true;
      CanvasAvatar.softKeys.wrapLines(this.sceneTexts[sceneIndex]);
      ++sceneIndex;
      FarmScreen.getInstance().selectedItem = null;
   }

   /**
    * Step 0 only sets the key. Steps 1 to 3 centre the camera on target dialogStep - 1 and mark
    * it, scaling by CanvasAvatar.scale rather than zoom. Later steps release manual scrolling, and
    * step stepLines.length runs the ending.
    */
   public final void showDialogStep() {
      if(this.stepLines == null) {
         this.stepLines = CanvasAvatar.texts.tutorialFishing();
      }

      currentView = GameState.instance;
      if(dialogStep == 0) {
         keyCodes = new byte[]{56};
      } else {
         if(dialogStep == this.stepLines.length) {
            this.endWithEffect(170, 170);
            return;
         }

         if(dialogStep < 4) {
            stepX = new short[]{12, 480, 230};
            stepY = new short[]{110, 110, 12};
            MapCamera.getInstance().centerOn(stepX[dialogStep - 1] * CanvasAvatar.scale, stepY[dialogStep - 1] * CanvasAvatar.scale);
            MapCamera.manualScroll = true;
            MapEffect effect = new MapEffect(-9, stepX[dialogStep - 1], stepY[dialogStep - 1], 20);
            GameMap.actors2.addElement(effect);
            GameMap.sortActors(GameMap.actors2);
         } else {
            MapCamera.manualScroll = false;
         }
      }

      CanvasAvatar.softKeys.wrapLines(this.stepLines[dialogStep]);
      ++dialogStep;
   }
}
