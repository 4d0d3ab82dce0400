#!/usr/bin/env python3
"""Writes the level data: src/main/res/drawable/a, the pack GameMap.openLevelStream opens.

Run from anywhere: python3 scripts/make_levels.py
The pack has PackFile's layout (u8 count; per entry s8 name length, name, u16 size; then the data)
with one entry per level, named by the 1-based level number that GameMap.loadLevel(int) is given
(level id + 1). Each entry is read by GameMap.loadMapData (all numbers big-endian):

    s16  columns
    s16  tile code, columns x rows times, row-major (a frame of the city tile sheet, -1 for none)
    s8   cell flag, columns x rows times, row-major
    u8   map object count (0 here), then per object s16 column, s16 row, s8 type, s16 image id
    u8   portal count (0 here), then per portal UTF name, s16 marker sprite, u8 cell count and per
         cell s16 column, s16 row, s16 1-based level number

The row count is not stored: GameMap.loadLevel sets mapRows from the level number first, so ROWS
below repeats its table. The flags follow the walking code: 80 is ground the path search walks on
and a tap walks to (as the house editor marks its floor), 88 is a wall. The tile codes stay below
16, the frame count of the 4 x 4 placeholder tile sheet (h0/h1/data_*, scripts/make_resources.py).

Levels written: ids 0-25 (city, park, farm, houses, fishing 14-16 and the other places with a
background), 53 (farm), 57-65 and 100-109 (the other ids GameMap.loadLevel names). The house
interiors (ids 68-70 and 110) are left out on purpose: TileMapScreen.loadScene gets their tiles
from the server, and an entry here would replace them.
The generated file is committed; run again only when a level is added.
"""
import os
import struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "src", "main", "res", "drawable", "a")

LEVEL_IDS = list(range(0, 26)) + [53] + list(range(57, 66)) + list(range(100, 110))
COLUMNS = 30
GROUND, WALL = 80, 88

# mapRows by level id, as in GameMap.loadLevel (8 for every id not listed)
ROWS = {10: 9, 17: 6, 18: 10, 19: 13, 21: 7, 25: 7, 60: 5, 61: 5, 65: 5, 107: 16}
ROWS.update({i: 11 for i in (20, 57, 58, 59, 62, 63, 64, 100, 101, 103, 104, 108, 109)})

# shop doors in the top wall by level id: (column, row) -> the command a tap runs there, GameMap codes
# 72-77 = shop 0-5 (GameState.openShop(code - 72) asks the server for it, -49)
SHOPS = {0: {(9, 0): 72, (10, 0): 72, (19, 0): 73, (20, 0): 73}}
# other doors in the top wall: the city's road to the houses (code 21 -> level 21) and, on the houses
# road, the gate of house area 1 (code 68: TileMapScreen.setMode(1), "go home" / "visit a friend")
DOORS = {0: {(14, 0): 21, (15, 0): 21}, 21: {(13, 0): 68, (14, 0): 68}}
# the farm gate in the farm area (the world map's "Farm" place, level 25): code 24 asks for the
# player's own farm (FarmScreen.setVisitState), which opens on level 24 (another's farm on 53)
DOORS[25] = {(14, 0): 24}
# farm soil (tile code 3, ground): a farm (id 24 own, 53 another's) shows its plots on cells from
# column 3, row 4, three rows a column (FarmScreen.applyWorldState), here for up to 6 plots
SOIL = {24: [(3 + i // 3, 4 + i % 3) for i in range(6)]}
SOIL[53] = SOIL[24]
# the city's way to the fishing place (door code 14 -> level 14) and there, on the bank, a row of
# fishing seats (cell flag 54: Actor2.tryDig sits the player down there, and the end of a walk there
# casts, GameMap code 54 -> BattleScreen3.startMove) above the water (tile code 2, rows 3-7, wall)
DOORS[0].update({(4, 0): 14, (5, 0): 14})
SEATS = {14: [(c, 2) for c in range(8, 14)]}
# the city's boards in its top wall row, GameMap codes that a walk ending there runs: 55 the bank
# (the recharge list, -23), 89 and 94 the rankings (-3 3 in the city, -3 4), 23, 100, 101, 103, 104
# and 107 the info pages (-2 9, 5, 6, 3, 4, 12), 111 a menu from the server (-105). Code 20 (the list -81 0)
# is left out: GameMap.arrive runs only the codes of isSpecialCommand and isInteractCommand, and 20
# is in neither
DOORS[0].update({(6, 0): 55, (7, 0): 89, (8, 0): 94, (11, 0): 23, (12, 0): 100, (13, 0): 101, (1, 0): 103,
                 (2, 0): 104, (3, 0): 107, (16, 0): 111})
WATER = {14: [(c, r) for r in range(3, 8) for c in range(6, 16)]}
# the bus stop (code -1, tile 15) in the last row but one (above the soft keys) of the places the tutorial's
# tour enters, near the arrow of their last page (TutorialScreen.endWithEffect): BounceEffect's bus stops
# at the run's centre and lets the player out a row above; a tap on it takes the bus back to the world map
STOPS = {9: (11, 12), 13: (6, 7), 23: (26, 27), 25: (6, 7)}


def level(level_id):
    """Top row wall (its tile varies with the level, so each level looks different), the rest
    ground in a two-tile checker; the city's shop doors (SHOPS) are cells of the wall row."""
    rows = ROWS.get(level_id, 8)
    codes, flags = [], []
    for row in range(rows):
        for col in range(COLUMNS):
            if row == 0:
                codes.append(4 + level_id % 12)
                flags.append(SHOPS.get(level_id, {}).get((col, row), DOORS.get(level_id, {}).get((col, row), WALL)))
            else:
                codes.append((row + col) % 2)
                flags.append(GROUND)
    for col, row in SOIL.get(level_id, []):
        codes[row * COLUMNS + col] = 3
    for col, row in SEATS.get(level_id, []):
        flags[row * COLUMNS + col] = 54
    for col in STOPS.get(level_id, ()):
        codes[(rows - 2) * COLUMNS + col], flags[(rows - 2) * COLUMNS + col] = 15, -1
    for col, row in WATER.get(level_id, []):
        codes[row * COLUMNS + col] = 2
        flags[row * COLUMNS + col] = WALL
    return (struct.pack(">h", COLUMNS) + struct.pack(">%dh" % len(codes), *codes)
            + struct.pack(">%db" % len(flags), *flags) + bytes([0, 0]))


def pack(entries):
    """A pack in PackFile's layout: u8 count; per entry s8 name length, name, u16 size; then the data."""
    assert len(entries) < 256
    head = bytes([len(entries)])
    for name, data in entries:
        assert len(data) < 65536
        head += bytes([len(name)]) + name.encode() + struct.pack(">H", len(data))
    return head + b"".join(d for _, d in entries)


def main():
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, "wb") as f:
        f.write(pack([(str(i + 1), level(i)) for i in LEVEL_IDS]))


if __name__ == "__main__":
    main()
