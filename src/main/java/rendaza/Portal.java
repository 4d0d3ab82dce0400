/*
 * A walker that spawns and wanders around FarmScreen.playerPos. Once locked, it walks to the
 * shared targetPoint, where it triggers a sale of portalId for its targetId2 and then waits a
 * pause that depends on its type.
 */
package rendaza;

public final class Portal extends Walker {
    public static byte portalCount = 0;
    public static short portalId = -1;
    public static Position3D spawnPoint;
    public static Position3D targetPoint;
    public static byte maxPortals = 5;

    public Portal() {
    }

    public Portal(int targetId, byte startAction) {
        super(targetId, startAction);
        portalCount++;
    }

    @Override
    public final void placeAtStart() {
        this.setPosition(FarmScreen.playerPos.x + 48 + (GameUtil.randomBelow((FarmScreen.farmColumns - 2) * 6) << 2), FarmScreen.playerPos.y + 24 + (GameUtil.randomBelow(12) << 2));
    }

    @Override
    public final void onArrive() {
        this.target = new Position3D();
        if (!this.locked) {
            // Unlocked: picks a random point over the farm area, 12 px in from playerPos, in
            // multiples of 4.
            this.target = new Position3D(FarmScreen.playerPos.x + 12 + (GameUtil.randomBelow(FarmScreen.farmColumns * 6) << 2), FarmScreen.playerPos.y + 12 + (GameUtil.randomBelow(18) << 2));
        } else {
            this.target = Portal.targetPoint;
        }
    }

    @Override
    public final void onFrame() {
        // Locks once active2 is set and a portal id exists; only resetPath unlocks it, on arrival.
        if (this.active2 && !this.locked && Portal.portalId != -1) {
            this.locked = true;
        }
    }

    @Override
    public final void resetPath() {
        super.resetPath();
        // Arrival uses a box, within 20 px in x and 15 px in y, rather than a distance.
        if (this.locked && GameUtil.abs(Portal.targetPoint.x - this.width) < 20 && GameUtil.abs(Portal.targetPoint.y - this.height) < 15) {
            this.locked = false;
            this.active2 = false;
            FarmScreen.getInstance();
            FarmScreen.sellItem(Portal.portalId, this.targetId2);
        }
        // The pause grows by 50 ticks per type step above 50: type 52 gives 200 and type 50 gives
        // 100.
        this.waitTicks = (this.type - 50) * 50 + 100;
    }
}
