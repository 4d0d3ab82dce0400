/*
 * Copies piece types into a flat 64-cell array at construction, then runs a row pass and, only if
 * that finds nothing, a column pass. Each pass matches two equal pieces, adjacent or one apart,
 * with a third equal piece one swap away, and stores that swap. Later hits overwrite earlier ones,
 * so the kept swap is the last one reached. The grid is never rescanned after the constructor.
 */
package rendaza;

/**
 * Looks for a swap of two neighbouring cells that lines up three equal pieces.
 * hintFrom and hintTo are cell indices (row * 8 + column); hintFrom stays -1
 * when no such swap is found.
 */
public final class HintFinder {
    /**
     * hintTo keeps its initial 0 when nothing is found, so test hintFrom first.
     */
    int hintFrom = -1, hintTo = 0;

    private final Item[][] grid;

    public HintFinder(Item grid[][]) {
        this.grid = grid;
        findHint();
    }

    private void findHint() {

        // Row-major order: cell (row, col) lands at row*8+col. Only the first 8 rows and columns
        // are read, and a smaller grid throws.
        short[] j = new short[64];

        int t = 0;

        for (int i = 0; i < 8; i++) {
            for (int t2 = 0; t2 < 8; t2++) {
                j[t++] = grid[i][t2].type;
            }
        }

        t = 0;

        final int s = 8;

        for (int i = 0; i < 8; i++) {
            for (int t2 = 0; t2 < 8; t2++) {
                // For a pair at t and t+1, seek an equal piece one swap from either end. E.g. row
                // A,B,A,A at t=2 matches j[0], so swapping cells 0 and 1 gives B,A,A,A.
                if (t2 < 7 && j[t] == j[t + 1]) {
                    if (t2 > 1 && j[t] == j[t - 2]) {
                        hintFrom = t - 2;
                        hintTo = t - 1;
                    }
                    if (t2 < 5 && j[t] == j[t + 3]) {
                        hintFrom = t + 3;
                        hintTo = t + 2;
                    }
                    if (i > 0) {
                        // t-9 is directly above t-1, so this swap is vertical; t2>0 stops t-1 from
                        // wrapping to the previous row.
                        if (t2 > 0 && j[t] == j[t - s - 1]) {
                            hintFrom = t - s - 1;
                            hintTo = t - 1;
                        }
                        if (t2 < 6 && j[t] == j[t - s + 2]) {
                            hintFrom = t - s + 2;
                            hintTo = t + 2;
                        }
                    }
                    if (i < 7) {
                        if (t2 > 0 && j[t] == j[t + s - 1]) {
                            hintFrom = t + s - 1;
                            hintTo = t - 1;
                        }
                        if (t2 < 6 && j[t] == j[t + s + 2]) {
                            hintFrom = t + s + 2;
                            hintTo = t + 2;
                        }
                    }
                }

                // Gap pattern X ? X: fill t+1 from directly above or below.
                if (t2 < 6 && j[t] == j[t + 2]) {
                    if (i > 0 && j[t] == j[t - s + 1]) {
                        hintFrom = t - s + 1;
                        hintTo = t + 1;
                    }
                    if (i < 7 && j[t] == j[t + s + 1]) {
                        hintFrom = t + s + 1;
                        hintTo = t + 1;
                    }
                }

                t++;
            }
        }

        // Column pass: the same patterns turned sideways, with 8 as the step down a column.
        if (hintFrom == -1) {
            t = 0;
            int t2 = 0;
            for (int i = 0; i < 8; i++) {
                for (int i2 = 0; i2 < 8; i2++) {
                    if (i < 7 && j[t] == j[t + s]) {
                        if (i > 1 && j[t] == j[t - s - s]) {
                            hintFrom = t - s - s;
                            hintTo = t - s;
                        }
                        if (i < 5 && j[t] == j[t + s + s + s]) {
                            hintFrom = t + s + s + s;
                            hintTo = t + s + s;
                        }
                        if (i > 0) {
                            if (i2 > 0 && j[t] == j[t - s - 1]) {
                                hintFrom = t - s - 1;
                                hintTo = t - s;
                            }
                            if (i2 < 7 && j[t] == j[t - s + 1]) {
                                hintFrom = t - s + 1;
                                hintTo = t - s;
                            }
                        }
                        if (i < 6) {
                            if (i2 > 0 && j[t] == j[t + s + s - 1]) {
                                hintFrom = t + s + s - 1;
                                hintTo = t + s + s;
                            }
                            if (i2 < 7 && j[t] == j[t + s + s + 1]) {
                                hintFrom = t + s + s + 1;
                                hintTo = t + s + s;
                            }
                        }
                    }

                    if (i < 6 && j[t] == j[t + s + s]) {
                        if (i2 > 0 && j[t] == j[t + s - 1]) {
                            hintFrom = t + s - 1;
                            hintTo = t + s;
                        }
                        if (i2 < 7 && j[t] == j[t + s + 1]) {
                            hintFrom = t + s + 1;
                            hintTo = t + s;
                        }
                    }
                    t++;
                }
                // t2 equals the row just finished, so from row 3 on the scan stops after the first
                // row that ends with a hint. Hits in rows 0 to 2 can still be overwritten through
                // row 3.
                if (t2 > 2 && hintFrom != -1) {
                    return;
                }
                t2++;
            }
        }
    }
}
