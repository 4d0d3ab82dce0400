/*
 * Abstract base for objects drawn and updated each frame; add and remove put this entity into or
 * take it out of CanvasAvatar.actors.
 */
package rendaza;

import fennofen.com.TeaM.Avatar.CanvasAvatar;

public abstract class Entity {

    public boolean visible = false;
    public short drawOrder = -1;

    public abstract void draw(Painter2 painter2);

    public abstract void update();

    public void remove() {
        CanvasAvatar.actors.removeElement(this);
    }

    public final void add() {
        CanvasAvatar.actors.addElement(this);
    }
}
