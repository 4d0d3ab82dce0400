/*
 * Declares an abstract GameScreen subtype that adds no members of its own.
 */
package rendaza;

public abstract class BaseScreen2 extends GameScreen
{
}
