/*
 * Type with current and previous status; the typed constructor starts status at −1.
 */
package rendaza;

public final class StatusFlags
{
	public byte type;
	public byte status;
	public byte prevStatus;

	public StatusFlags()
	{
	}

	public StatusFlags(byte type)
	{
		this.status = -1;
		this.prevStatus = 0;
		this.type = type;
	}
}
