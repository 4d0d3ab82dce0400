package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

/**
 * Simulates and draws a chain of points hanging from an owner actor. attach computes two anchor
 * points from the owner's sprite frames and starts a jump sequence. When that sequence ends,
 * snapToAnchor stacks every segment on anchor 1 and enables the physics in update. Each update
 * pulls segments to within segLength of their neighbours, throws the last segment along a falling
 * arc, and switches to state 1 once a pass moves nothing; after that the free end wanders around a
 * pivot. update then mirrors segments into drawSegments by the owner's facing, and paint reads
 * only drawSegments.
 */
public final class TailChain {
      public Actor2 owner;
      /**
       * Plus one when the owner faces DIR_LEFT, minus one otherwise; it multiplies each segment's
       * offset when mirroring into drawSegments.
       */
      private int direction = 1;
      /**
       * Replaced in the constructor by 7 plus GameUtil.randomBelow(4); both segment arrays are
       * sized from it, so it must not change afterwards.
       */
      public byte segmentCount = 9;
      /**
       * Zero until snapToAnchor runs; update skips all chain physics while it is zero, and reset
       * clears it again.
       */
      private int ticks = 0;
      private static int defaultLength = 10;
      /**
       * Largest allowed gap between neighbouring segments; set to 7 on entering state 1, shrunk
       * towards 4 while active and set to 2 once grounded.
       */
      public int segLength;
      /**
       * Horizontal step added to the last segment on every tick it is above the ground line.
       */
      private static int gravityX = 10;
      private static int reserved = 0;
      /**
       * Indexed by GameMap.mapType in paint, so that value must be 0 or 1.
       */
      public static int[] colors = new int[]{-4199950, -6435625};
      /**
       * Vertical velocity of the last segment, added to its y and then incremented, so a negative
       * start moves it up, slows it and lets it fall back.
       */
      private int dropSpeed = -8;
      /**
       * 0 while the chain is still being straightened, 1 after a pass that moves no segment; only
       * reset returns it to 0.
       */
      public int state = 0;
      /**
       * -1 when idle; attach sets it to 0 to run the jump sequence in update, and paint draws
       * nothing until it is -1 again.
       */
      public int jumpTimer = -1;
      private int blinkPeriod = 25;
      /**
       * Two blink counters kept in z, with x = -10 marking a point that has not been placed yet.
       */
      private Position3D[] sparks;
      /**
       * Item id looked up for the blinking icon in paint; values above 0 also enable the sway in
       * state 1.
       */
      public int targetIndex = -1;
      public boolean active = false;
      public boolean grounded = false;
      public boolean pendingReset = false;
      private boolean settled = false;
      /**
       * Two root positions computed by attach; copyAnchor moves segment 0 onto one of them.
       */
      private Position3D[] anchors;
      private int swayPhase = 0;
      private int swayTimer = 0;
      private int idleTimer;
      /**
       * Simulation positions; drawSegments holds the same points mirrored around the owner for
       * paint.
       */
      public Position3D[] segments;
      public Position3D[] drawSegments;
      /**
       * Centre of the wander area; z doubles as a flag: -1 means the wander must be set up, 0
       * means it is running, and -2 is set once the chain settles.
       */
      private Position3D pivot;
      private Position3D target;
      private Position3D cursor;
      private int animFrame = 0;

      public TailChain() {
    	  this.segLength = defaultLength;
    	  this.segmentCount = (byte)(7 + GameUtil.randomBelow(4));
         this.sparks = new Position3D[2];

         for(int i = 0; i < 2; ++i) {
            this.sparks[i] = new Position3D(-10, 0, i * 15);
         }

         this.anchors = new Position3D[2];
         this.anchors[0] = new Position3D();
         this.anchors[1] = new Position3D();
         this.segments = new Position3D[this.segmentCount];
         this.drawSegments = new Position3D[this.segmentCount];

         for(int i = 0; i < this.segmentCount; ++i) {
            this.segments[i] = new Position3D();
            this.drawSegments[i] = new Position3D();
         }

         this.pivot = new Position3D(0, 0, -1);
         this.target = new Position3D(0, 0, -1);
         this.cursor = new Position3D();
      }

