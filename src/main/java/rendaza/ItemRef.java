/*
 * Item reference holding name, code and level; one constructor sets code.
 */
package rendaza;

public final class ItemRef
{
	public String name;
	public short code;
	public byte level;

	public ItemRef()
	{
	}

	public ItemRef(short s)
	{
		this.code = s;
	}
}
