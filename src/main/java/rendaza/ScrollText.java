/*
 * Text whose offset grows by one per scroll call. Once it passes width2 minus the visible width,
 * each further call counts a loop, and the eleventh jumps back to −20; callers draw that as 0, so
 * the text pauses before scrolling again.
 */
package rendaza;

public final class ScrollText extends MapEffect
{
	public String text;
	public int position;
	public int width2;
	private int speed;
	public int hold;
	private int loops;
	public String hint;

	public ScrollText()
	{
		this.speed = 1;
		this.position = 0;
		this.hold = 0;
		this.loops = 0;
	}

	public ScrollText(int x, int y, String s)
	{
		this.speed = 1;
		this.position = 0;
		this.hold = 0;
		this.loops = 0;
		this.x = (short) x;
		this.y = (short) y;
		this.text = s;
	}

	public ScrollText(String s, int n)
	{
		this.speed = 1;
		this.position = 0;
		this.hold = 0;
		this.loops = 0;
		this.text = s;
		this.width2 = n;
	}

	public final void scroll(int n)
	{
		this.position += this.speed;
		if (this.position > this.width2 - n)
			if (++this.loops > 10)
			{
				this.loops = 0;
				this.position = -20;
			}
	}
}