      public final void reset() {
         this.ticks = 0;
         this.state = 0;
         // New launch speed for the last segment, negative for any non-negative random value so
         // the end first rises.
         this.dropSpeed = -(10 + GameUtil.randomBelow(4));
         this.jumpTimer = -1;
         this.active = false;
         this.grounded = false;
         this.settled = false;
      }

      /**
       * Besides moving the root, sets the owner's actionState to 13 for anchor 1 and to 2
       * otherwise; update's active branch reads that value to alternate between the anchors.
       */
      public final void copyAnchor(int index) {
         this.segments[0].x = this.anchors[index].x;
         this.segments[0].y = this.anchors[index].y;
         if(index == 1) {
            this.owner.actionState = 13;
         } else {
            this.owner.actionState = 2;
         }

      }

      public final void attach(Actor2 actor) {
         this.owner = actor;
         if(actor.defaultDir == Actor.DIR_LEFT) {
            this.direction = 1;
         } else {
            this.direction = -1;
         }

         // reset sets jumpTimer to -1, so it must run before jumpTimer is set to 0 here.
         this.reset();
         this.jumpTimer = 0;
         this.targetIndex = 0;
         SpriteFrame frame = ItemRegistry.lookup(actor.items, 70);
         // Follows the frame to its layer when layerId is non-negative; frames 3 and 14 of that
         // layer give the two anchors.
         SpriteLayer layer = (SpriteLayer) (frame.layerId >= 0?ItemRegistry.findItem(frame.layerId):frame);
         SpritePart leftPart = ItemRegistry.parts[layer.frameIds[3]];
         SpritePart rightPart = ItemRegistry.parts[layer.frameIds[14]];
         int baseX = actor.width;
         int footY = actor.height + actor.offsetY;
         // Example with scale 2, width 40, offsetX[3] 5 and clipWidth 6: x = 40 + 10 + 12 = 62;
         // the y term subtracts 5 for each scale step above 1.
         this.anchors[0].x = baseX + layer.offsetX[3] * BaseScreen.scale + leftPart.clipWidth * BaseScreen.scale;
         this.anchors[0].y = footY + layer.offsetY[3] * BaseScreen.scale - (BaseScreen.scale - 1) * 5;
         this.anchors[1].x = baseX + layer.offsetX[14] * BaseScreen.scale + rightPart.clipWidth * BaseScreen.scale;
         this.anchors[1].y = footY + layer.offsetY[14] * BaseScreen.scale - (BaseScreen.scale - 1) * 5;
         this.pivot.z = -1;
         if(actor.targetId2 == GameMidlet.player.targetId2) {
            GameState.setState((byte)13);
         }

      }

