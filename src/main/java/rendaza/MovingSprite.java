/*
 * Animates an item sprite hopping between map positions over a cloud image. moveTo or attachTo
 * pick the start, the target and the phase kept in state3. update then moves x and y toward the
 * target while timer2, the height drawn above y, rises and falls. Phases 1 and 3 end by removing
 * the sprite from GameMap, and phase 2 is idle.
 */
package rendaza;

public final class MovingSprite extends Actor {

    public byte kind = 0;
    public int itemId = 0;
    public short typeId;
    public int targetX2;
    public int targetY2;
    private byte velocity = 0;
    private byte bobOffset = 0;
    private byte state3 = 0;
    private short timer2 = 0;

    public MovingSprite() {
        state = 5;
    }

    /**
     * timer starts at the duration of the frame definition of the item that ItemRegistry.findItem
     * returns for typeId, so that lookup has to find one.
     */
    public MovingSprite(byte kind, short typeId, int itemId) {
        this.itemId = itemId;
        state = 5;
        this.kind = kind;
        this.typeId = typeId;
        SpriteFrame frame = ItemRegistry.findItem(this.typeId);
        timer = ItemRegistry.frameDefs[frame.index].duration;
    }

    /**
     * With the actor present, the sprite hops from where it is to the actor in phase 1 and is
     * removed on arrival. Without it, phase 3 lifts the sprite 3 pixels per update and removes it
     * once timer2 passes 50.
     */
    public final void attachTo(int actorId) {
        Actor2 actor = GameMap.findActor(actorId);
        if (actor != null) {
            targetX2 = actor.x;
            targetY2 = actor.y;
            state3 = 1;
            timer2 = 0;
        } else {
            timer2 = 0;
            state3 = 3;
        }
        velocity = 6;
    }

    /**
     * sourceId -2 sets the sprite down at (x, y) at once. A found source actor starts a hop from
     * its position in phase 0. A missing one starts at (x, y) 100 pixels up and drops in phase 4.
     */
    public final void moveTo(int sourceId, short x, short y) {
        if (sourceId == -2) {
            this.x = x;
            this.y = y;
            state3 = 2;
        } else {
            Actor2 source = GameMap.findActor(sourceId);
            if (source != null) {
                this.x = source.x;
                this.y = source.y;
                state3 = 0;
                velocity = 6;
                timer2 = 0;
            } else {
                state3 = 4;
                this.x = x;
                this.y = y;
                this.timer2 = 100;
                velocity = 0;
            }
        }
        this.targetX2 = x;
        this.targetY2 = y;
    }

    @Override
    public final void paint(Painter2 painter) {
        Painter2.drawBitmapAnchored(GameMap.cloudImage, x, y + 1, 33);
        if (kind != 0) {
            timer = (short) (ItemRegistry.getFrame(typeId).height + 10);
            ItemRegistry.drawIcon(typeId, x, (bobOffset / 20) + y - timer2, 33);
        } else {
            ItemRegistry.findItem(typeId).drawAt(x, (bobOffset / 20) + y - timer2, 33);
        }
        // bobOffset runs 0, -2, ..., -20 and then resets, so bobOffset / 20 is -1 on one paint in
        // eleven and the item rises a pixel.
        bobOffset = (byte) (bobOffset - 2);
        if (bobOffset < -20) {
            bobOffset = 0;
        }
    }

    /** The item alone at (x, y), as the tap list's entry for it shows it. */
    @Override
    public final void paintExtra(Painter2 painter, int x, int y, boolean isMirrored) {
        if (kind != 0) {
            ItemRegistry.drawIcon(typeId, x, y, 33);
        } else {
            ItemRegistry.findItem(typeId).drawAt(x, y, 33);
        }
    }

    @Override
    public final void update() {
        switch (state3) {
            case 0:
            case 1:
                // The arithmetic shift rounds down: going from x 0 to targetX2 100, the steps are
                // 25, 18, 14, ...
                x += (short) (targetX2 - x >> 2);
                y += (short) (targetY2 - y >> 2);
                // From velocity 6, timer2 gains 6, 5, ..., 0, -1, ..., -6, peaking at 21 and
                // returning to its start after 13 calls; velocity then stays at -7.
                if (velocity >= -6) {
                    timer2 = (short) (timer2 + velocity);
                    velocity = (byte) (velocity - 1);
                }
                if ((GameUtil.abs(x - targetX2) < 4 || GameUtil.abs(y - targetY2) < 4) && timer2 <= 1) {
                    x = (short) targetX2;
                    y = (short) targetY2;
                    timer2 = 0;
                    velocity = 0;
                    if (state3 == 1) {
                        GameMap.removeActor(this);
                    }
                    state3 = 2;
                    return;
                }
                return;
            case 2:
            default:
                return;
            case 3:
                timer2 = (short) (timer2 + 3);
                if (timer2 > 50) {
                    GameMap.removeActor(this);
                    return;
                }
                return;
            case 4:
                if (timer2 > 0) {
                    // timer2 falls by 0, 1, 2, ... from 100 and goes below zero on the 15th call
                    // (0 + 1 + ... + 14 = 105); the next call sets it to 0 and idles.
                    timer2 = (short) (timer2 - (velocity / 1));
                    velocity = (byte) (velocity + 1);
                    return;
                }
                timer2 = 0;
                state3 = 2;
                return;
        }
    }
}
