/*
 * Sorts card values in place and names the combination a sorted hand forms: 0 single, 2 pair, 3
 * triple, 6 four of a kind, 4 and 5 three or four consecutive pairs, 1 a run of three or more
 * ranks, and -1 otherwise, including an empty hand.
 */
package rendaza;

public final class CardUtil {
	/**
	 * Exchange sort into ascending signed order, which classify relies on since its pair and run
	 * checks only compare neighbours.
	 */
	public static void sortBytes(byte[] cards) {
		for (int i = 0; i < cards.length - 1; i++) {
			for (int j = i + 1; j < cards.length; j++) {
				if (cards[i] > cards[j]) {
					byte next = cards[i];
					cards[i] = cards[j];
					cards[j] = next;
				}
			}
		}
	}

	// Card rank is value / 4; returns the combination code, or -1 if the cards form none.
	public static byte classify(byte[] cards) {
		boolean isStraight;
		int combo;
		if (cards.length == 1) {
			combo = 0;
		} else if ((cards.length != 2) || (cards[0] / 4 != cards[1] / 4)) {
			if ((cards.length == 3) && (cards[0] / 4 == cards[1] / 4)
					&& (cards[1] / 4 == cards[2] / 4)) {
				combo = 3;
			} else {
				// three consecutive pairs
				isStraight = false;
				if (cards.length == 6) {
					isStraight = true;
					for (int i = 1; i < cards.length; i++) {
						// Odd positions must pair with the previous card, even ones be one rank
						// higher: values 0,1,4,5,8,9 have ranks 0,0,1,1,2,2 and give 4.
						if (((i % 2 == 1) && (cards[(i - 1)] / 4 != cards[i] / 4))
								|| ((i % 2 == 0) && (cards[(i - 1)] / 4 != cards[i] / 4 - 1))) {
							isStraight = false;
							break;
						}
					}
				}
				if (isStraight) {
					combo = 4;
				} else {
					// four consecutive pairs
					if (cards.length == 8) {
						isStraight = true;
						for (int i = 1; i < cards.length; i++) {
							if (((i % 2 == 1) && (cards[(i - 1)] / 4 != cards[i] / 4))
									|| ((i % 2 == 0) && (cards[(i - 1)] / 4 != cards[i] / 4 - 1))) {
								isStraight = false;
								break;
							}
						}
					}
					if (isStraight) {
						combo = 5;
					} else if ((cards.length == 4)
							&& (cards[0] / 4 == cards[1] / 4)
							&& (cards[1] / 4 == cards[2] / 4)
							&& (cards[2] / 4 == cards[3] / 4)) {
						combo = 6;
					} else {
						isStraight = false;
						if (cards.length >= 3) {
							isStraight = true;
							for (int i = 1; i < cards.length; i++) {
								// Example: 12, 17, 20 are ranks 3, 4, 5 and give 1; two cards of
								// one rank break the run.
								if (cards[(i - 1)] / 4 != cards[i] / 4 - 1) {
									isStraight = false;
									break;
								}
							}
							// a straight may not end on rank 12
							if (cards[(cards.length - 1)] / 4 == 12) {
								isStraight = false;
							}
						}
						combo = isStraight ? 1 : -1;
					}
				}
			}
		} else {
			combo = 2;
		}

		return (byte) combo;
	}
}
