/*
 * Plain data holder for one item's display details and its list of effects.
 */
package rendaza;

import java.util.Vector;

public final class ItemInfo {
	public int id;
	public String name;
	public String price;
	public String typeName;
	public String typeColor;
	public String description;
	public Vector effects;
}