      public final void paint(Painter2 painter) {
         if(this.owner != null && !this.pendingReset && this.jumpTimer == -1) {
            // The translate is undone at the end of the method under the same condition, so the
            // two must stay paired.
            if(BaseScreen.scale > 1) {
               painter.translate(0, this.owner.height);
            }

            if(this.state != 0) {
               if(!this.grounded && this.sparks[0].x > MapCamera.getInstance().scrollX && this.sparks[0].x < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
                  painter.setColor(colors[GameMap.mapType]);
               }
            }

            painter.setColor(-8091768);

            // Draws the chain only when its first or last segment lies inside the camera's
            // horizontal view.
            if(this.drawSegments[0].x > MapCamera.getInstance().scrollX && this.drawSegments[0].x < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth || this.drawSegments[this.segmentCount - 1].x > MapCamera.getInstance().scrollX && this.drawSegments[this.segmentCount - 1].x < MapCamera.getInstance().scrollX + CanvasAvatar.screenWidth) {
               int i = 0;

               while(true) {
                  // Links run from i to i+1 while i < segmentCount-1-state: with 9 segments, state
                  // 1 draws links up to segment 7 and leaves the wandering end unlinked.
                  if(i >= this.segmentCount - 1 - this.state) {
                     if(this.state == 0 && this.drawSegments[this.segmentCount - 1].y < this.owner.height + this.owner.offsetY + 10) {
                        ShopPanel.drawClipped(this.drawSegments[this.segmentCount - 1].x, this.drawSegments[this.segmentCount - 1].y, 2, 2, 0, painter);
                     }

                     Painter2.drawBitmapAnchored(BattleScreen3.sharedBitmap, this.drawSegments[this.segmentCount - 2].x, this.drawSegments[this.segmentCount - 2].y, 3);
                     if(this.active && this.targetIndex > 0) {
                        BattleScreen3.sharedFont.drawFrameAt(this.animFrame / 3 + 0, this.drawSegments[this.segmentCount - 2].x + 2, this.drawSegments[this.segmentCount - 2].y + 4, 0, Painter2.RIGHT | Painter2.TOP);
                        if(CanvasAvatar.frameCounter % 10 > 5) {
                           EmptySpriteFrame icon = (EmptySpriteFrame)ItemRegistry.findItem((short)this.targetIndex);
                           if(icon != null) {
                              icon.drawFrame(this.owner.width * BaseScreen.scale, this.owner.height - BaseScreen.scale * 55, 3);
                           }
                        }
                     }
                     break;
                  }

                  // Links whose lower end reaches owner.height + offsetY + 20 or beyond are not
                  // drawn.
                  if(this.drawSegments[i + 1].y < this.owner.height + this.owner.offsetY + 20) {
                     painter.drawLine(this.drawSegments[i].x, this.drawSegments[i].y, this.drawSegments[i + 1].x, this.drawSegments[i + 1].y);
                  }

                  ++i;
               }
            }

            if(BaseScreen.scale > 1) {
               painter.translate(0, -this.owner.height);
            }

         }
      }

      /**
       * Called when the jump sequence ends: restores segLength and, by making ticks non-zero,
       * starts the physics in update from a chain stacked on anchor 1.
       */
      public final void snapToAnchor() {
         ++this.ticks;
         this.segLength = defaultLength;

         for(int i = 0; i < this.segmentCount; ++i) {
            this.segments[i].x = this.anchors[1].x;
            this.segments[i].y = this.anchors[1].y;
         }

      }

