#!/usr/bin/env python3
"""Makes the shooter's resource files, the ones that go to the jar root beside it.

    python3 make_shooter_data.py

Written here: index and df0_0 (the archive of resources 0..282, com.ea.game.Res), hdr1 (the
language header), s0.txt and s1.txt (the strings, from the names in IStringConstants.java) and
moregames (the more-games data, shared with the racing game). The art is blank placeholder art:
one transparent 32x32 indexed PNG and one sprite of 512 frames and 512 one-frame animations.

Byte order: archive data little-endian; script headers and script operands big-endian, except the
32-bit operands of CUINVOKE. Maps are "s16 columns, s16 rows, columns x rows bytes", the form
com.ea.game.Map reads.
"""
import os
import re
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS_SOURCE = os.path.join(HERE, '..', 'java', 'com', 'ea', 'game', 'IStringConstants.java')
RESOURCES = 283


# ---- little-endian writers ----------------------------------------------------------------------

def u8(*v):
    return bytes(x & 0xFF for x in v)


def s16(*v):
    return b''.join(struct.pack('<h', x) for x in v)


def ia(values):
    """An int array: s16 count, then s32 values (a count of 0 reads as null)."""
    return s16(len(values)) + b''.join(struct.pack('<i', x) for x in values)


def ia2(rows):
    return s16(len(rows)) + b''.join(ia(r) for r in rows)


def ia3(tables):
    return s16(len(tables)) + b''.join(ia2(t) for t in tables)


# ---- images, palettes, sprite, fonts, sounds ----------------------------------------------------

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def plte(*colours):
    return chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in colours))


def png(size, palette, transparent):
    """An indexed PNG of one colour (index 0); every palette entry below has the same length."""
    rows = b''.join(b'\0' + bytes(size) for _ in range(size))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 3, 0, 0, 0))
            + palette + (chunk(b'tRNS', b'\0') if transparent else b'')
            + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


BLANK = png(32, plte(0x000000, 0xFFFFFF), True)
BLANK_PALETTE = plte(0x000000, 0xFFFFFF)
# Fonts take their colour from pixel (0,0): white text, a red and a grey palette for the marked lines.
FONT_IMAGE = png(1, plte(0xFFFFFF, 0x000000), False)
RED_PALETTE = plte(0xFF3020, 0x000000)
GREY_PALETTE = plte(0x909090, 0x000000)
SMALL_FONT = u8(8, 0)    # lcdui SMALL, PLAIN
MENU_FONT = u8(0, 1)     # lcdui MEDIUM, BOLD

FRAMES = 512             # hard-coded animation ids reach 336
MAPPINGS = 12            # module mappings 0..11 (enemies use up to 11)


def sprite():
    """One 32x32 module; frame i draws it at (0,0); animation i shows frame i for one tick."""
    n = FRAMES
    return (u8(0) + s16(1) + s16(0) + s16(0) + s16(32) + s16(32)
            + s16(n) + u8(*[1] * n)
            + s16(n) + s16(*[0] * n) + s16(*[0] * n) + u8(*[0] * n) + u8(*[0] * n)
            + s16(n) + u8(*[1] * n)
            + s16(n) + bytes(n) + bytes(n) + s16(*range(n)) + u8(*[1] * n) + bytes(n)
            + s16(MAPPINGS) + bytes(MAPPINGS))


def midi():
    """One short note: a format-0 MIDI file (first byte 'M')."""
    track = b'\x00\x90\x3c\x40\x60\x80\x3c\x40\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)


def wav():
    """Eight silent samples: a WAV file (first byte 'R')."""
    samples = bytes([128] * 8)
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(samples)) + samples
    return b'RIFF' + struct.pack('<I', len(body)) + body


# ---- tables 12..15 ------------------------------------------------------------------------------

MAIN_MENU = [5, 11, 119, 13, 17, 46, 6, 202, 203]
PAUSE_MENU = [11, 316, 13, 17, 46, 203, 4]
OPTIONS_MENU = [1, 15, 70]

# Sprite slot -> (data id, image id), com.ea.game.Res
SPRITE_SLOTS = [(16, 17), (20, 21), (27, 28), (29, 30), (31, 32), (57, 58), (33, 34), (37, 38),
                (39, 40), (41, 42), (43, 44), (45, 46), (47, 48), (1, 2), (49, 50), (51, 52),
                (24, 25), (53, 54), (55, 56), (59, 60)]
LEVEL_SPRITES = [0, 1, 2, 3, 4, 5, 6, 8, 9, 11, 12, 14, 16, 17, 18, 19]
PALETTES = {5: GREY_PALETTE, 282: RED_PALETTE}
for _p in (18, 19, 22, 23, 26, 35, 36):
    PALETTES[_p] = BLANK_PALETTE

