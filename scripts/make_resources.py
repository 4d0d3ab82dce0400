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


def png(w, h, rgba):
    """A w x h PNG of one solid colour (r, g, b, a)."""
    row = b"\0" + bytes(rgba) * w
    raw = zlib.compress(row * h, 9)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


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
    for name in raw_names():
        silent_wav(os.path.join(RES, "raw", name + ".wav"))


if __name__ == "__main__":
    main()
