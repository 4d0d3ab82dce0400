/*
 * A monster that counts its instances, places itself at a random spot right of the farm, and
 * scatters around a given point when given a path.
 */
package rendaza;

public final class Chest extends Monster {
    public static int chestCount = 0;
    public static Position3D chestPoint;

    public Chest(int targetId, byte spawnIdx) {
        super(targetId, spawnIdx);
        // With leaderId 0, placeAtStart takes its direct-spawn branch only for a chest whose
        // targetId2 is 0.
        this.leaderId = 0;
        this.kind = 0;
        chestCount++;
    }
    private static int computeX() {
        // Returns a random multiple of 4 across the span from the farm's right side towards the
        // map's end.
        return GameUtil.randomBelow((GameMap.mapCols - FarmScreen.farmRows - FarmScreen.farmColumns - 5) * 6) << 2;
    }

    @Override
    public final void placeAtStart() {
        this.target = new Position3D();
        if (this.leaderId == this.targetId2) {
            this.target.x = (FarmScreen.farmColumns + 3) * 24 + computeX();
            this.targetX = this.target.x;
            this.width = this.target.x;
            this.target.y = 72 + (GameUtil.randomBelow(24) << 2);
            this.targetY = this.target.y;
            this.height = this.target.y;
        } else {
            this.onArrive();
            // Checks the current position, not the new target. If that position is not walkable, a
            // random spot replaces the target before the position snaps to it.
            if (!GameMap.isWalkable(this.width, this.height)) {
                this.target = new Position3D((FarmScreen.farmColumns + 3) * 24 + computeX(), 72 + (GameUtil.randomBelow(24) << 2));
            }
            this.width = this.targetX = this.target.x;
            this.height = this.targetY = this.target.y;
        }
    }

    @Override
    public final void setPath(Position3D target) {
        // Scatters the goal around the given point: shifted 48 px up and left, then moved by
        // random multiples of 4.
        this.target = new Position3D(target.x - 48 + computeX(), target.y - 48 + (GameUtil.randomBelow(24) << 2));
    }

    @Override
    public final void pickTarget() {
        super.pickTarget();
    }
}