# levels rows: collision map, tile map, world, game mode, name, briefing, flags, visible.
# Flags: 4 no ally to protect, 8 crate achievement.
LEVELS = [[241, 242, 240, 1, 219, 226, 8, 1],
          [244, 245, 243, 2, 220, 227, 0, 1],
          [247, 248, 246, 3, 221, 228, 4, 1]]


def lists():
    orientation_x = [0, 1, 1, 1, 0, -1, -1, -1, 0]     # 0 = up, clockwise; 8 = none
    orientation_y = [-1, -1, 0, 1, 1, 1, 0, -1, 0]
    return (ia([19, 255, 0, 0])                        # destructible decorators
            + ia3([SCRIPTS_COMMON, SCRIPTS_COMBAT, SCRIPTS_BOMBING, SCRIPTS_SNIPER])
            + ia2(LEVELS)
            + ia(list(range(16)))                      # grenade frame per orientation
            + ia([0] * 16)                             # bullet dust animation
            + ia([0] * 16) + ia([0] * 16)              # gunner offsets on a machine gun
            + ia(list(range(8)))                       # weapon type -> HUD bit
            + ia(orientation_x) + ia(orientation_y))


def sprites_data():
    return (ia2([[d, i, 0, 0] for d, i in SPRITE_SLOTS])
            + ia([-1, 18, 19])                         # the squad sprite's palettes
            + ia2([[7, 10, 15]] + [LEVEL_SPRITES] * 3))


# ---- scripts ------------------------------------------------------------------------------------
# Header: s16 script id, s16 stack size, u8 locals, u8 params (big-endian); code from byte 6.
# CUINVOKE (25) takes a function id of GameImpl.callFunction and its arguments inline.
CUINVOKE, RET = 25, 28
END_LEVEL, CHECKPOINT, GAME_OVER, START_COMBAT, START_BOMBING, START_SNIPER, CRATE_HINT = 1, 3, 4, 5, 6, 7, 8


def script(script_id, *code):
    return struct.pack('>hhBB', script_id, 32, 0, 0) + bytes(code) + bytes([RET])


def invoke(function, *args16):
    return (CUINVOKE, function) + tuple(b for a in args16 for b in struct.pack('>h', a))


SCRIPTS = {
    61: script(END_LEVEL, *invoke(24, 10)),                     # play state 10: mission accomplished
    62: script(CHECKPOINT, *invoke(41)),                        # save the checkpoint (record 1)
    63: script(GAME_OVER, *invoke(40)),                         # game over
    64: script(START_COMBAT, *(invoke(70, 2) + invoke(70, 1) + invoke(11, 0))),   # objectives 2, 1, 0
    65: script(START_BOMBING, *invoke(70, 0)),
    66: script(START_SNIPER, *invoke(70, 0)),
    67: script(CRATE_HINT, *(invoke(31, 51, 160, 60) + (0,))),  # hint (if hints are on): the crate
}
SCRIPTS_COMMON = [[61, 0], [62, 0], [63, 0]]
SCRIPTS_COMBAT = [[64, 0], [67, 0]]
SCRIPTS_BOMBING = [[65, 0]]
SCRIPTS_SNIPER = [[66, 0]]


# ---- entity streams -----------------------------------------------------------------------------
BOX = u8(2, -8, -8, 16, 16)         # collision: box, offset (-8,-8), 16x16


def weapon_class(wid, kind, damage, burst, area, magazine, reach):
    return u8(9, wid, kind, damage, burst, area, magazine) + s16(reach)


def enemy_class(cid, life, damage):
    return (u8(3, cid) + BOX + s16(life) + u8(0, damage, 10) + s16(48) + u8(2)
            + s16(60, 180, 250, 300, 200) + u8(10, 20) + s16(200))


def crate_class(kind):
    """Id = type: a crate's slot names its content by the class's type."""
    return u8(10, kind, kind, 4)


def player(weapons):
    """Player: life 100, 1 back every 15 frames, speed 4, sprite 0; weapons (type, ammo)."""
    slots = (weapons + [(0xFF, 0)] * 3)[:3]
    return (u8(2, 0) + BOX + s16(100) + u8(1, 15, 4, 0) + u8(0xFF, 0xFF, 0xFF, 0xFF)
            + b''.join(u8(t) + s16(a) for t, a in slots) + s16(8, 8, 8, 8))


