package rendaza;

/**
 * A seat of the race mini-game as packet 10 describes it: seat, name, rank, gold, exp, wins and
 * losses. PlayerDataHandler fills it into Game.info.
 */
public final class PlayerInfo {
	public byte seat;
	public String name;
	public byte rank;
	public int gold;
	public int exp;
	public int wins;
	public int losses;
}
