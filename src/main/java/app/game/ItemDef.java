/*
 * Describes one item type as public fields set by the constructor, which suffixes the description
 * with the item code; the item is then classified by which range its category falls in.
 */
package app.game;

/**
 * Item type definition.
 */
public final class ItemDef
{
	public String description;
	public String name;
	public short code;
	public byte rarity;
	public byte category;
	public byte tier;
	public short price;
	public short weight;
	public boolean stackable;
	public boolean important;

	static
	{
		new SyncVector();
	}

	public ItemDef(short code, byte category, byte tier, String description, String itemName, byte rarity, short price, short weight, boolean stackable)
	{
		this.code = code;
		this.category = category;
		this.tier = tier;
		StringBuffer sb = new StringBuffer(description);
		// Example: description "Potion" with code 12 is stored as "Potion (12)".
		this.description = sb.append(" (")
				.append(this.code)
				.append(")")
				.toString();
		name = itemName;
		this.rarity = rarity;
		this.price = price;
		this.weight = weight;
		this.stackable = stackable;
	}

	public final boolean isEquipment()
	{
		// Inclusive range 0 to 15; because category is a byte, negative values fall outside it.
		if (this.category >= 0 && this.category <= 15)
		{
			return true;
		}
		return false;
	}

	public final boolean isSpecial()
	{
		if (this.category >= 23 && this.category <= 25)
		{
			return true;
		}
		return false;
	}
}