      public final void update() {
         int i;
         if(this.owner != null) {
            ++this.animFrame;
            if(this.animFrame >= 6) {
               this.animFrame = 0;
            }

            if(this.ticks != 0) {
               if(this.state == 1) {
                  // In state 1 the middle segments sag 6 units each tick before the constraint
                  // passes pull them back.
                  for(i = 1; i < this.segmentCount - 2; ++i) {
                     Position3D seg = this.segments[i];
                     seg.y += 6;
                  }

                  if(!this.settled || this.targetIndex <= 0) {
                     this.swayTimer = GameUtil.randomBelow(20);
                  } else {
                     // Sway: phase 1 shifts segments left by 6, phases 5 to 7 shift them right by
                     // 6, and after phase 14 it waits swayTimer ticks before starting again.
                     ++this.swayPhase;
                     if(this.swayPhase < 2) {
                        for(i = 1; i < this.segmentCount; ++i) {
                           Position3D seg = this.segments[i];
                           seg.x -= 6;
                        }
                     } else if(this.swayPhase > 4 && this.swayPhase < 8) {
                        for(i = 1; i < this.segmentCount; ++i) {
                           Position3D seg = this.segments[i];
                           seg.x += 6;
                        }
                     } else if(this.swayPhase > 14) {
                        --this.swayTimer;
                        if(this.swayTimer < 0) {
                           this.swayPhase = 0;
                           this.swayTimer = GameUtil.randomBelow(20);
                        }
                     }
                  }

                  // Only the default length is replaced, so the shrinking done while active is not
                  // undone.
                  if(this.segLength == defaultLength) {
                     this.segLength = 7;
                  }
               }

               boolean moved = false;
               int last = this.segmentCount - 1;
               // In state 1 without grounding, the forward pass stops before the last segment and
               // leaves it to the wander code.
               int slack = this.grounded?0:1;
               int dist = 0;

               // pull each segment towards the previous one
               for(int j = 1; j < this.segmentCount - this.state * slack; ++j) {
                  dist = GameUtil.distance(this.segments[j].x, this.segments[j].y, this.segments[j - 1].x, this.segments[j - 1].y);
                  // A gap over segLength+1 moves segment j towards j-1 by the excess; the >>10
                  // divides by 1024, so an excess of 5 along a cosine of 1024 gives dx 5.
                  if(dist > this.segLength + 1) {
                     moved = true;
                     int excess = dist - this.segLength;
                     int angle = GameUtil.getAngle(this.segments[j - 1].x - this.segments[j].x, -(this.segments[j - 1].y - this.segments[j].y));
                     int dx = GameUtil.cos(GameUtil.normalizeAngle(angle)) * excess >> 10;
                     int dy = -(excess * GameUtil.sin(GameUtil.normalizeAngle(angle))) >> 10;
                     Position3D seg = this.segments[j];
                     seg.x += dx;
                     seg = this.segments[j];
                     seg.y += dy;
                  }
               }

               // Example: a dropSpeed of -12 moves the end up 12, then 11 and so on until it turns
               // and falls, while gravityX pushes it sideways.
               if(this.segments[last].y < this.owner.height + this.owner.offsetY + 5) {
                  Position3D tail = this.segments[last];
                  tail.x += gravityX;
                  tail = this.segments[last];
                  tail.y += this.dropSpeed;
                  ++this.dropSpeed;
               }

               // pull each segment towards the next one
               if(!this.grounded) {
                  // The backward pass runs from last-1 down to 1, so segment 0 stays at its
                  // anchor.
                  for(i = last - 1; i > 0; --i) {
                     dist = GameUtil.distance(this.segments[i].x, this.segments[i].y, this.segments[i + 1].x, this.segments[i + 1].y);
                     if(dist > this.segLength + 1) {
                        moved = true;
                        int angle = GameUtil.getAngle(this.segments[i + 1].x - this.segments[i].x, -(this.segments[i + 1].y - this.segments[i].y));
                        int excess = dist - this.segLength;
                        int dx = GameUtil.cos(GameUtil.normalizeAngle(angle)) * excess >> 10;
                        int dy = -(GameUtil.sin(GameUtil.normalizeAngle(angle)) * excess) >> 10;
                        Position3D seg = this.segments[i];
                        seg.x += dx;
                        seg = this.segments[i];
                        seg.y += dy;
                     }
                  }
               }

               if(!moved) {
                  this.state = 1;
               }
            }

            if(this.jumpTimer != -1) {
               ++this.jumpTimer;
               // Every fourth frame the owner switches between actionState 2 and 13; the sequence
               // ends at a switch from 2 to 13 once more than 16 ticks have passed.
               if(CanvasAvatar.frameCounter % 4 == 2) {
                  if(this.owner.actionState == 2) {
                     this.owner.actionState = 13;
                     if(this.jumpTimer > 16) {
                        this.snapToAnchor();
                        this.jumpTimer = -1;
                     }
                  } else {
                     this.owner.actionState = 2;
                  }
               }
            }

            if(this.active) {
               if(this.segLength > 4 && CanvasAvatar.frameCounter % 6 == 3) {
                  --this.segLength;
               }

               if(!this.grounded && CanvasAvatar.frameCounter % 6 == 3 && this.owner != GameMidlet.player) {
                  if(this.owner.actionState == 2) {
                     this.copyAnchor(1);
                  } else {
                     this.copyAnchor(0);
                  }
               }

               // Counts neighbouring pairs more than 1 apart in x; when none remain, the chain
               // settles and pivot.z becomes -2.
               if(this.grounded && this.segLength <= 4) {
                  this.segLength = 2;
                  int unsettled = 1;
                  if(!this.settled) {
                     unsettled = 0;

                     for(int j = 0; j < this.segmentCount - 1; ++j) {
                        Position3D seg = this.segments[j];
                        boolean close;
                        if(GameUtil.abs(this.segments[j + 1].x - seg.x) <= 1) {
                           close = true;
                        } else {
                           close = false;
                        }

                        if(!close) {
                           ++unsettled;
                        }
                     }
                  }

                  if(unsettled == 0 && !this.settled) {
                     this.pivot.z = -2;
                     this.settled = true;
                  }
               }
            }

            if(this.pendingReset && (this.owner.actionState == 2 || this.owner.actionState == 13)) {
               this.attach(this.owner);
               this.pendingReset = false;
            }

            if(this.state != 0) {
               for(i = 0; i < 2; ++i) {
                  if(this.sparks[i].z == 0 || this.sparks[i].x == -10) {
                     this.sparks[i].x = this.drawSegments[this.segmentCount - 2].x;
                     this.sparks[i].y = this.drawSegments[this.segmentCount - 2].y;
                  }

                  if(this.active) {
                     ++this.sparks[i].z;
                  }

                  Position3D spark = this.sparks[i];
                  ++spark.z;
                  // Each counter advances 1 per tick, or 2 while active, and wraps to 0 after 25,
                  // or after 35 while active; it is then reseeded at the second-last drawn
                  // segment.
                  if(this.sparks[i].z > this.blinkPeriod + (this.active?10:0)) {
                     this.sparks[i].z = 0;
                  }
               }
            }

            if(!this.grounded && this.state == 1) {
               if(this.pivot.z == -1) {
                  this.pivot.x = this.target.x = this.cursor.x = this.segments[this.segmentCount - 1].x;
                  this.pivot.y = this.target.y = this.cursor.y = this.segments[this.segmentCount - 1].y;
                  this.pivot.z = 0;
                  this.idleTimer = -1;
               }

               // dx and dy are taken before stepping, so a new target is picked on the tick after
               // the cursor arrives.
               int dx = this.cursor.x - this.target.x;
               int dy = this.cursor.y - this.target.y;
               if(this.idleTimer > 0) {
                  --this.idleTimer;
               }

               if((this.idleTimer <= 0 || this.active) && CanvasAvatar.frameCounter % 2 == 1) {
                  if(GameUtil.abs(dx) > 0) {
                     if(dx > 0) {
                        --this.cursor.x;
                     } else {
                        ++this.cursor.x;
                     }

                     this.segments[this.segmentCount - 1].x = this.cursor.x;
                  }

                  if(GameUtil.abs(dy) > 0) {
                     if(dy > 0) {
                        --this.cursor.y;
                     } else {
                        ++this.cursor.y;
                     }

                     this.segments[this.segmentCount - 1].y = this.cursor.y;
                  }
               }

               // target reached: wait, then pick a new point near the pivot
               if(GameUtil.abs(dx) <= 0 && GameUtil.abs(dy) <= 0) {
                  // After a new target is chosen around the pivot, the cursor waits idleTimer
                  // ticks before moving, unless active.
                  this.idleTimer = GameUtil.randomBelow(100) + 50;
                  this.target.x = this.pivot.x + 10 - GameUtil.randomBelow(20);
                  this.target.y = this.pivot.y + GameUtil.randomBelow(6);
               }
            }

            if(this.owner.defaultDir == Actor.DIR_LEFT) {
               this.direction = 1;
            } else {
               this.direction = -1;
            }

            // mirror segments around the owner for drawing
            for(i = 0; i < this.segmentCount; ++i) {
               int relX = this.segments[i].x - this.owner.width;
               // drawX = owner.width*scale + direction*(x - owner.width): width 40, scale 2, x 55
               // and direction -1 give 65. The second-last point moves only when the change
               // exceeds 1, which steadies the bitmap drawn there.
               if(i != this.segmentCount - 2 || GameUtil.abs(this.drawSegments[i].x - (this.owner.width * BaseScreen.scale + this.direction * relX)) > 1) {
                  this.drawSegments[i].x = this.owner.width * BaseScreen.scale + this.direction * relX;
               }

               this.drawSegments[i].y = this.segments[i].y;
            }

         }
      }
   }
