/*
 * Holds one ranking row, which GameMessageHandler fills in name, score and rank order.
 */
package rendaza;

public final class RankEntry {
    public String name;
    public int score;
    public int rank;
}
