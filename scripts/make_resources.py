#!/usr/bin/env python3
"""Writes the program's placeholder resources (no art is drawn by hand or fetched).

Run from the repository root: python3 scripts/make_resources.py
Writes src/main/res/drawable (the 81 names of R$drawable, so that aapt gives each the id R$drawable
holds), src/main/res/raw (short silent sounds that SoundManager loads) and leaves other files alone.
The generated files are committed; run again only when a name is added.
"""
import os
import re
import struct
import wave
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src", "main", "res")
JAVA = os.path.join(ROOT, "src", "main", "java")


# 3x5 glyphs for the words on buttons (rows top to bottom, 3 bits each)
GLYPHS = {
    "A": "010101111101101", "B": "110101110101110", "C": "011100100100011", "D": "110101101101110",
    "E": "111100110100111", "F": "111100110100100", "G": "011100101101011", "H": "101101111101101",
    "I": "111010010010111", "K": "101101110101101", "L": "100100100100111", "M": "101111111101101",
    "N": "110101101101101", "O": "010101101101010", "P": "110101110100100", "R": "110101110101101",
    "S": "011100010001110", "T": "111010010010010", "U": "101101101101111", "V": "101101101101010",
    "W": "101101111111101", "X": "101101010101101", "Y": "101101010010010", "Z": "111001010100111",
    "Q": "010101101101011", "J": "001001001101010", "0": "111101101101111", "1": "010110010010111",
    "2": "110001010100111", "3": "110001010001110", "4": "101101111001001", "5": "111100110001110",
    "6": "011100111101111", "7": "111001010010010", "8": "111101111101111", "9": "111101111001110",
    "+": "000010111010000", "^": "010111010010010", "v": "010010010111010", "-": "000000111000000", "<": "001010100010001", ">": "100010001010100",
}


