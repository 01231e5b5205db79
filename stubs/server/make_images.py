# Makes the plain placeholder images under data/files/ for the stand-in web API
# (server.py beside this file): one solid colour per image, PNG written with zlib and
# struct only. Run once: python3 stubs/server/make_images.py (the PNGs are committed).
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "data", "files")

# (folder, file name, width, height, RGB)
IMAGES = [
    ("covers", "book-1500.png", 120, 160, (0x1F, 0x5F, 0x8B)),
    ("covers", "book-1501.png", 120, 160, (0x2E, 0x8B, 0x57)),
    ("covers", "book-1502.png", 120, 160, (0x3C, 0x9D, 0xD0)),
    ("covers", "book-1503.png", 120, 160, (0x6A, 0x5A, 0xCD)),
    ("covers", "book-1504.png", 120, 160, (0xD2, 0x9B, 0x45)),
    ("covers", "collection-1.png", 120, 160, (0x8B, 0x1E, 0x3F)),
    ("persons", "person-1.png", 64, 64, (0xB0, 0x4A, 0x5A)),
    ("persons", "person-2.png", 64, 64, (0x4A, 0x70, 0x4A)),
    ("persons", "person-3.png", 64, 64, (0x70, 0x4A, 0x90)),
    ("persons", "person-4.png", 64, 64, (0x90, 0x70, 0x30)),
    ("news", "news-1.png", 180, 120, (0xE0, 0x7A, 0x2F)),
    ("news", "news-2.png", 180, 120, (0x2F, 0x7A, 0xE0)),
]


def chunk(kind, data):
    body = kind + data
    return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)


def solid_png(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width          # filter byte 0, then RGB pixels
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)  # 8-bit RGB
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header)
            + chunk(b"IDAT", zlib.compress(row * height, 9)) + chunk(b"IEND", b""))


if __name__ == "__main__":
    for folder, name, w, h, rgb in IMAGES:
        os.makedirs(os.path.join(FILES, folder), exist_ok=True)
        with open(os.path.join(FILES, folder, name), "wb") as f:
            f.write(solid_png(w, h, rgb))
        print(os.path.join(folder, name))
