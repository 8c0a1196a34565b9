#!/usr/bin/env python3
"""Writes the blank placeholder art and sound into src/main/resources.

Sprite sheets are in the format SpriteSheet.load reads (a 4-byte big-endian length, then the sheet:
flags, frame sizes, one empty part frame, 1-5-5-5 palettes and run-length pixels), each frame one
flat colour; images are flat PNGs; sounds are empty tone data. Run: python3 tools/placeholders.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def c555(rgb, opaque=True):
    r, g, b = (rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255
    return (0x8000 if opaque else 0) | (r >> 3) << 10 | (g >> 3) << 5 | (b >> 3)


def sheet(name, frames, colours, palettes=1):
    """frames: list of (w, h, colour index); colours: the palette's colours, None for clear."""
    d = bytearray(b"\0\0")
    d += struct.pack("<I", 0x1000000 | 0x1000)
    d += struct.pack("<H", len(frames))
    for w, h, _ in frames:
        d += bytes([w, h])
    d += struct.pack("<H", 0)                  # no part records
    d += struct.pack("<H", 1) + bytes([0]) + struct.pack("<H", 0)  # one graphic frame, no parts
    d += struct.pack("<H", 0) + struct.pack("<H", 0)
    d += struct.pack("<H", 21781) + bytes([palettes, len(colours)])
    for _ in range(palettes):
        for c in colours:
            d += struct.pack("<H", 0 if c is None else c555(c))
    d += struct.pack("<H", 25840)
    shift = max(1, (len(colours) - 1).bit_length())
    for w, h, ci in frames:
        runs = bytearray()
        left = w * h
        while left > 0:
            n = min(left, 1 << (8 - shift))
            runs.append(((n - 1) << shift) | ci)
            left -= n
        d += struct.pack("<H", len(runs)) + runs
    open(os.path.join(OUT, name), "wb").write(struct.pack(">I", len(d)) + d)


def png(name, w, h, rgb):
    raw = b"".join(b"\0" + bytes([(rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255]) * w for _ in range(h))
    def chunk(t, data):
        return struct.pack(">I", len(data)) + t + data + struct.pack(">I", zlib.crc32(t + data) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    open(os.path.join(OUT, name), "wb").write(data)


os.makedirs(OUT, exist_ok=True)
GREEN, BLUE, LIGHT, YELLOW = 0x1E5A28, 0x102850, 0xE0E0E0, 0xFFE040
sheet("f6bg.bin", [(128, 128, 1)], [None, GREEN], palettes=3)
sheet("f6panel.bin", [(128, 97, 1)], [None, GREEN], palettes=3)
sheet("frame.bin", [(128, 15, 1), (128, 16, 1)], [None, BLUE])
sheet("ui.bin", [(8, 5, 1)] * 16 + [(6, 6, 1)], [None, LIGHT])
sheet("icon.bin", [(8, 8, 1)] * 10, [None, LIGHT])
sheet("arrow.bin", [(4, 7, 1)] * 4, [None, YELLOW])
sheet("border.bin", [(96, 13, 1), (24, 12, 1)], [None, 0x3060A0])
png("bg.png", 128, 97, GREEN)
png("stars.png", 8, 40, YELLOW)
png("splash.png", 128, 128, GREEN)
for i in range(8):
    open(os.path.join(OUT, "s%d.ott" % i), "wb").write(bytes([2, 0x4A, 0x3A, 0x40, 0, 0]))
