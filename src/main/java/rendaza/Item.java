package rendaza;

/**
 * A piece of the 8 by 8 match board that HintFinder searches. Pieces of equal type match.
 */
public final class Item {
   public short type;
}
