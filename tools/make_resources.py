#!/usr/bin/env python3
"""Writes the game's resource archives into src/main/resources: placeholder art (blank frames of
the right sizes), silent sounds, the tables in /1 and the Spanish texts of tools/es.txt in /ES.
Run from the project root: python3 tools/make_resources.py"""
import os
import struct

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources')


def archive(name, entries):
    """One segment: u16 entry count, u16 segment count (1), u16 first index (0), then
    count + 1 absolute u32 offsets, then the entries, each non-empty one after a flag byte."""
    entries = [b'\0' + e if e else b'' for e in entries]
    pos = 6 + 4 * (len(entries) + 1)
    offsets = []
    for e in entries:
        offsets.append(pos)
        pos += len(e)
    offsets.append(pos)
    data = struct.pack('<HHH', len(entries), 1, 0) + struct.pack('<%dI' % len(offsets), *offsets)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data + b''.join(entries))


def sprite(frames, anims=(), palettes=1):
    """Animation.load's format: frames as (w, h, x, y), animations as [(frame, ticks), ...]."""
    data = bytes([len(frames)])
    for w, h, x, y in frames:
        data += struct.pack('<BBbb', w, h, x, y)
    data += bytes([len(anims)])
    for a in anims:
        data += bytes([len(a)]) + b''.join(bytes([f, t]) for f, t in a)
    data += bytes([palettes]) + b'\0\0' * palettes
    return data


def texts(path):
    """Text entries by id >> 9: u32 count, count u32 end offsets, ISO-8859-1 bytes."""
    ids = {}
    with open(path, encoding='utf-8') as f:
        for line in f:
            if line.startswith('#') or not line.strip('\n'):
                continue
            key, _, text = line.rstrip('\n').partition('\t')
            ids[int(key)] = text.replace('\\n', '\n').encode('iso-8859-1')
    entries = []
    for base in (0, 512, 1536, 1024, 2048):
        block = [ids.get(i, b'') for i in range(base, max(i for i in ids if i >> 9 == base >> 9) + 1)]
        ends, end = [], 0
        for t in block:
            end += len(t)
            ends.append(end)
        entries.append(struct.pack('<I', len(block)) + struct.pack('<%dI' % len(ends), *ends) + b''.join(block))
    return entries


# A type-0 MIDI file with one track that only waits a beat and ends.
SILENCE = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x60\xff\x2f\x00'


def tables():
    """/1 entry 0: offsets of the three tables, six unused 4-byte blocks, then the tables."""
    # Globals.stageSkills[stage], AiPlayer's skill: <= 25 plays simply, > 33 and > 66 widen the
    # skip roll, > 50 plays high cards, above 100 would zero the bids.
    skill = [30, 40, 50, 60, 75, 90]
    # Globals.aiProfiles[character >> 1]: progress (beaten by a 0-100 roll when reading signals), then
    # the low, mid and high priorities, sorted and compared with a 0-100 roll and matched by ==,
    # so the three differ.
    chars = [(40, 70, 40, 20), (55, 30, 65, 45), (70, 25, 50, 80), (50, 60, 35, 75),
             (65, 45, 70, 30), (80, 40, 55, 90), (35, 80, 20, 60)]
    # Globals.stageRules[stage]: CardGame reads [3], the Chinchon limit (50/75/100 as the
    # options offer), and [4], 1 for jokers.
    limits = [100, 100, 75, 75, 50, 50]
    out = struct.pack('<3I', 36, 42, 70) + bytes(24) + bytes(skill)
    out += b''.join(bytes(c) for c in chars)
    return out + b''.join(struct.pack('<7I', 0, 0, 0, n, 1, 0, 0) for n in limits)


def frames(n, w, h):
    """n frames of one size, drawn from their top-left corner."""
    return [(w, h, 0, 0)] * n


def anims(n, length=2, ticks=2):
    """n animations, each of length frames showing frame 0 for ticks updates."""
    return [[(0, ticks)] * length for _ in range(n)]


def main():
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, '0'), 'wb') as f:
        f.write(b'\0')                                       # no chunks
    archive('1', [tables()])
    # font (drawn with the platform font) and its character map as a readObject byte[]
    archive('2', [sprite([]), bytes([0x00, 0])])
    archive('3', [SILENCE] * 4)                              # music, win, loss, click
    archive('4', [sprite(frames(1, 64, 32)),                 # logo
                  sprite(frames(3, 12, 10))])                # soft-key icons, "new" mark
    archive('5', [sprite(frames(1, 100, 40)),                # menu title logo
                  sprite(frames(1, 8, 8), anims(1)),         # menu cursor
                  sprite(frames(1, 16, 16), anims(2))])      # game prompts, played once
    card = frames(13, 24, 36) + frames(13, 15, 21) + frames(13, 7, 7) + frames(3, 15, 21) + frames(1, 8, 8)
    archive('6', [sprite(frames(1, 24, 24)),                 # mode 3 pile
                  sprite(frames(8, 10, 10)),                 # mode 0 lance icons
                  sprite(card, palettes=4),                  # cards, one palette per suit
                  sprite(frames(1, 15, 21), anims(17, 3, 1)),  # deal
                  sprite(frames(17, 60, 20)),                # mode 0 score panel
                  sprite(frames(1, 7, 5), anims(2)),         # scroll arrows
                  b'\0\0', b'\0\0', b'\0\0',                 # palette data for the cards
                  sprite(frames(1, 8, 8), anims(7))])        # cursor
    archive('7', [sprite(frames(1, 32, 40), anims(22)) for _ in range(4)])  # the four characters
    archive('8', [sprite(frames(1, 64, 122))] * 9)           # table halves: entries 0 and 8
    archive('ES', texts(os.path.join(os.path.dirname(__file__), 'es.txt')))


if __name__ == '__main__':
    main()