def level_info(x, y, bomb_area=0, bomb_damage=0, bombs=0, orientation=0):
    return u8(5, 0) + s16(x, y) + u8(0) + s16(bomb_area, bomb_damage) + u8(bombs, orientation, 0) + s16(-1)


def enemy(eid, x, y, orientation, death_script=-1, waypoints=()):
    """Enemy of class 0: accuracy 30, no grenades, cover 50%, running away 10%."""
    return (u8(4) + s16(eid, x, y) + u8(0, orientation, 0, 0xFF, 30, 0, 50, 10) + s16(death_script)
            + u8(len(waypoints)) + b''.join(s16(wx, wy) + u8(pause) + s16(-1) + u8(0) for wx, wy, pause in waypoints))


def trigger(tid, x, y, size, script_id):
    """Fires once when the player enters the circle of diameter size with top-left (x, y)."""
    return u8(6, tid, 0) + s16(x, y) + u8(1, 0, 0, size, size) + s16(script_id)


def crate(x, y, reach, contents):
    return u8(11) + s16(x, y) + u8(reach) + b''.join(u8(k, n) for k, n in contents)


def hiding_place(x, y, reach, kill_reach):
    """Sprite 4 frame 0 when free, frame 1 when used."""
    return u8(26) + s16(x, y) + u8(4, 0, 4, 1, reach, kill_reach)


def explodable(xid, x, y, reach, fuse, objective_done):
    """Sprite 2 frame 0, frame 1 once exploded; completes objective_done when it goes off."""
    return u8(27) + s16(xid, x, y) + u8(2, 0, 1, reach, fuse) + s16(-1, objective_done, -1, -1)


def decorator(did, x, y, frame, flags=0, kind=1):
    return u8(1) + s16(did, x, y) + u8(2, frame, flags, kind)


def objective(oid, kind, ids, activate=-1, done=-1, failed=-1, follow=-1, on_done=-1, on_failed=-1, x=0, y=0):
    """kind: 1 kill (enemy ids), 3 explode (explodable ids), 4 all of (objective indices), 5 bombing."""
    return (u8(18) + s16(oid) + u8(kind) + s16(activate, done, failed, follow, on_done, on_failed, x, y)
            + u8(len(ids)) + s16(*ids))


def bombing_path(points):
    return u8(20, len(points)) + b''.join(s16(x, y, speed, sid) for x, y, speed, sid in points)


def bombing_targets(points):
    return u8(22, len(points)) + b''.join(s16(x, y) for x, y in points)


RIFLE, PISTOL, SHOTGUN, GRENADE, HEALTH = 0, 1, 2, 3, 6

COMMON = (weapon_class(0, RIFLE, 34, 20, 0, 30, 220) + weapon_class(1, PISTOL, 50, 50, 0, 12, 200)
          + weapon_class(2, SHOTGUN, 100, 100, 40, 6, 120) + weapon_class(3, GRENADE, 100, 0, 60, 1, 150)
          + enemy_class(0, 100, 20) + enemy_class(1, 100, 20)
          + crate_class(RIFLE) + crate_class(SHOTGUN) + crate_class(GRENADE) + crate_class(HEALTH))

# Combat, 960x640: start (160,320). North: the explodable (objective 1). South: the crate.
# East: the checkpoint, the hiding place with a guard beside it, then two guards behind sandbags.
COMBAT = (player([(PISTOL, 60), (RIFLE, 90)]) + level_info(160, 320, orientation=2)
          + trigger(0, 144, 304, 32, START_COMBAT)
          + trigger(1, 136, 360, 48, CRATE_HINT)
          + trigger(2, 288, 296, 48, CHECKPOINT)
          + crate(160, 400, 40, [(GRENADE, 3), (HEALTH, 1), (SHOTGUN, 12)])
          + explodable(1, 160, 160, 40, 4, 1)
          + hiding_place(420, 320, 48, 64)
          + enemy(3, 420, 370, 4)
          + enemy(1, 720, 280, 6) + enemy(2, 720, 360, 6)
          + decorator(1, 96, 96, 0, kind=0)
          + objective(0, 1, [1, 2, 3], activate=18, done=19)
          + objective(1, 3, [1], activate=20, done=21)
          + objective(2, 4, [0, 1], done=216, on_done=END_LEVEL))

# Bombing run, 1920x1280 (drawn at half size): the plane flies east over the target; a hit
# completes the objective when the path ends, a miss fails it (game over).
BOMBING = (player([(PISTOL, 60)]) + level_info(400, 400, 40, 100, 10)
           + bombing_path([(400, 400, 3, START_BOMBING), (1200, 400, 3, -1)])
           + bombing_targets([(800, 400)])
           + enemy(1, 790, 380, 0) + enemy(2, 820, 420, 0)
           + objective(0, 5, [], activate=22, on_done=END_LEVEL, on_failed=GAME_OVER))

