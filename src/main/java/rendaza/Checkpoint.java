/*
 * A walker that wanders a region right of the farm, follows the player, or is locked onto a shared
 * destination where it triggers a sale on arrival. The static fields are shared by all instances:
 * checkpointId gates locking, target2 is the destination and followPlayer switches on pursuit.
 * onFrame locks or unlocks each frame, pickTarget chooses the next goal from that state, and
 * resetPath completes the sale and sets the pause.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.GameMidlet;

public final class Checkpoint extends Walker {
    public static byte count = 0;
    public static short checkpointId = -1;
    public static boolean followPlayer = false;
    public static Position3D target2;
    public static boolean active3;

    public Checkpoint() {
    }

    public Checkpoint(int targetId, byte startAction) {
        super(targetId, startAction);
        count++;
    }

    @Override
    public final void placeAtStart() {
        // x starts (farmColumns + 3) cells of 24 px in, plus a random multiple of 4. y is 48 plus
        // a random multiple of 4; for example, a draw of 10 gives 88.
        this.setPosition((FarmScreen.farmColumns + 3) * 24
                + (GameUtil.randomBelow((GameMap.mapCols - FarmScreen.farmRows
                - FarmScreen.farmColumns - 5) * 6) << 2),
                48 + (GameUtil.randomBelow(30) << 2));
    }

    @Override
    public final void onArrive() {
        this.target = new Position3D();
        this.pickTarget();
    }

    @Override
    public final void onFrame() {
        if (Checkpoint.checkpointId == -1) {
            this.locked = false;
        } else if (this.active2 && !this.locked) {
            this.locked = true;
        }
    }

    @Override
    public final void pickTarget() {
        // Pursuit applies only while the farm shown is not the player's own. Speed drops from 8 to
        // 6 when hpPercent is 20 or less, or when active2 is set.
        if (Checkpoint.followPlayer
                && FarmScreen.farmId != GameMidlet.player.targetId2) {
            if (this.hpPercent > 20 && !this.active2) {
                this.moveSpeed = 8;
            } else {
                this.moveSpeed = 6;
            }
            this.target = new Position3D(GameMidlet.player.width, GameMidlet.player.height);
        } else if (this.locked) {
            this.moveSpeed = 2;
            this.target = Checkpoint.target2;
        } else {
            this.target = new Position3D(288 + (GameUtil.randomBelow(126) << 2),
                    24 + (GameUtil.randomBelow(36) << 2));
        }
    }

    @Override
    public final void resetPath() {
        // An unlocked walker pauses 200 ticks whenever nextRandom(2) returns 0.
        if (!this.locked && GameUtil.nextRandom(2) == 0) {
            this.waitTicks = 200;
        }
        // Arrival counts within 18 px of target2. The lock and active2 are cleared before selling,
        // so the sale fires once per lock.
        if (this.locked
                && GameUtil.distance(Checkpoint.target2.x, Checkpoint.target2.y,
                this.width, this.height) < 18) {
            this.locked = false;
            this.active2 = false;
            this.waitTicks = 200;
            FarmScreen.getInstance();
            FarmScreen.sellItem(Checkpoint.checkpointId, this.targetId2);
        }
        super.resetPath();
        // Cleared after the parent's reset, so a pursuing walker is left with no pause.
        if (Checkpoint.followPlayer
                && FarmScreen.farmId != GameMidlet.player.targetId2) {
            this.waitTicks = 0;
        }
    }
}
