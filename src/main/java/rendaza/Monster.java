/*
 * A walker that either follows its group's leader or, while locked, heads for a random item of its
 * kind in FarmScreen.itemsByKind[kind]. onFrame sets locked when active2 holds and items exist,
 * and clears it when the list is empty. When a path resets near an item, that item is removed from
 * both lists and FarmScreen.feedFromStore runs. onArrive picks the next destination, and
 * computeTarget keeps an unlocked leader within 150.
 */
package rendaza;

public class Monster extends Walker {

    /**
     * Index into FarmScreen.itemsByKind; it must be in range there.
     */
    public byte kind;

    /**
     * The targetId2 of the group's leader. A monster whose own targetId2 equals this is the
     * leader.
     */
    public int leaderId = 0;

    public Monster(int i, byte b) {
        super(i, b);
    }

    public void setPath(Position3D position) {
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public final void onArrive() {
        // An unlocked leader just picks its own target.
        if (locked || leaderId != targetId2) {
            Position3D position = new Position3D();
            // If no leader is found in GameMap.actors, the path goes to a default Position3D.
            if (!locked || FarmScreen.itemsByKind[kind].size() <= 0) {
                // follow the group's leader
                Actor actor;
                int size = GameMap.actors.size();
                for (int index = 0; index < size; index++) {
                    actor = (Actor) GameMap.actors.elementAt(index);
                    if ((actor instanceof Monster) && actor.targetId2 == leaderId) {
                        position = new Position3D(actor.width, actor.height);
                        break;
                    }
                }
                // Kind 1 always takes the path; other kinds take it only from a walkable cell.
                if (kind == 1 || GameMap.isWalkable(width, height)) {
                    setPath(position);
                } else {
                    pickTarget();
                }
            } else {
                // head for a random item of this kind
                MovingActor item = pickRandomTarget();
                if (item != null) {
                    position.x = item.width;
                    position.y = item.height;
                    // Moves at speed 2 toward the item; resetPath restores speed 1 once the item
                    // is taken.
                    moveSpeed = 2;
                    target = position;
                } else {
                    pickTarget();
                }
            }
        } else {
            pickTarget();
        }
    }

    @Override
    public final void onFrame() {
        if (0 == FarmScreen.itemsByKind[kind].size()) {
            locked = false;
        } else if (active2 && !locked) {
            locked = true;
        }
    }

    @Override
    public final void computeTarget() {
        super.computeTarget();
        // Only an unlocked leader has targetDist capped at 150.
        if (!locked && targetId2 == leaderId && targetDist > 150) {
            targetDist = 150;
        }
    }

    @Override
    public final void resetPath() {
        int size = FarmScreen.itemsByKind[kind].size();
        if (active2 && locked && size > 0) {
            for (int index = 0; index < size; ++index) {
                MovingActor item = (MovingActor) FarmScreen.itemsByKind[kind].elementAt(index);
                // An item within 2 units on both axes counts as reached. The break stops the loop
                // right after the list is changed, so only one item is taken.
                if (GameUtil.abs(item.width - width) <= 2 && GameUtil.abs(item.height - height) <= 2) {
                    FarmScreen.itemsByKind[kind].removeElement(item);
                    GameMap.drops.removeElement(item);
                    active2 = false;
                    locked = false;
                    moveSpeed = 1;
                    FarmScreen.getInstance();
                    FarmScreen.feedFromStore(item.kind, targetId2);
                    break;
                }
            }
        }
        super.resetPath();
        // The leader always waits 100 ticks. A follower waits 100 − kind × randomBelow(70): with
        // kind 2 and a draw of 30 that is 40, and kind 0 followers wait 100.
        waitTicks = 100 - (leaderId != targetId2 ? kind * GameUtil.randomBelow(70) : 0);
    }

    public MovingActor pickRandomTarget() {
        // The list must be non-empty. onArrive calls this only when locked with at least one item.
        return (MovingActor) FarmScreen.itemsByKind[kind].elementAt(GameUtil.randomBelow(FarmScreen.itemsByKind[kind].size()));
    }
}