# Sniper, 1280x1920: no ally (flag 4), so the camera starts at (222,1484), aiming at guard 5; guard
# 6 stands 150 px east of it. The sniper himself stands 400 px south, out of the guards' sight (300).
SNIPER = (player([(RIFLE, 30)]) + level_info(222, 1880)
          + bombing_path([(222, 1484, 0, START_SNIPER)])
          + enemy(5, 207, 1478, 4) + enemy(6, 357, 1478, 4)
          + objective(0, 1, [5, 6], activate=183, on_done=END_LEVEL))


def grid(columns, rows, cell):
    return s16(columns, rows) + bytes(cell(c, r) for r in range(rows) for c in range(columns))


def collision(columns, rows, extra=lambda c, r: None):
    """15 free inside, 0 (blocking) on the border; extra(c, r) may give another value."""
    def cell(c, r):
        if c in (0, columns - 1) or r in (0, rows - 1):
            return 0
        v = extra(c, r)
        return 15 if v is None else v
    return grid(columns, rows, cell)


def combat_cells(c, r):
    if 70 <= c <= 71 and 30 <= r <= 50:
        return 1          # sandbags: cover (x 560..575, y 240..407)
    if 40 <= c <= 59 and 4 <= r <= 11:
        return 0          # a building (x 320..479, y 32..95)
    if 14 <= c <= 26 and 12 <= r <= 13:
        return 3          # a fence the blast north of the start destroys (y 96..111)
    return None


TILES = lambda columns, rows: grid(columns, rows, lambda c, r: 0)

ARCHIVE = {
    0: BLANK, 1: sprite(), 2: BLANK, 3: MENU_FONT, 4: FONT_IMAGE,
    6: midi(), 7: wav(), 8: wav(), 9: wav(), 10: wav(), 11: wav(),
    12: ia(MAIN_MENU) + ia(PAUSE_MENU) + ia(OPTIONS_MENU),
    13: ia(list(range(16))) * 47,
    14: lists(), 15: sprites_data(),
    239: COMMON,
    240: COMBAT, 241: collision(120, 80, combat_cells), 242: TILES(30, 20),
    243: BOMBING, 244: collision(240, 160), 245: TILES(60, 40),
    246: SNIPER, 247: collision(160, 240), 248: TILES(40, 60),
    280: SMALL_FONT, 281: FONT_IMAGE,
}
ARCHIVE.update(PALETTES)
ARCHIVE.update(SCRIPTS)
for _data, _image in SPRITE_SLOTS:
    ARCHIVE[_data] = ARCHIVE[1]
    ARCHIVE[_image] = BLANK


def write_archive():
    """index + df0_0: one data file, 4-byte offsets, no extra chunks (ArchiveEntryStream)."""
    data, starts = b'', []
    for r in range(RESOURCES):
        starts.append(len(data))
        data += ARCHIVE.get(r, b'')
    index = (u8(0) + struct.pack('<HBB', 1, 4, 0) + struct.pack('<HII', RESOURCES - 1, len(data), 0)
             + struct.pack('<H', RESOURCES) + b''.join(struct.pack('<I', s) for s in starts))
    write('index', index)
    write('df0_0', data)


# ---- text ---------------------------------------------------------------------------------------
LANGUAGES = [('English', str), ('ENGLISH', str.upper)]    # the second one: the same words in capitals
TEXTS = {204: 'About|Version \\0'}


def write_texts():
    header = 's\n' + ''.join(f(name) + '\n' + f('Language') + '\n' + f('Select') + '\n' for name, f in LANGUAGES)
    write('hdr1', header.encode('latin-1'))
    source = open(STRINGS_SOURCE, encoding='utf-8').read()
    names = re.findall(r'final static int\s+(\w+)\s*=\s*(\d+);', source)
    for k, (_, f) in enumerate(LANGUAGES):
        lines = []
        for name, number in names:
            number = int(number)
            if 3 <= number < 396:
                words = re.sub(r'^(STR|MG)_', '', name).replace('_', ' ').lower()
                lines.append('%d=%s\n' % (number, f(TEXTS.get(number, words[:1].upper() + words[1:]))))
        write('s%d.txt' % k, ''.join(lines).encode('latin-1'))
    write('moregames', b'more games\n')


def write(name, data):
    with open(os.path.join(HERE, name), 'wb') as f:
        f.write(data)


if __name__ == '__main__':
    write_archive()
    write_texts()