def png(w, h, rgba, shape="rect", word=None, frames=1):
    """A w x h PNG: one solid shape (a rectangle, or a disc on a clear ground) in rgba, with an optional
    word in black or white, whichever reads better on the colour, in each of its frames (a strip)."""
    pixels = []
    for y in range(h):
        row = bytearray()
        fill = rgba[y * len(rgba) // h] if isinstance(rgba, list) else rgba   # a list: one colour a frame
        for x in range(w):
            inside = shape != "disc" or ((x + 0.5 - w / 2) / (w / 2)) ** 2 + ((y + 0.5 - h / 2) / (h / 2)) ** 2 <= 1
            row += bytes(fill) if inside else b"\0\0\0\0"
        pixels.append(row)
    if word:
        words = word if isinstance(word, list) else [word] * frames   # a list: one word a frame
        fh = h // frames
        size = max(1, min((w - 2) // (4 * max(map(len, words))), (fh - 2) // 6))
        top = (fh - 5 * size) // 2
        if shape == "card":
            size = min(3, w // 30)   # rank over suit in one column that a step of 12 px still shows
            top = 2 * size
        for f, n, ch in [(f, n, ch) for f in range(frames) for n, ch in enumerate(words[f])]:
            left = 2 if shape == "card" else (w - (4 * len(words[f]) - 1) * size) // 2
            c = rgba[f * len(rgba) // frames] if isinstance(rgba, list) else rgba   # the frame's colour
            ink = b"\0\0\0\xff" if sum(c[:3]) > 380 else b"\xff\xff\xff\xff"
            bits = GLYPHS.get(ch, "")
            for i, bit in enumerate(bits):
                if bit == "1":
                    for dy in range(size):
                        for dx in range(size):
                            x = left + ((0 if shape == "card" else n * 4) + i % 3) * size + dx
                            y = f * fh + top + ((n * 6 if shape == "card" else 0) + i // 3) * size + dy
                            if 0 <= x < w and 0 <= y < h:
                                pixels[y][4 * x:4 * x + 4] = ink
    raw = zlib.compress(b"".join(b"\0" + bytes(r) for r in pixels), 9)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))


def tile_sheet(tile, tiles, palettes):
    """The city tile sheet as a palette PNG cut in two: one head (signature, IHDR, PLTE) for each
    palette (day, night) and the shared pixel data (IDAT, IEND). tiles x tiles squares of tile px,
    square n in palette colour n."""
    side = tile * tiles
    rows = b"".join(b"\0" + bytes((y // tile) * tiles + x // tile for x in range(side)) for y in range(side))
    heads = [b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", side, side, 8, 3, 0, 0, 0))
             + chunk(b"PLTE", b"".join(bytes(c) for c in pal)) for pal in palettes]
    return heads, chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b"")


def pack(entries):
    """A pack in PackFile's layout: u8 count; per entry s8 name length, name, u16 size; then the data."""
    head = bytes([len(entries)])
    for name, data in entries:
        head += bytes([len(name)]) + name.encode() + struct.pack(">H", len(data))
    return head + b"".join(d for _, d in entries)


def silent_wav(path, seconds=0.1, rate=8000):
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)
        w.setframerate(rate)
        w.writeframes(b"\x80" * int(seconds * rate))


# Colours: dark blue grounds, grey-blue panels, green controls at rest and yellow pressed/chosen
# ones, red for close/warnings, other hues for icons and map pieces.
GROUND, PANEL, REST, PRESSED = (30, 60, 110, 255), (90, 110, 150, 255), (60, 140, 70, 255), (250, 210, 60, 255)
RED, ICON, TILE, FX, CARD, WHITE = (200, 60, 60, 255), (150, 80, 190, 255), (110, 170, 90, 255), (240, 140, 40, 255), (235, 235, 225, 255), (245, 245, 245, 255)
PRESSED_DARK = (160, 100, 10, 255)   # pressed under a white label (TextRenderer.buttonFont)
LIGHT = (205, 235, 255, 255)   # the inside of a popup box (FarmScene/FarmMenu.renderSprite fill it so)


def states(name, frame, colours, word=None, shape="rect"):
    """name0, name1... one per state colour."""
    return [(name + str(i), frame, 1, c, shape, word) for i, c in enumerate(colours)]


# Assets under nm/ (one scale) and hd/ (twice the size): path, (w, h) of one frame, frames, colour,
# shape, word. Frame strips keep the frame size the code's FrameImage cuts.
SCALED = (
    states("iconMenu/chat", (24, 24), (REST, PRESSED), "CHAT")
    + states("iconMenu/msg", (24, 24), (REST, PRESSED), "MSG")
    + states("iconMenu/close", (24, 24), (RED, PRESSED), "X")
    + states("iconMenu/closenot", (24, 24), (PANEL, PRESSED), "X")
    # the popup frame: corners (top two, bottom two) and edges (top, bottom, left, right) in the
    # light colour of the box's inside, dark only in their outer quarter at the top and bottom,
    # since the screens lay text and rows out from the box's edge
    + [("iconMenu/popupBack", (20, 20), 4, ([PANEL] + [LIGHT] * 3) * 2 + ([LIGHT] * 3 + [PANEL]) * 2, "rect", None)]
    + [("iconMenu/popupBack%d" % i, (20, 20), 1, c, "rect", None) for i, c in enumerate((
        [PANEL] + [LIGHT] * 3, [LIGHT] * 3 + [PANEL], LIGHT, LIGHT))]
    + [("iconMenu/effectPopupBack", (100, 50), 1, PANEL, "rect", None),
       ("iconMenu/tabnotfocus", (12, 42), 2, PRESSED, "rect", None),   # the open tab (FarmScene, FarmMenu)
       ("iconMenu/tabfocus", (12, 35), 2, REST, "rect", None),
       ("iconMenu/tabnotfocus1", (40, 21), 1, PRESSED, "rect", None),
       ("iconMenu/tabfocus1", (40, 21), 1, REST, "rect", None),
       ("iconMenu/imgMessIn", (24, 24), 1, ICON, "disc", None),
       ("iconMenu/check", (20, 20), 2, [REST, PRESSED], "rect", "V")]   # frame 1 over frame 0 when checked
    + states("iconMenu/menuAction", (30, 30), (REST, PRESSED), "MENU")   # the world screen's menu (FarmScene.drawOverlay; a release opens onResume)
    + states("iconMenu/action", (30, 30), (REST, PRESSED), "ACT")
    + states("iconMenu/feel", (30, 30), (REST, PRESSED), "FEEL")
    + states("iconMenu/menu", (30, 30), (REST, PRESSED), "MENU")
    + states("iconMenu/rota", (30, 30), (REST, PRESSED), "ROT")
    + states("iconMenu/button", (86, 27), (REST, PRESSED))   # ShopPanel.rows: the bag's three buttons fit under its grid
    + states("iconMenu/perUse", (24, 24), (REST, PRESSED))
    + states("iconMenu/focusCell", (30, 30), (PANEL, PRESSED))
    + states("iconMenu/focusAction", (30, 30), (PANEL, PRESSED))
    + [("iconMenu/nummsg", (12, 12), 1, RED, "disc", None),
       ("iconMenu/btDelMes", (37, 23), 1, RED, "rect", "DEL"),
       ("iconMenu/tickMSg", (6, 6), 1, REST, "rect", None),
       ("iconMenu/backMenu", (120, 40), 1, PANEL, "rect", None)]
    + [("iconMenu/cl%d%d" % (i, t), (40, 20), 1, WHITE if t == 0 else PANEL, "disc", None) for i in range(4) for t in (0, 1)]
    + [("ios/a%d%d" % (a, k), (24, 24), 1, PRESSED if a else REST, "rect", "^v<>"[k]) for a in (0, 1) for k in range(4)]
    + [("menu/backcmd", (30, 30), 2, [RED, PRESSED], "rect", "<"),   # CircleMenuScreen: frame 1 the selected item
       ("menu/menuTab", (60, 24), 1, PANEL, "rect", None),
       ("menu/arrowMenu", (12, 12), 1, PRESSED, "rect", ">"),
       ("menu/busyA", (16, 16), 8, FX, "disc", None)]
    + [("menu/a%d" % i, (16, 16), 1, (REST, PRESSED, RED, ICON)[i], "rect", "<>"[i % 2]) for i in range(4)]
    + [("other/stop", (40, 20), 1, RED, "rect", "STOP"),
       ("other/next", (40, 20), 1, REST, "rect", "NEXT"),
       ("temp/shadowbox", (30, 30), 1, PANEL, "rect", None),
       ("temp/loading", (24, 24), 8, FX, "disc", None),
       ("temp/parkIcon", (34, 16), 2, [RED, TILE], "rect", None),   # ParkScreen: an area's frame, 0 full, 1 room left
       ("temp/statfocus", (34, 16), 1, PRESSED, "rect", None),
       ("temp/minimapbanner", (85, 35), 1, PANEL, "rect", None),
       ("temp/arrowmove", (15, 15), 4, PRESSED, "rect", ">"),
       ("temp/buyItem", (25, 25), 3, [REST, RED, ICON], "rect", ["OK", "X", "ROT"]),   # TileMapScreen: place, cancel, flip (the top one)
       ("main/ar", (12, 12), 1, PRESSED, "rect", ">"),
       ("main/ar0", (12, 12), 1, PANEL, "rect", ">"),
       ("main/c", (13, 13), 4, WHITE, "rect", None),
       ("main/cB", (13, 13), 4, PANEL, "rect", None),
       ("main/c0", (13, 13), 4, PRESSED, "rect", None),
       ("main/aryou0", (10, 8), 1, WHITE, "rect", None),
       ("main/aryou1", (10, 8), 1, PANEL, "rect", None),
       ("main/up", (13, 11), 2, PRESSED, "rect", None),
       ("race/popup/tile0", (20, 20), 4, PANEL, "rect", None),
       ("effect/backMenuNPC", (120, 40), 1, PANEL, "rect", None),
       ("effect/popupChat", (120, 40), 1, WHITE, "rect", None),
       ("effect/sIc", (8, 8), 1, RED, "disc", None),
       ("effect/b_p", (6, 6), 1, PRESSED, "disc", None),
       ("effect/clMini0", (20, 10), 1, WHITE, "disc", None),
       ("effect/clMini1", (20, 10), 1, PANEL, "disc", None),
       ("effect/k", (40, 40), 1, FX, "disc", None),
       ("effect/tuyet", (5, 5), 2, WHITE, "disc", None),
       ("effect/cobay", (16, 10), 2, FX, "rect", None),
       ("wedding", (24, 24), 20, TILE, "rect", None)]
    # Level 0, the city (GameMap.loadBackground: bgIndexes[0] = 1; loadMapImages: map 1), by map type
    # (0 day, 1 night): far clouds bgHD/may1<type> and near background bgHD/1<type>, both tiled along
    # the map top; the map image imageMap/1/0, bottom-aligned, as wide as the map (30 cells of 24, 8
    # rows: scripts/make_levels.py), which replaces the tile grid; its power lines daydien0-2 side by side.
    + [("bgHD/may1%d" % t, (60, 30), 1, WHITE, "disc", None) for t in (0, 1)]
    + [("bgHD/1%d" % t, (120, 80), 1, PANEL, "rect", None) for t in (0, 1)]
    # The other background indexes of GameMap.bgIndexes (0: maps 9, 10, 21-23, 107; 2: 17, 24, 25;
    # 3: 12-16), same sizes as index 1.
    + [("bgHD/may%d%d" % (b, t), (60, 30), 1, WHITE, "disc", None) for b in (0, 2, 3) for t in (0, 1)]
    + [("bgHD/%d%d" % (b, t), (120, 80), 1, {0: PANEL, 2: TILE, 3: ICON}[b], "rect", None) for b in (0, 2, 3) for t in (0, 1)]
    # IconMenu.open: "iconMenu/<MenuItem.group><0|1>" for the groups the code sets on its items
    # (0, the default; 6, CommandMenu.addMenuEntry); groups sent by the server are not known.
    + [("iconMenu/%d%d" % (g, k), (30, 30), 1, (REST, PRESSED)[k], "rect", None) for g in (0, 6) for k in (0, 1)]
    + [("imageMap/1/0", (720, 192), 1, TILE, "rect", None)]
    + [("imageMap/1/daydien%d" % i, (240, 4), 1, GROUND, "rect", None) for i in range(3)]
    + [("race/flash", (40, 40), 1, PRESSED, "disc", None), ("race/badge", (20, 20), 1, ICON, "disc", None)]
    + [("race/walk%d" % i, (24, 24), 1, (REST, FX, ICON)[i], "rect", None) for i in range(3)]
    + [("race/badge%d" % i, (20, 20), 1, (RED, REST, FX, ICON, TILE)[i], "disc", str(i + 1)) for i in range(5)]
    + [("myinfo/icon%d" % i, (20, 20), 1, (RED, REST, FX, ICON)[i], "disc", None) for i in range(4)]
    + [("myinfo/shadow", (40, 10), 1, PANEL, "disc", None), ("myinfo/back", (160, 100), 1, PANEL, "rect", None)]
    + [("myinfo/thanh%d" % i, (60, 6), 1, (RED, REST, FX)[i], "rect", None) for i in range(3)]
    + [("on/logo", (120, 60), 1, PRESSED, "rect", "AVATAR"),
       ("on/imgTabMenu", (80, 205), 1, WHITE, "rect", None),   # ScrollableList: five rows of 80 (hd)
       ("on/loadingbg", (120, 16), 1, PANEL, "rect", None),
       ("on/busy", (27, 18), 4, FX, "rect", None),
       ("on/imgStatus", (27, 18), 4, [TILE, PRESSED, FX, RED], "rect", None),   # RoomScreen: a room's fill, 0 (empty) to 3
       ("on/imgkhungsoban", (380, 38), 1, PANEL, "rect", None),
       ("on/buttonSmall", (30, 30), 2, [ICON, PRESSED], "rect", None),   # SelectionMenu: frame 1 pressed
       ("on/iconButton", (30, 30), 4, ([(0, 0, 0, 0)] + [ICON] * 2 + [(0, 0, 0, 0)]) * 4, "rect", None),   # clear at the top and bottom, where buttonSmall under it shows its state
       ("on/imgButton", (84, 28), 2, [REST, PRESSED_DARK], "rect", None),   # the soft keys: frame 1 pressed
       ("on/imgRoomtitle", (120, 24), 1, PANEL, "rect", None),
       ("on/imgBar", (120, 28), 1, PANEL, "rect", None),   # as tall as imgButton, which sits on it
       ("on/imgNumPlayer", (12, 12), 1, ICON, "rect", None),   # one Bitmap (FarmScene.select)
       ("on/imgPlay", (40, 20), 1, REST, "rect", "PLAY"),
       ("on/imgLock", (12, 12), 1, RED, "rect", None),
       ("on/imgSelectban", (81, 64), 1, PRESSED, "rect", None),
       ("on/p", (12, 12), 1, ICON, "disc", None),
       ("on/ready", (30, 12), 1, REST, "rect", "OK"),
       ("on/owner", (12, 12), 1, PRESSED, "disc", None),
       ("on/imgStar", (12, 12), 1, PRESSED, "disc", None)]
    + [("on/imgBan%d" % i, (81, 64), 1, TILE, "rect", None) for i in (2, 4, 5)]
    + [("on/imgTable%d" % i, (60, 40), 1, (TILE, FX, ICON)[i], "rect", None) for i in range(3)]
    # the hall's squares, in the order of Strings.cardNames (the last tops up the account); frame 1
    # the pressed one (ScrollMenu2.render)
    + [("on/icon%d" % i, (71, 76), 2, [(REST, FX, ICON, RED, TILE)[i], PRESSED], "rect", ("TIEN LEN", "PHOM", "DIAMOND", "BAU CUA", "NAP TIEN")[i]) for i in range(5)]
    + [("on/imgTitle%d" % i, (100, 24), 1, PANEL, "rect", None) for i in range(3)]
    + [("card/down", (30, 40), 1, RED, "rect", None)]
)

# Files at one fixed path whatever the scale: path, (w, h), colour, word
FIXED = (
    [("background.png", (64, 64), GROUND, None), ("hd/on/selectedMenu.png", (120, 30), PRESSED, None),
     ("hd/on/barMoney.png", (120, 24), PANEL, None)]
    # Strips whose hd frame is not twice the nm one: two frames each (rest, pressed / the two
    # genders: chosen, not / the two ends), nm and hd apart. MoneyTransferMenu cuts on/button 65x18 (hd 130x37),
    # FarmMenu/FarmScene gender 32x20 / 67x40, ItemGridScreen iconMenu/perUse2 3x4 / 3x9.
    + [("nm/on/button.png", (65, 36), [REST, PRESSED], None), ("hd/on/button.png", (130, 74), [REST, PRESSED], None),
       ("nm/gender.png", (32, 40), [ICON, REST], None), ("hd/gender.png", (67, 80), [ICON, REST], None),
       ("nm/iconMenu/perUse2.png", (3, 8), FX, None), ("hd/iconMenu/perUse2.png", (3, 18), FX, None)]
    # ImageMenuItem icons of the farm auto menus (Labels.farmActionIcons, feedIcons, shopIcons),
    # opened by bare name at the asset root.
    + [(name + ".png", (30, 30), colour, None) for name, colour in (
        ("sauco", RED), ("bonphan", FX), ("thuhoach", PRESSED), ("gieohat", TILE), ("tuoinuoc", (60, 130, 220, 255)),
        ("choan", REST), ("chuabenh", RED), ("thuocbo", ICON), ("ban", PRESSED),
        ("ga", WHITE), ("vit", (60, 130, 220, 255)), ("ca", ICON), ("heo", (240, 150, 170, 255)), ("coin", PRESSED))]
    + [("sp/%s.png" % size, tuple(int(v) for v in size.split("x")), GROUND, "AVATAR")
       for size in ("320x240", "480x320", "640x960", "640x1136", "1024x768", "2048x1536")]
)

# Card faces at the size the tables draw and touch them, centred on a card's place (BattleScreen.
# layoutPositions: 72x97, hd 120x162); a hand shows their tops, so the rank (card / 4: 3 to 2) and
# suit (card % 4: S C D H) stand in the top-left corner (shape "card"), one above the other in a
# column that the 12 px a played card shows under the next one (TrickScreen) still holds.
CARDS = [("%s/card/%d.png" % (folder, i), size, CARD, "3 4 5 6 7 8 9 10 J Q K A 2".split()[i // 4] + "SCDH"[i % 4])
         for folder, size in (("nm", (72, 97)), ("hd", (120, 162))) for i in range(52)]


# Pack entries (PNG, by name without ".png" unless it is a raw entry): name, (w, h) of one frame,
# frames, colour, shape, word; sizes at nm, doubled in the _hd pack.
PACKS = {
    "main": [("5", (50, 48), 1, PANEL, "rect", None), ("2", (11, 10), 2, PRESSED, "rect", None),
             ("transtab", (30, 30), 1, GROUND, "rect", None), ("bar", (120, 20), 1, PANEL, "rect", None),
             ("s1", (20, 20), 1, REST, "rect", None), ("s2", (20, 20), 1, PRESSED, "rect", None),
             ("cmd", (24, 24), 3, REST, "rect", None), ("go", (24, 24), 2, REST, "rect", "GO"),
             ("arF", (12, 12), 1, PRESSED, "rect", ">"), ("icon", (17, 19), 4, [PRESSED, (70, 120, 230, 255), RED, (240, 110, 190, 255)], "rect", None),
             ("dauhoathi", (9, 9), 4, RED, "disc", None), ("tb", (30, 30), 3, WHITE, "rect", None),
             ("trans", (80, 80), 1, (0, 0, 0, 128), "rect", None), ("up", (13, 11), 2, PRESSED, "rect", None),
             ("den", (16, 16), 1, PRESSED, "disc", None), ("s0", (24, 10), 1, PANEL, "disc", None),
             ("focus", (32, 11), 5, PRESSED, "disc", None)],
    "effect": [("839", (96, 80), 1, FX, "rect", None), ("846", (24, 24), 4, FX, "disc", None),
               ("cucphao", (14, 14), 1, RED, "rect", None), ("ca", (14, 14), 4, ICON, "disc", None)],
    # LevelSelectScreen: i1 beside a group name (centre 14, names at 24), tp beside a city (centre 24,
    # names at 36), so that the names stay readable.
    "lg": [("i1", (18, 18), 1, ICON, "rect", None), ("tp", (20, 20), 1, FX, "disc", None)],
    # FarmScreen.loadImages (frames as MapEffect, Walker, ToggleMenuItem draw them; plot, at the
    # size of FarmScreen's blank stand-in, is cut by WorldPacketHandler in 9x13 pieces at the left
    # edge, 0 or 13 down) and CountdownSprite's 846.
    "farm": [("crop", (24, 24), 2, TILE, "rect", None), ("animal", (24, 24), 3, WHITE, "disc", None),
             ("npc", (24, 40), 1, ICON, "rect", None), ("icon", (10, 10), 1, PRESSED, "disc", None),
             ("toggle", (20, 20), 2, REST, "rect", None), ("mark", (9, 9), 2, RED, "disc", None),
             ("marker", (24, 24), 1, PRESSED, "rect", None), ("plot", (18, 52), 1, (140, 100, 60, 255), "rect", None),
             ("highlight", (26, 26), 1, PRESSED, "disc", None), ("weed", (10, 10), 1, TILE, "disc", None),
             ("pest", (10, 10), 1, RED, "disc", None), ("846", (24, 24), 1, FX, "disc", None)]
    # the farm items and products by the stand-in's ids (EffectPlayer.getSpriteFrame: the store's
    # goods, the warehouse's cells, the kitchen's dishes): care and medicine, feed, crops, egg, dishes, the hen
    + [(str(i), (20, 20), 1, c, "rect", None) for i, c in (
        (111, (150, 110, 60, 255)), (120, (200, 200, 90, 255)), (121, (90, 200, 200, 255)), (122, ICON),
        (123, RED), (124, TILE), (130, (230, 200, 140, 255)))]
    + [(str(i), (20, 20), 1, c, "disc", None) for i, c in (
        (201, (46, 158, 60, 255)), (202, (240, 140, 30, 255)), (210, CARD), (220, PRESSED), (221, (120, 220, 120, 255)), (250, WHITE))],
    # FortuneWheel: per segment on the rim cb (backdrop), q (dim, left off a revealed slot), c (dot);
    # sq the hub, cut 64x62 and drawn as both halves; st the spark, frames 0..4 (age / 5).
    # The rim pieces stay small: a prize's labels lie 3 and 4 lines under its slot, near the next one.
    "diallucky": [("c", (6, 6), 1, PRESSED, "disc", None), ("sq", (64, 62), 1, PANEL, "disc", None),
                  ("q", (11, 11), 1, ICON, "disc", None), ("cb", (14, 14), 1, RED, "disc", None),
                  ("st", (11, 11), 5, WHITE, "disc", None)],
}


# Entries drawn at one size whatever the scale: trans dims what lies under a menu, tiled every 80 px
# by FarmScene and FarmMenu alike.
UNSCALED = {("main", "trans")}


def packs(drawable):
    for name, entries in PACKS.items():
        for suffix, scale in (("_nm", 1), ("_hd", 2)):
            write(os.path.join(drawable, name + suffix), pack([(entry + ".png", png(w * k, h * k * frames, colour, shape, word, frames))
                                                              for entry, (w, h), frames, colour, shape, word in entries
                                                              for k in [1 if (name, entry) in UNSCALED else scale]]))
    day = [(60 + 12 * i, 140 + 6 * i, 60, 255) for i in range(16)]
    night = [(20, 30 + 3 * i, 70 + 6 * i, 255) for i in range(16)]
    for suffix, k in (("_nm", 1), ("_hd", 2)):
        heads, data = tile_sheet(24 * k, 4, [[c[:3] for c in day], [c[:3] for c in night]])
        write(os.path.join(drawable, "h0" + suffix), heads[0])
        write(os.path.join(drawable, "h1" + suffix), heads[1])
        write(os.path.join(drawable, "data" + suffix), data)


def assets():
    base = os.path.join(ROOT, "src", "main", "assets")
    for folder, k in (("nm", 1), ("hd", 2)):
        for path, (w, h), frames, colour, shape, word in SCALED:
            write(os.path.join(base, folder, path + ".png"), png(w * k, h * k * frames, colour, shape, word, frames))
    for path, (w, h), colour, word in FIXED:
        write(os.path.join(base, path), png(w, h, colour, "rect", word))
    for path, (w, h), colour, word in CARDS:
        write(os.path.join(base, path), png(w, h, colour, "card", word))


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


def drawable_names():
    src = open(os.path.join(JAVA, "fennofen", "com", "TeaM", "Avatar", "R$drawable.java")).read()
    return re.findall(r"int (\w+)=0x", src)


def raw_names():
    src = open(os.path.join(JAVA, "rendaza", "SoundManager.java")).read()
    return sorted(set(re.findall(r"R\.raw\.(\w+)", src)))


def main():
    drawable = os.path.join(RES, "drawable")
    os.makedirs(drawable, exist_ok=True)
    os.makedirs(os.path.join(RES, "raw"), exist_ok=True)
    for name in drawable_names():
        if name in ("icon", "iconhd"):
            write(os.path.join(drawable, name + ".png"), png(48 if name == "icon" else 72, 48 if name == "icon" else 72, (40, 120, 200, 255)))
        elif name.startswith("snd_"):
            silent_wav(os.path.join(drawable, name + ".wav"))
        elif not any(f.split(".")[0] == name for f in os.listdir(drawable)):
            write(os.path.join(drawable, name), pack([]))
    packs(drawable)
    for name in raw_names():
        silent_wav(os.path.join(RES, "raw", name + ".wav"))
    assets()


if __name__ == "__main__":
    main()
