/*
 * The Next soft-key handler for TutorialScreen. While pages remain, it advances lineIndex and
 * resizes the box. On the last page of some levels it also points the camera at the first step
 * target. A press on the final page finishes the step in a way chosen by GameMap.levelId: it drops
 * the tutorial, shows the next option or scene, or hides the box by resetting boxY and
 * needsRedraw.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

final class NextPageAction implements Action {
   private TutorialScreen screen;

   NextPageAction(TutorialScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void performAction() {
      // lineIndex is 0-based. With 3 pages, presses move it from 0 to 2, and the press on page 2
      // takes the else branch.
      if(this.screen.lineIndex < this.screen.lines.length - 1) {
         TutorialScreen current = this.screen;
         ++current.lineIndex;
         TutorialScreen.needsRedraw = true;
         this.screen.updateLayout();
         if(GameMap.levelId == 23) {
            // phase 1 means showPhases has run once. On its last page a marker is added at
            // stepX[phase - 1], which is stepX[0], and the camera is centred there.
            if(TutorialScreen.phase == 1 && this.screen.lineIndex == this.screen.lines.length - 1) {
               MapCamera.getInstance().centerOn(TutorialScreen.stepX[0] * TutorialScreen.zoom, TutorialScreen.zoom * 20);
               MapCamera.manualScroll = true;
               MapEffect effect = new MapEffect(-9, TutorialScreen.stepX[TutorialScreen.phase - 1], 50, 20);
               GameMap.actors2.addElement(effect);
               GameMap.sortActors(GameMap.actors2);
            }
         } else if(GameMap.levelId == 9 && TutorialScreen.choiceIndex == 1 && this.screen.lineIndex == this.screen.lines.length - 1) {
            MapCamera.getInstance().centerOn((float)TutorialScreen.stepX[0], 20.0F);
            MapCamera.manualScroll = true;
         }
      } else if(this.screen.lineIndex == this.screen.lines.length - 1) {
         MapCamera.manualScroll = false;
         if(100 == GameMap.levelId) {
            CanvasAvatar.softKeys = null;
         } else if(CanvasAvatar.currentState == MapScreen.instance && this.screen.optionLines != null && TutorialScreen.optionIndex == this.screen.optionLines.length) {
            this.screen.showOptions();
         } else {
            if(GameMap.levelId == 24) {
               // sceneIndex has already been advanced by showScene. Scenes 3 to 6 replace the soft
               // keys with a new TutorialScreen and show the next scene at once; the return skips
               // the box reset below.
               if(TutorialScreen.sceneIndex == 3 || TutorialScreen.sceneIndex == 4 || TutorialScreen.sceneIndex == 5 || TutorialScreen.sceneIndex == 6) {
                  TutorialScreen.removeOverlays();
                  CanvasAvatar.softKeys = new TutorialScreen();
                  CanvasAvatar.softKeys.showScene();
                  TutorialScreen.needsRedraw = true;
                  return;
               }

               // The box is hidden unless sceneIndex is 7, a redraw is pending and the tutorial is
               // not paused. In that case the ending marker goes beside FarmScreen.lastTarget.
               if(TutorialScreen.sceneIndex != 7 || !TutorialScreen.needsRedraw || TutorialScreen.paused) {
                  this.screen.boxY = 5;
                  TutorialScreen.needsRedraw = false;
                  return;
               }

               this.screen.endWithEffect(FarmScreen.lastTarget.x + 27 + 50, 178);
               return;
            }

            if(GameMap.levelId == 25) {
               if(TutorialScreen.stageIndex == this.screen.stageLines.length - 1) {
                  CanvasAvatar.softKeys = null;
               }

               this.screen.boxY = 5;
               TutorialScreen.needsRedraw = false;
            } else {
               // Level 13 rewinds to the first page and shows the next dialog step. After
               // endWithEffect sets paused, the box is hidden instead.
               if(GameMap.levelId == 13) {
                  this.screen.lineIndex = 0;
                  if(!TutorialScreen.paused) {
                     this.screen.showDialogStep();
                     return;
                  }
               }

               this.screen.boxY = 5;
               TutorialScreen.needsRedraw = false;
            }
         }
      }

   }
}
