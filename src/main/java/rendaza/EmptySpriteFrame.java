/*
 * A concrete SpriteFrame that adds nothing, so it keeps the base drawing behavior.
 */
package rendaza;

public final class EmptySpriteFrame extends SpriteFrame {
}
