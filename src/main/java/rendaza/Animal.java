/*
 * Farm animal actor that wanders the home pen on a 24-pixel grid, picks items of its kind to go
 * to, and animates a small puff and an occasional hop. The constructor sets kind 1 and state 7.
 * placeAtStart and pickTarget choose grid cells from FarmScreen.homeArea, setPath jitters a given
 * point, and tryMove turns a step into a velocity. Each update advances the shared animation
 * counter that paint reads, chooses the frame and hop offset, then calls Monster.update. The width
 * and height fields serve as the animal's current coordinates here.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public final class Animal extends Monster
{

    /**
     * An animation.x of -10 flags the puff as not yet placed, so the first update anchors it to
     * the animal. A random starting z keeps the puffs of different animals out of step.
     */
    public Animal(int id, byte variant)
    {
        super(id, variant);
        idleTimer = 0;
        leaderId = 0;
        kind = 1;
        state = 7;
        animation = new Position3D(-10, 0, GameUtil.randomBelow(8));
    }

    @Override
    public final void placeAtStart()
    {
        target = new Position3D();
        // The same cell is written to target, to the current position and to targetX, so the
        // animal starts standing on its goal. Example: a column pick of 3 gives homeArea.x + 72,
        // and a row pick of 1 gives homeArea.y + 36.
        target.x = width = targetX = FarmScreen.homeArea.x + GameUtil.randomBelow(FarmScreen.columnCount - 1) * 24;
        target.y = height = targetY = FarmScreen.homeArea.y + 12 + GameUtil.randomBelow(2) * 24;
    }

    @Override
    public final void setPath(Position3D position3d)
    {
        // Each axis is offset by randomBelow(20) minus 10, so several animals sent to one point do
        // not stack exactly.
        target = new Position3D(position3d.x - 10 + GameUtil.randomBelow(20), position3d.y - 10 + GameUtil.randomBelow(20));
    }

    @Override
    public final void paint(Painter2 p2)
    {
        super.paint(p2);
        // puff next to the animal that grows with the animation counter
        if(animation.z < 16)
        {
            p2.setColor(TailChain.colors[GameMap.mapType]);
            // Example with z at 8: the ellipse box starts 4 left of and 2 above the anchor and is
            // 8 by 4, with every value multiplied by CanvasAvatar.scaleFactor.
            p2.drawRoundStroke((animation.x - animation.z / 2) * CanvasAvatar.scaleFactor, (animation.y - animation.z / 4) * CanvasAvatar.scaleFactor, animation.z * CanvasAvatar.scaleFactor, (animation.z / 2) * CanvasAvatar.scaleFactor, animation.z * CanvasAvatar.scaleFactor, animation.z * CanvasAvatar.scaleFactor);
        }
    }

    @Override
    public final boolean tryMove(int dx, int dy)
    {
        // Returns true unless a velocity was set. That happens when the action state is not 0 or
        // 1, or when the destination cell is blocked.
        boolean blocked = true;
        if(actionState == -1)
        {
            velocityX = 0;
            velocityY = 0;
        } else
        if(actionState == 0 || actionState == 1)
        {
            actionState = 1;
            if(!GameMap.isBlocked(targetX + dx, targetY + dy))
            {
                blocked = false;
                // Only the sign of dx and dy matters: a moving axis gets plus or minus moveSpeed,
                // while a zero component leaves that axis's previous velocity unchanged.
                if(dx != 0)
                    if(dx > 0)
                        velocityX = moveSpeed;
                    else
                        velocityX = -moveSpeed;
                if(dy != 0)
                    if(dy > 0)
                        velocityY = moveSpeed;
                    else
                        velocityY = -moveSpeed;
            } else
            {
                velocityX = 0;
                velocityY = 0;
            }
        } else
        {
            velocityX = 0;
            velocityY = 0;
        }
        return blocked;
    }

    @Override
    public final void update()
    {
        if(animation.z == 6 || animation.x == -10)
        {
            // The puff is re-anchored on the first call and whenever z reaches 6. It sits 3 pixels
            // to the left of the animal, or 3 to the right when dirIndex is 2 and the animal faces
            // left.
            animation.x = width + (dirIndex != 2 || defaultDir != DIR_LEFT ? -3 : 3);
            animation.y = height + 2;
        }
        animation.z++;
        // z cycles from 0 up to (3 - dirIndex) * 17, for example 0 to 34 when dirIndex is 1. It is
        // held at 0 while hopping, so no puff grows during a hop.
        if(animation.z > (3 - dirIndex) * 17 || idleTimer > 0)
            animation.z = 0;
        frameIndex = EffectPlayer.findItemDef((int)type).frameTable[actionState][animIndex];
        // An 8-step hop starts when randomBelow(100) returns 2 while the animal is not already
        // hopping and is in action state 0.
        if(GameUtil.randomBelow(100) == 2 && idleTimer <= 0 && actionState == 0)
            idleTimer = 8;
        if(idleTimer > 0)
        {
            // Hop trace for timer values 8, 5, 4 and 1: frameIndex becomes 2, 3, 3 and 4, and
            // yOffset becomes -6, -9, -8 and -5. This lifts the sprite and then drops it back.
            frameIndex = (byte)(2 - idleTimer / 3 + 2);
            idleTimer--;
            yOffset = idleTimer;
            if(yOffset >= 4)
                yOffset = (byte)(4 - idleTimer % 4);
            yOffset += 5;
            yOffset = (byte)-yOffset;
        } else
        {
            yOffset = 0;
        }
        // Runs last, so the frame index and yOffset are already set when Monster.update runs.
        super.update();
    }

    @Override
    public final void pickTarget()
    {
        // Same grid as placeAtStart, but starts 30 pixels in and uses columnCount-2 columns.
        target = new Position3D(FarmScreen.homeArea.x + 30 + GameUtil.randomBelow(FarmScreen.columnCount - 2) * 24, FarmScreen.homeArea.y + 12 + GameUtil.randomBelow(2) * 24);
    }

    @Override
    public final MovingActor pickRandomTarget()
    {
        // Takes a random entry from the FarmScreen list for this kind and rejects it, returning
        // null, when its tile is blocked or its state is not 0. Callers must handle a null result.
        MovingActor item = (MovingActor)FarmScreen.itemsByKind[kind].elementAt(GameUtil.randomBelow(FarmScreen.itemsByKind[kind].size()));
        if(GameMap.isBlocked(item.width, item.height) || item.state != 0)
            item = null;
        return item;
    }

    /**
     * Counts down the frames of a hop; 0 means the animal is not hopping.
     */
    private byte idleTimer;
    public static int maxLevel = 5;
    /**
     * Holds the puff anchor in x and y, with z as the puff's growth counter.
     */
    private Position3D animation;

}
