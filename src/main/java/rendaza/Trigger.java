/*
 * Plays a sprite animation once, optionally following an actor and starting with a random sound.
 * update advances frame once per call. When frame reaches the sprite's frameIndexes length, or no
 * sprite exists for typeIndex, advanceQueue removes the trigger from the GameMap list that kind
 * selects. paint is skipped while CircleMenuScreen is current; for kind 0 it first moves to the
 * target actor plus the offset, and it removes the trigger if that actor is gone.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;
import fennofen.com.TeaM.Avatar.GameMidlet;

public final class Trigger extends Actor {

    public byte kind;
    public short offsetX;
    public int targetId5;
    public short typeIndex;
    private byte frame;

    public Trigger() {
        state = 6;
        frame = 0;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Kind 0 selects actors, 1 actors2, 2 effects and 3 effectList; any other kind removes the
     * trigger from none of them.
     */
    private void advanceQueue() {
        switch (kind) {
            case 0:
                GameMap.actors.removeElement(this);
                return;
            case 1:
                GameMap.actors2.removeElement(this);
                return;
            case 2:
                GameMap.effects.removeElement(this);
                return;
            case 3:
                GameMap.effectList.removeElement(this);
                return;
            default:
                return;
        }
    }

    /**
     * Only x is checked. With screenWidth 480 and scaleFactor 2, the trigger must lie strictly
     * within player.x ± 280.
     */
    private boolean isNearPlayer() {
        return this.x > (GameMidlet.player.x - (CanvasAvatar.screenWidth / 2)) - (CanvasAvatar.scaleFactor * 20) && this.x < (GameMidlet.player.x + (CanvasAvatar.screenWidth / 2)) + (CanvasAvatar.scaleFactor * 20);
    }

    @Override
    public final void paint(Painter2 painter) {
        if (CanvasAvatar.currentState != CircleMenuScreen.getInstance()) {
            SpriteFrame3 sprite = ItemRegistry.findSprite(typeIndex);
            if (sprite != null) {
                if (kind == 0) {
                    Actor2 target = GameMap.findActor(targetId5);
                    if (target != null) {
                        this.x = (short) (target.x + offsetX);
                        this.y = (short) (target.y + offsetY);
                    } else {
                        advanceQueue();
                        return;
                    }
                }
                sprite.drawFrame(this.x, this.y, frame);
            }
        }
    }

    @Override
    public final void update() {
        SpriteFrame3 sprite = ItemRegistry.findSprite(typeIndex);
        if (sprite != null) {
            // Sounds play only on the first frame, when volume is above 0 and the trigger is near
            // the player.
            if (frame == 0) {
                switch (typeIndex) {
                    case 2:
                        if (AvatarNameScreen.instance.volume > 0 && isNearPlayer()) {
                            // Result 2 plays sound 45, 3 plays 44 and any other result plays 46.
                            switch (GameUtil.nextRandom(4)) {
                                case 2:
                                    SoundManager.playSound(45);
                                    break;
                                case 3:
                                    SoundManager.playSound(44);
                                    break;
                                default:
                                    SoundManager.playSound(46);
                                    break;
                            }
                        }
                    // Case 2 falls through into these empty cases, which only break.
                    case 3:
                    case 4:
                    default:
                        break;
                    case 5:
                        if (AvatarNameScreen.instance.volume > 0 && isNearPlayer()) {
                            // Results 1 to 3 play sounds 36 to 38 in order, and any other result
                            // plays 39.
                            switch (GameUtil.nextRandom(4)) {
                                case 1:
                                    SoundManager.playSound(36);
                                    break;
                                case 2:
                                    SoundManager.playSound(37);
                                    break;
                                case 3:
                                    SoundManager.playSound(38);
                                    break;
                                default:
                                    SoundManager.playSound(39);
                                    break;
                            }
                        }
                        break;
                }
            }
            // With frameIndexes of length 4, frames 0 to 3 are shown and the fourth update removes
            // the trigger.
            frame = (byte) (frame + 1);
            if (frame < sprite.frameIndexes.length) {
                return;
            }
        }
        // Also reached when no sprite exists for typeIndex, so such a trigger is dropped on its
        // first update.
        advanceQueue();
    }
}
