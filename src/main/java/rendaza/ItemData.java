package rendaza;

public final class ItemData
{
	public int x;
	public int y;
	public byte kind;
	public short count;
	public String text;
	/**
	 * Drawn once per instance from GameUtil.randomBelow(9).
	 */
	public int seed = GameUtil.randomBelow(9);
}
