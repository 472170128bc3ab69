/*
 * Names a stage by replacing "#" in its StageDef name with the level through GameUtil.replaceAll.
 * getDisplayName writes category-9 levels as hundredths. getRangeText appends a level range whose
 * width depends on levelCount, and for a levelCount in none of its lists it falls back to the same
 * result as getDisplayName.
 */
package app.game;

public final class StageLabel
{
	public int level;
	public StageDef type;
	public byte flags;

	static
	{
		new SyncVector();
	}

	public StageLabel()
	{
	}

	/**
	 * type indexes Game.stageDefs, and difficulty becomes level.
	 */
	public StageLabel(int type, int difficulty)
	{
		level = difficulty;
		this.type = Game.stageDefs[type];
	}

	/**
	 * Reads level as hundredths without trailing zeros: 300 gives "3", 250 gives "2.5", 205 gives
	 * "2.05".
	 */
	private static String formatLevel(int level)
	{
		if (level % 100 == 0)
		{
			return String.valueOf(level / 100);
		}
		else if (level % 10 == 0)
		{
			return (level / 100) + "." + (level % 100 / 10);
		}
		else
		{
			return (level / 100) + "." + (level % 100 / 10) + (level % 10);
		}
	}

	public final String getDisplayName()
	{
		if (type.category == 9)
		{
			String formatted = formatLevel(level);
			return GameUtil.replaceAll(type.name,
					"#",
					formatted);
		}
		else
		{
			return GameUtil.replaceAll(type.name,
					"#",
					String.valueOf(level));
		}
	}

	public final String getRangeText()
	{
		String text;
		int minLevel;

		if (type.levelCount == 0 ||
				type.levelCount == 1 ||
				type.levelCount == 21 ||
				type.levelCount == 22 ||
				type.levelCount == 23 ||
				type.levelCount == 24 ||
				type.levelCount == 25 ||
				type.levelCount == 26)
		{
			// Width-50 range; the name uses the plain level even for category 9, so level 100
			// gives "(51-100)".
			minLevel = level - 50;
			minLevel++;
			text = GameUtil.replaceAll(type.name,
					"#",
					String.valueOf(level));
			StringBuffer sb = new StringBuffer(text);
			sb.append(" (")
					.append(minLevel)
					.append("-")
					.append(level)
					.append(")");
			return sb.toString();
		}
		if (type.levelCount == 6 || type.levelCount == 7 || type.levelCount == 8 || type.levelCount == 9 || type.levelCount == 19)
		{
			// Width 10: level 30 gives "(21-30)".
			minLevel = level - 10;
			minLevel++;
			text = GameUtil.replaceAll(type.name,
					"#",
					String.valueOf(level));
			StringBuffer sb = new StringBuffer(text);
			sb.append(" (")
					.append(minLevel)
					.append("-")
					.append(level)
					.append(")");
			return sb.toString();
		}
		if (type.levelCount == 2 ||
				type.levelCount == 3 ||
				type.levelCount == 4 ||
				type.levelCount == 5 ||
				type.levelCount == 10 ||
				type.levelCount == 11 ||
				type.levelCount == 12 ||
				type.levelCount == 13 ||
				type.levelCount == 14 ||
				type.levelCount == 15 ||
				type.levelCount == 17 ||
				type.levelCount == 18 ||
				type.levelCount == 20)
		{
			// Width 5: level 20 gives "(16-20)".
			minLevel = level - 5;
			minLevel++;
			text = GameUtil.replaceAll(type.name,
					"#",
					String.valueOf(level));
			StringBuffer sb = new StringBuffer(text);
			sb.append(" (")
					.append(minLevel)
					.append("-")
					.append(level)
					.append(")");
			return sb.toString();
		}
		if (type.levelCount == 16)
		{
			// Width 3: level 9 gives "(7-9)".
			minLevel = level - 3;
			minLevel++;
			text = GameUtil.replaceAll(type.name,
					"#",
					String.valueOf(level));
			StringBuffer sb = new StringBuffer(text);
			sb.append(" (")
					.append(minLevel)
					.append("-")
					.append(level)
					.append(")");
			return sb.toString();
		}
		// No range applies here, so the result matches getDisplayName.
		if (type.category == 9)
		{
			String formatted = formatLevel(level);
			return GameUtil.replaceAll(type.name,
					"#",
					formatted);
		}
		return GameUtil.replaceAll(type.name,
				"#",
				String.valueOf(level));
	}
}
