#!/usr/bin/env python3
"""Makes the racing game's data files, resource ids 0..93, in their plainest working form.

Each id opens the file GameResources.resourcePaths[GameResources.resourceIndex[id]], at the jar
root (this folder). The files are written here, and their sizes go into the matching entries of
GameResources.dataTable, since ResourceLoader.readBytes reads exactly that many bytes.
All numbers are big-endian (DataInputStream). Missing art is a blank placeholder image.
The jar file /moregames is made by the shooter's generator (one file serves both games).

    python3 src/main/resources/make_racing_data.py
"""
import os
import re
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
GAME_RESOURCES = os.path.join(HERE, '..', 'java', 'unnamed', 'GameResources.java')


def pack(fmt, *values):
    return struct.pack('>' + fmt, *values)


# ---------------------------------------------------------------- images

def png(width, height, rgb):
    """An indexed (colour type 3) PNG of one colour: its PLTE holds the colour."""
    def chunk(kind, data):
        return pack('I', len(data)) + kind + data + pack('I', zlib.crc32(kind + data) & 0xffffffff)
    rows = b''.join(b'\0' + b'\0' * width for _ in range(height))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', pack('IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b''))


def blank_image():
    """Placeholder for every image a loader asks for (car, race, map, hud and menu art)."""
    return png(8, 8, (0x80, 0x80, 0x80))


# ---------------------------------------------------------------- palette and sprite tables

# color.bin indexes used by the code (234 canvas before start and more-games, 235 form chart)
# and by the animation frames below.
COLOURS = {1: (0xd0, 0x20, 0x20), 2: (0x20, 0x60, 0xd0), 3: (0xe0, 0xe0, 0xe0),
           4: (0x60, 0x60, 0x60), 5: (0xf0, 0xc0, 0x20), 6: (0xc0, 0xc0, 0xd0),
           234: (0x10, 0x18, 0x40), 235: (0x40, 0xc0, 0x60)}


def color_bin():
    """color.bin (33): RGB triples, 236 of them."""
    return b''.join(bytes(COLOURS.get(i, (0, 0, 0))) for i in range(236))


def image_bin():
    """image.bin (53): 186 image regions (u8 CodeTable slot, s16 x, y, w, h); each is a whole
    8x8 placeholder of slot 0."""
    return pack('B4h', 0, 0, 0, 8, 8) * 186


def box_group(colour, x, y, w, h):
    """One animation group: colour command (10) and a filled box (4)."""
    return pack('hB', 0, 2) + pack('BB', 10, colour) + pack('B4h', 4, x, y, w, h)


def animdata_bin():
    """animdata.bin (0): 258 frames (u8 groups; groups x (s16 delay, u8 cmds, cmds)). One empty
    group each, but the car icons (1-3, drawn in the garage), the lock mark (228) and the
    achievement marks (248: not earned, earned, earned special)."""
    frames = [pack('BhB', 1, 0, 0)] * 258
    frames[1] = b'\1' + box_group(1, -30, 0, 60, 24)
    frames[2] = b'\1' + box_group(2, -30, 0, 60, 24)
    frames[3] = b'\1' + box_group(3, -30, 0, 60, 24)
    frames[228] = b'\1' + box_group(1, 0, 0, 12, 12)
    frames[248] = b'\3' + box_group(4, 0, 0, 10, 10) + box_group(5, 0, 0, 10, 10) + box_group(6, 0, 0, 10, 10)
    return b''.join(race_animation(frames))


def keyframes_bin():
    """keyframes.bin (55): no reader in the code; an empty table (count 0)."""
    return b'\0'


# ---------------------------------------------------------------- cars, upgrades, opponents

def car(name, sprite, icon, price, cost_factor, flags, top_speed, unlock_points, gear_top, k):
    """One cars.bin record (car k): names are text ids; sprite is the garage image (a CodeTable
    id); icon, model and shadow are animation frames; the cost factor (of upgrades) and speeds are
    16.16 but the gear top speed, which is the shown speed (mph)."""
    return (pack('hhiihh', 0, name, top_speed, 0x8000, sprite, icon) + race_car_frames(k)
            + pack('iii', price, cost_factor, flags) + pack('4i', -0x10000, -0x20000, 0x10000, 0x20000)
            + pack('iiiii', top_speed, 0x8000, 0x8000, 0x8000, unlock_points)
            + pack('h', -1) + race_gears(gear_top))


def cars_bin():
    """cars.bin (3): u8 count; buyable cars (flag 1) first. 0 the starting car, 1 a buyable car
    unlocked by points (locked at first), 2 a civilian car for traffic (flag 8), 3 the cop car
    (flag 4; the race's pursuers and roadblocks drive car 3)."""
    return (b'\4' + car(260, 13, 1, 20000, 0x10000, 1, 0x20000, -1, 150, 0)
            + car(261, 18, 2, 45000, 0x18000, 1, 0x2c000, 5000, 190, 1)
            + car(262, 24, 3, 10000, 0x10000, 8, 0x18000, -1, 110, 2)
            + car(263, 5, 3, 0, 0x10000, 4, 0x20000, -1, 160, 3))


def tunershop_bin():
    """tunershop.bin (72): 4 categories (0 gear top speeds, 1 gear ratios, 2 top speed and
    acceleration, 3 boost), 4 levels each (the garage shows up to 4): s32 cost, s32 factor."""
    out = b'\4'
    for category in range(4):
        out += pack('hb', category, 4)
        for level in range(1, 5):
            out += pack('ii', 1000 * level * (category + 1), 0x10000 + 0x1000 * level)
    return out


def objects_bin():
    """objects.bin (61): opponents: s8 count; s16 name text, s8 skill, s16 car, s32 speed. An
    event's opponent list holds indexes of this table (RaceScreen) and, read as cars, their
    images are loaded (RaceScreen.buildResourceMask): opponent k drives car k. The events race
    opponent 1: a reversed race (the player as the cop, race car 0) swaps an opponent equal to the
    race car for another (Context.prepareOpponents). The racers a takedown (and the reversed
    tutorial) puts on the road are opponents named by the civilian cars' ids (car 2)."""
    return (b'\3' + pack('hbhi', 320, 50, 0, 0x20000) + pack('hbhi', 321, 50, 1, 0x20000)
            + pack('hbhi', 322, 50, 2, 0x20000))


# ---------------------------------------------------------------- tracks and events

# tracks.bin order: track k uses the data file TRACK_FILES[k]; types 0 desert, 1 forest, 2 coast.
TRACK_FILES = [28, 29, 30, 31, 32, 36, 37, 38, 39, 40, 45, 46, 47, 48, 49, 50]
TRACK_TYPES = [2] * 5 + [0] * 5 + [1] * 6


def tracks_bin():
    """tracks.bin (70): s8 count; s8 type, s16 name text, s8 flags, s32 track data id."""
    return bytes([len(TRACK_FILES)]) + b''.join(
        pack('bhbi', TRACK_TYPES[k], 270 + k, RACE_TRACK_FLAGS, TRACK_FILES[k]) for k in range(len(TRACK_FILES)))


def splines_bin():
    """splines.bin (67): road pieces: s8 count; 4 s32 bounds (min x, z, max x, z), s8 rows, rows x
    (s32 x, y, z, s8 heading), 16.16. One piece: a square loop of side 20."""
    rows = b''.join(pack('iiib', px << 16, 0, pz << 16, 0) for px, pz in ((0, 0), (0, 20), (20, 20), (20, 0)))
    return b'\1' + pack('4i', 0, 0, 20 << 16, 20 << 16) + b'\4' + rows


def track_data():
    """A track data file (28-32, 36-50): s8 sections; s32 x, z, s16 angle, s8 flags, s16 piece
    (file id 4 is piece 0 through ButtonMap.buttonCodes), s32 distance, s16 value; then s16
    items. One section, the square loop (80 long), and no items."""
    return b'\1' + pack('iihbhih', 0, 0, 0, 0, 4, 80 << 16, 0) + pack('h', 0)


def trackimage_bin():
    """trackimage.bin (69): s8 count; count x 64 s16: road scale per row (1..64), clip, width,
    step."""
    return b'\4' + pack('64h', *range(1, 65)) + pack('64h', *[0] * 64) * 3


# career events 0..23 on a 6 x 4 map; 24 the tutorial (type 7, a quick race on the tutorial track)
EVENT_TYPES = [0, 1, 4, 0, 2, 3, 1, 5, 4, 0, 2, 6, 1, 3, 0, 4, 5, 2, 1, 0, 6, 4, 3, 5]


def event(index, kind, track, required):
    """One events.bin record. Map point (start position, start lane) in map pixels; prizes and
    medal targets; the time limit (of a takedown) in seconds; the event's opponents are
    objects.bin indexes; the medal targets of a takedown are takedown counts (bronze, silver,
    gold). One lap (none in the tutorial: its stages end it); traffic 1.0 (16.16, it
    scales the gaps between the cars of the traffic); cops (a count) in sprints (they chase the
    player) and in pursuits and takedowns (where the player is the cop, they are off)."""
    opponents = [1] if kind != 7 else []
    return (pack('bbbbhhbbbb', index // 6, index % 6, index, kind, track, 290 + index, 0, 0, 50, 0 if kind == 7 else 1)
            + pack('7i', 3 << 16, 5000, 2500, 1000, 0x10000, 2 if kind in (1, 5, 6) else 0, len(opponents))
            + pack('6b', 0, 3, 0, 0, 0, 0)
            + (pack('3i', 1 << 16, 2 << 16, 3 << 16) if kind == 6 else pack('3i', 30 << 16, 60 << 16, 90 << 16))
            + pack('5i', 24 + 40 * (index % 6), 24 + 40 * (index // 6), 0, 30, 100)
            + pack('4i', 0, 0, 0, 0)
            + pack('hhhi', 0, required, -1, 0)
            + pack('bb', 0, len(opponents)) + b''.join(pack('h', o) for o in opponents))


def events_bin():
    """events.bin (43): s8 count 25; event k > 0 needs event k - 1."""
    out = b'\x19'
    for k in range(24):
        out += event(k, EVENT_TYPES[k], k % 15, k - 1)
    return out + event(24, 7, 15, -1)


# ---------------------------------------------------------------- text

LANGUAGES = ['English', 'ENGLISH']  # the second one is the same text in capitals

# About (23) and help (26) are paged by TextView.drawLayout: their wrapped lines (SDKUtils.wrapString)
# fill pages of the box of pages(), and a page never starts with a line that begins with '|' (that
# line is dropped there). '|' always starts a line, so each '|' here stands on a line of its own:
# the spaces after it, wider than the box (the screen width less 12: 164 pixels on MicroEmulator's
# 176x176 canvas), end that line, and the text after them starts the next one. No line with text
# begins with '|', wherever the pages break.
NEW_LINE = ' ' * 100                  # the text after it starts a new line
EMPTY_LINE = '|' + NEW_LINE           # an empty line, dropped at the top of a page

STRINGS = {
    2: ':', 3: ',', 4: '.', 5: '$\\0', 6: '-', 7: '\\0/\\1',
    9: 'Off', 10: 'On', 14: 'Music', 15: 'Effects', 24: 'Race',
    23: 'Racing' + NEW_LINE + 'Version \\0' + EMPTY_LINE + 'A racing game for MIDP 2.0 phones.',
    26: 'Career: win events on the map to unlock new events and cars.' + EMPTY_LINE
        + 'Garage: choose a car and buy upgrades with your prize money.' + EMPTY_LINE
        + 'Keys: arrows or 2, 4, 6, 8 move, 5 or the left soft key selects, the right soft key goes '
        'back.' + EMPTY_LINE
        + 'Options: sound, vibration, tutorial hints, units and language; they are kept for the next '
        'game.' + EMPTY_LINE
        + 'Achievements: see which ones you have earned. Records: your money, points and recent form.',
    37: 'Laps', 43: 'Best score', 50: 'Upgrades', 51: 'Tutorial', 53: 'Buy upgrade',
    78: 'Upgrades', 101: 'Tip: 5 selects, the right soft key goes back.',
    110: 'Tutorial complete',
    111: 'Circuit', 112: 'Sprint', 113: 'Knockout', 114: 'Speed trap', 115: 'Time trial',
    116: 'Pursuit', 117: 'Takedown', 118: 'Locked', 119: 'Bronze', 120: 'Silver', 121: 'Gold',
    178: 'Best time', 179: '1st place', 180: '2nd place', 181: '3rd place', 182: '\\0 takedowns',
    194: 'Medal', 208: 'Forest', 209: 'Desert', 210: 'Coast',
    211: 'New events available!', 212: 'New car: \\0', 213: 'One event left!',
    218: 'mi', 219: 'km', 220: 'mph', 221: 'km/h',
    260: 'Coupe', 261: 'Roadster', 262: 'Sedan', 320: 'Rival', 321: 'Racer', 322: 'Suspect',
    # menu frames (layouts2.bin)
    400: 'RACING', 401: 'Press 5 to start', 402: 'Start', 403: 'Exit', 404: 'Select',
    405: 'Back', 406: 'Yes', 407: 'No', 408: 'OK', 409: 'Loading...', 410: 'Enable sound?',
    411: 'Main menu', 412: 'Career', 413: 'Quick race', 414: 'Garage', 415: 'Achievements',
    416: 'Records', 417: 'Options', 418: 'Help', 419: 'About', 420: 'More games', 421: 'Quit',
    422: 'Challenge', 423: 'Tutorial', 424: 'Sound', 425: 'Vibration', 426: 'Tutorial hints',
    427: 'Units', 428: 'Language', 429: 'Reset career',
    430: 'Reset the career? All progress is lost.', 431: 'Continue', 432: 'New career',
    433: 'Play the tutorial first?', 434: 'Quit the game?', 435: 'Money', 436: 'Points',
    437: 'Best result', 438: 'Price', 439: 'Value', 440: 'Choose car', 441: 'Race now',
    442: 'Career map', 443: 'Prizes', 444: 'Buy for', 445: 'Top speed', 446: 'Gears',
    447: 'Ratio', 448: 'Engine', 449: 'Nitro', 450: 'Recent form', 451: 'Your career begins.',
}
# Achievement k is bit k of Context.updateAchievement: its title is text LEFT_MENU_IDS[k] (the
# pop-up shows it), its description RIGHT_MENU_IDS[k]; the achievements screen shows 136, 153 and 160
# for 7, 15 and 18 with km units. Each is named for the deed and threshold that award it. Nothing
# awards 2 (stat change 4 never happens), 3 (never passed), 9 (its score, baseY, stays 0) and 23-25
# (isValidAchievement refuses them): they promise nothing.
NOT_AWARDED = ('Not awarded', 'nothing in the game awards this one')
ACHIEVEMENTS = [
    ('Finish all events with gold', 'win gold in every career event'),
    ('Medal in all events', 'win a medal in every career event'),
    NOT_AWARDED,
    NOT_AWARDED,
    ('Nitro boost', 'boost with nitro'),
    ('Own two cars', 'own two cars'),
    ('Crawling rival', 'finish with gold, the racer behind you crawling below 24% of its usual '
                       'speed (no pursuits, takedowns)'),
    ('Drive 13,107,200 laps', 'drive 13,107,200 laps in races where you are not the cop'),
    ('Own every car for sale', 'own every car the garage sells'),
    NOT_AWARDED,
    ('Bust 30 racers', 'bust 30 racers as the cop'),
    ('Gold in all races', 'win gold in every career event but the pursuits and takedowns'),
    ('First gold', 'win your first gold in a career event other than a pursuit or takedown'),
    ('Head-on crash', 'hit oncoming traffic head-on at over 120 mph (193 km/h)'),
    ('Clean race', 'finish a race without a collision (not in pursuits and takedowns)'),
    ('Go over 250 mph', 'go over 250 mph'),
    ('Beat your best', 'beat your best time in a career event (in a knockout: your best medal)'),
    ('Use nitro 100 times', 'use nitro 100 times'),
    ('Collide 6,553,600 times', 'collide 6,553,600 times in races where you are not the cop'),
    ('Gold as the cop', 'win gold in a career pursuit or takedown'),
    ('Lucky money', 'start or end career races once with your money a multiple of $32 and once '
                    '$1 more (as the cop: $2 and $1 less)'),
    ('Busted 10 times', 'get busted by the cops 10 times'),
    ('Gold in all pursuits', 'win gold in every pursuit and takedown'),
    NOT_AWARDED, NOT_AWARDED, NOT_AWARDED,
]
for _k, (_title, _deed) in enumerate(ACHIEVEMENTS):
    STRINGS[[175, 122, 124, 126, 128, 130, 132, 134, 137, 139, 141, 143, 145, 147, 149, 151, 154,
             156, 158, 161, 163, 165, 167, 169, 171, 173][_k]] = _title
    STRINGS[[176, 123, 125, 127, 129, 131, 133, 135, 138, 140, 142, 144, 146, 148, 150, 152, 155,
             157, 159, 162, 164, 166, 168, 170, 172, 174][_k]] = 'Achievement: ' + _deed
STRINGS.update({136: STRINGS[135], 153: 'Achievement: go over 402 km/h', 160: STRINGS[159]})
STRINGS.update({270 + k: ['Coast', 'Desert', 'Forest'][TRACK_TYPES[k]] + ' ' + str(k % 5 + 1)
                for k in range(15)})
STRINGS.update({285: 'Forest tutorial', 314: 'Tutorial'})
STRINGS.update({290 + k: 'Event ' + str(k + 1) for k in range(24)})


def header():
    """The text header (92, SDKUtils format): the string files' stem, then per language its name,
    the word "Language" and the label "Select"."""
    lines = ['r']
    for k, name in enumerate(LANGUAGES):
        lines += [name, 'Language', 'Select'] if k == 0 else [name, 'LANGUAGE', 'SELECT']
    return ('\n'.join(lines) + '\n').encode('latin-1')


def strings(language):
    """r<k>.txt: one "id=text" line per string, Latin-1; language 1 is in capitals."""
    text = ''.join('%d=%s\n' % (k, STRINGS[k] if language == 0 else STRINGS[k].upper())
                   for k in sorted(STRINGS))
    return text.encode('latin-1')


def font_image(rgb):
    """Font image (74, 76, 78): its pixel (0, 0) is the font colour."""
    return png(1, 1, rgb)


def font_data(size, style):
    """Font data (75, 77, 79): lcdui size (0 medium, 8 small, 16 large) and style (1 bold)."""
    return bytes([size, style])


# ---------------------------------------------------------------- sounds

def music():
    """Music (80-91 through KeyCodeTable: sounds 0-3): a MIDI file of one empty track."""
    return b'MThd' + pack('IHHH', 6, 0, 1, 96) + b'MTrk' + pack('I', 4) + b'\x00\xff\x2f\x00'


def effect():
    """A sound effect (sounds 4-11): a WAV file of one silent sample."""
    return (b'RIFF' + struct.pack('<I', 37) + b'WAVE' + b'fmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', 1) + b'\x80')


# ---------------------------------------------------------------- menu frames (layouts2.bin, 56)

# A coordinate is (pixels, fraction): pixels + screen size * fraction / 255. The frames are laid on
# 12 rows of 21/255 of the screen height, so they fit any canvas (176x176 in MicroEmulator, where
# the canvas is not full screen).
ROW = 21
LEFT_EDGE, MIDDLE, RIGHT_EDGE = (0, 0), (0, 128), (0, 255)


def at(v):
    return v if isinstance(v, tuple) else (v, 0)


def x(px, fraction=0):
    return (px, fraction)


def top(r, px=0):
    return (px, ROW * r)


def bottom(r):
    return (-1, ROW * (r + 1))


# layouts2.bin palette (op 0 colours)
BACKGROUND, HIGHLIGHT, PANEL = 0, 1, 2
LAYOUT_PALETTE = [(0x10, 0x18, 0x40), (0x30, 0x50, 0xa0), (0x28, 0x28, 0x30)]
TITLE_FONT, ITEM_FONT, BODY_FONT = 0, 1, 2   # TextView slots
CENTRE, LEFT_ALIGN, RIGHT_ALIGN = 1, 0, 8     # drawItem anchors


class Frame:
    """One layout frame: keyframes (value, type 0 cursor / 1 transition / 2 threshold, key),
    vertices (x, y, fraction x, fraction y), vertex keys (slot, mode, time, value), commands."""

    def __init__(self):
        self.keys, self.vertices, self.edges, self.commands = [], [], [], []
        self.slots = 0

    def command(self, data, slots, *coords):
        self.commands.append(data)
        self.slots += slots
        first = len(self.vertices)
        for cx, cy in zip(coords[::2], coords[1::2]):
            self.vertices.append((at(cx)[0], at(cy)[0], at(cx)[1], at(cy)[1]))
        return first

    def rect(self, colour, x1, y1, x2, y2):
        return self.command(pack('BB', 0, colour), 2, x1, y1, x2, y2)

    def sprite(self, kind, x1, y1, x2, y2):
        """RouteScreen.paintSprite: 1 form chart, 3 career map, 5 about, 6 help."""
        self.command(pack('BB', 1, kind), 2, x1, y1, x2, y2)

    def layer(self, kind, px, py):
        """RouteScreen.paintLayer at a point: 6 car icon, 24-28 achievement marks, 29 lock mark,
        30 speed bar."""
        self.command(pack('BB', 2, kind), 2, px, py)

    def text(self, text_id, x1, y1, x2, y2, anchor=CENTRE, font=ITEM_FONT, one_line=1, child=False):
        """A string (op 7), or the screen's getChild text (op 6); one_line 1 draws one line centred
        (scrolled when too wide), 0 wraps it at the box width."""
        self.command(pack('Bhhhb', 6 if child else 7, text_id, anchor, font, one_line), 5, x1, y1, x2, y2)

    def child(self, child_id, x1, y1, x2, y2, **kw):
        self.text(child_id, x1, y1, x2, y2, child=True, **kw)

    def threshold(self, value):
        self.keys.append((value, 2, 0))

    def transition(self, key, value):
        self.keys.append((value, 1, key))

    def cursor(self, rows):
        """A highlight bar behind menu item k, in rows[k]: cursor keyframe k is frame time 10 k,
        at which the bar's corners stand on that row."""
        first = self.rect(HIGHLIGHT, 2, top(rows[0]), x(-2, 255), bottom(rows[0]))
        for corner, offset in ((first, 0), (first + 1, 1)):
            for k, r in enumerate(rows):
                self.edges.append((4 * corner + 3, 0, 10 * k, ROW * (r + offset)))
        self.keys += [(10 * k, 0, 0) for k in range(len(rows))]

    def hide_after(self, time):
        """Every vertex moves 2000 pixels down from the given time on."""
        for v, vertex in enumerate(self.vertices):
            self.edges.append((4 * v + 1, 0, time, vertex[1] + 2000))

    def encode(self):
        out = pack('bb', len(self.commands), len(self.keys)) + b''.join(pack('hbb', *k) for k in self.keys)
        out += pack('b', len(self.vertices)) + b''.join(pack('hhBB', *v) for v in self.vertices)
        out += pack('h', len(self.edges)) + b''.join(pack('hbhh', *e) for e in self.edges)
        return out + b''.join(self.commands)


def line(f, text_id, r, child=False, font=ITEM_FONT):
    """One centred line in row r."""
    f.text(text_id, LEFT_EDGE, top(r), RIGHT_EDGE, bottom(r), font=font, child=child)


def screen(title=None, title_child=None):
    """A full-screen frame: background and a title in row 0."""
    f = Frame()
    f.rect(BACKGROUND, LEFT_EDGE, top(0), RIGHT_EDGE, top(12, 1))
    if title is not None:
        line(f, title, 0, font=TITLE_FONT)
    if title_child is not None:
        line(f, title_child, 0, child=True, font=TITLE_FONT)
    return f


def popup(title=None, title_child=None, text=None, text_child=None):
    """A panel over rows 3-8 of the frame below it, with a title line and a wrapped text; it
    covers that frame's soft key labels."""
    f = Frame()
    f.rect(PANEL, 6, top(3), x(-6, 255), bottom(8))
    f.rect(BACKGROUND, LEFT_EDGE, top(11), RIGHT_EDGE, top(12, 1))
    if title is not None:
        line(f, title, 3, font=TITLE_FONT)
    if title_child is not None:
        line(f, title_child, 3, child=True, font=TITLE_FONT)
    if text is not None or text_child is not None:
        f.text(text if text is not None else text_child, 10, top(4), x(-10, 255), bottom(8),
               font=BODY_FONT, one_line=0, child=text is None)
    return f


def soft_keys(f, left=None, right=None):
    """Soft key labels in row 11."""
    if left is not None:
        f.text(left, 3, top(11), MIDDLE, bottom(11), anchor=LEFT_ALIGN, one_line=0)
    if right is not None:
        f.text(right, MIDDLE, top(11), x(-3, 255), bottom(11), anchor=RIGHT_ALIGN, one_line=0)
    return f


def pair(f, label, child, r, x1=LEFT_EDGE, x2=RIGHT_EDGE):
    """A label at the left and a value (getChild) at the right of row r, between x1 and x2."""
    f.text(label, (at(x1)[0] + 6, at(x1)[1]), top(r), x2, bottom(r), anchor=LEFT_ALIGN, one_line=0)
    f.child(child, x1, top(r), (at(x2)[0] - 6, at(x2)[1]), bottom(r), anchor=RIGHT_ALIGN, one_line=0)


def pips(f, label, child, r, x1=LEFT_EDGE, x2=RIGHT_EDGE):
    """An upgrade level: a label and the level's pips ("{" empty, "|" half, "}" full: one line,
    as "|" breaks wrapped text) in the right half of the space."""
    f.text(label, (at(x1)[0] + 6, at(x1)[1]), top(r), x2, bottom(r), anchor=LEFT_ALIGN, one_line=0)
    f.child(child, ((at(x1)[0] + at(x2)[0]) // 2, (at(x1)[1] + at(x2)[1]) // 2), top(r), x2, bottom(r))


def menu(f, items, first_row=1):
    """Menu items in rows from first_row, under a highlight bar: a text id, (a getChild id,) or
    a (label text, value getChild id) pair."""
    rows = list(range(first_row, first_row + len(items)))
    f.cursor(rows)
    for item, r in zip(items, rows):
        if isinstance(item, int):
            line(f, item, r)
        elif len(item) == 1:
            line(f, item[0], r, child=True)
        else:
            pair(f, item[0], item[1], r)
    return f


def garage(title):
    """Garage (nodes 10, 27, 35): money, the focused car, its stats and upgrade levels; the
    transitions 9/10 (next car) and 11/8 (previous car) run while the car changes."""
    f = screen(title)
    pair(f, 435, 4, 1)
    line(f, 114, 2, child=True, font=TITLE_FONT)
    f.layer(6, MIDDLE, top(3))
    f.layer(29, x(-6, 128), top(3, 2))
    line(f, 170, 4, child=True)
    line(f, 182, 5, child=True, font=BODY_FONT)
    f.layer(30, x(-12, 128), top(6, 4))
    pair(f, 438, 5, 7)
    pair(f, 439, 95, 8)
    for k in range(4):
        half = (LEFT_EDGE, MIDDLE) if k % 2 == 0 else (MIDDLE, RIGHT_EDGE)
        pips(f, 446 + k, 79 + k, 9 + k // 2, *half)
    for key, value in ((9, 100), (10, 200), (11, 300), (8, 400)):
        f.transition(key, value)
        f.threshold(value + 50)
    return soft_keys(f, 404, 405)


def achievements():
    """Five achievements around the selected one (row 3) with their marks; its description."""
    f = screen(415)
    f.rect(HIGHLIGHT, 2, top(3), x(-2, 255), bottom(3))
    for k in range(5):
        f.layer(24 + k, 6, top(1 + k, 3))
        f.child(163 + k, 20, top(1 + k), x(-4, 255), bottom(1 + k))
    f.child(161, 6, top(6), x(-6, 255), bottom(10), font=BODY_FONT, one_line=0)
    return soft_keys(f, None, 405)


def event_details():
    f = screen(None, 130)
    line(f, 68, 1, child=True)
    for k, (label, child) in enumerate(((37, 135), (121, 139), (120, 138), (119, 137), (194, 133), (178, 134))):
        pair(f, label, child, 2 + k)
    return soft_keys(menu(f, [440, 441, 405], 8), 404)


def career_map():
    f = screen(None, 130)
    f.sprite(3, 4, top(1), x(-4, 255), bottom(8))
    line(f, 71, 9, child=True)
    line(f, 156, 10, child=True)
    return soft_keys(f, 404, 405)


def records():
    f = screen(416)
    pair(f, 435, 4, 1)
    pair(f, 436, 8, 2)
    pair(f, 437, 58, 3)
    line(f, 450, 4)
    f.sprite(1, x(-40, 128), top(5), x(40, 128), bottom(10))
    return soft_keys(f, None, 405)


def pages(title, kind, label):
    """Help (sprite 6) and about (sprite 5) pages, and the page number; the page is the last
    wrapped text drawn."""
    f = soft_keys(screen(title), None, 405)
    line(f, label, 10, child=True)
    f.sprite(kind, 6, top(1), x(-6, 255), bottom(9))
    return f


def achievement_popup():
    """Frame 89, drawn by Context over the lower half for 3 s after an achievement."""
    f = Frame()
    f.rect(PANEL, 4, top(0), x(-4, 255), bottom(1))
    f.child(162, 4, top(0, 4), x(-4, 255), bottom(1), font=TITLE_FONT)
    f.hide_after(3000)
    return f


def menu_frames():
    """Frame n is the frame of menu node n; 40, 41 (menu background), 43 (race background) and 89
    (achievement pop-up) are drawn by the code; RaceScreen's frames (24, 36, 37, 68) are empty."""
    auto = screen()
    auto.threshold(1)
    title, loading, sound, tutorial_done = screen(), screen(), screen(), screen(None, 63)
    line(title, 400, 4, font=TITLE_FONT)
    line(title, 401, 6)
    line(loading, 409, 5)
    line(loading, 67, 6, child=True)
    line(sound, 410, 5)
    career_done = screen(None, 63)
    line(career_done, 451, 5)
    buy = popup(None, 63)
    pair(buy, 444, 83, 5)
    upgrades = screen(None, 63)
    upgrades.cursor([1, 2, 3, 4])
    for k in range(4):
        pips(upgrades, 446 + k, 79 + k, 1 + k)
    pair(upgrades, 444, 83, 6)
    pair(upgrades, 435, 4, 7)
    languages = [(117 + k,) for k in range(len(LANGUAGES))]
    return {
        0: soft_keys(menu(screen(1), languages, 2), 404),
        1: soft_keys(title, 402, 403),
        2: auto, 5: auto,
        4: loading,
        7: soft_keys(menu(screen(411), list(range(412, 422))), 404, 403),
        9: soft_keys(menu(screen(413), [413, 422, 423]), 404, 405),
        10: garage(414), 27: garage(440), 35: garage(413),
        11: soft_keys(menu(screen(417), [(424, 1), (425, 2), (426, 3), (427, 132), 428, 429, 423]), 404, 405),
        12: soft_keys(sound, 406, 407),
        13: achievements(),
        14: soft_keys(popup(429, None, 430), 406, 407),
        15: soft_keys(menu(popup(412), [431, 432], 5), 404, 405),
        16: soft_keys(popup(None, 63, 433), 406, 407),
        17: soft_keys(popup(None, 63, 433), 406, 407),
        18: soft_keys(career_done, 408),
        19: soft_keys(tutorial_done, 408),
        20: soft_keys(popup(421, None, 434), 406, 407),
        21: soft_keys(upgrades, 404, 405),
        22: soft_keys(buy, 406, 407),
        25: soft_keys(menu(screen(1), languages, 2), 404, 405),
        26: soft_keys(screen(110), 408),
        28: career_map(),
        29: event_details(),
        30: records(),
        31: pages(418, 6, 66),
        32: pages(419, 5, 65),
        33: soft_keys(popup(None, None, None, 98), 408),
        34: soft_keys(popup(None, None, None, 99), 408),
        41: screen(),
        43: screen(),
        89: achievement_popup(),
    }


# ---------------------------------------------------------------- menu flow (flow.bin, 44)

LEFT, RIGHT, UP, DOWN, FIRE, BACK, FOCUS, DONE = range(1, 9)  # when an entry fires (FIRE: 5 or
# the left soft key, BACK: the right soft key, FOCUS: its menu item is selected, DONE: the
# frame's animation reached a threshold)
MOVE, PUSH, POP, REPLACE = 1, 2, 3, 4  # ActionTree's own actions; others go to setParam

LANGUAGES_GROUP = (2, [(0, [(FIRE, 19, k)]) for k in range(len(LANGUAGES))])
MAIN_GROUP = (2, [(0, [(FIRE, 10, 0)]), (0, [(FIRE, 32, 0)]), (0, [(FIRE, MOVE, 10)]),
                  (0, [(FIRE, MOVE, 13)]), (0, [(FIRE, MOVE, 30)]), (0, [(FIRE, MOVE, 11)]),
                  (0, [(FIRE, MOVE, 31)]), (0, [(FIRE, MOVE, 32)]), (3, [(FIRE, MOVE, 23)]),
                  (0, [(FIRE, PUSH, 20)])])
GROUPS = [
    LANGUAGES_GROUP,
    MAIN_GROUP,
    (2, [(0, [(FIRE, MOVE, 35)]), (0, [(FIRE, 36, 0)]), (0, [(FIRE, 34, 0)])]),  # quick race
    (2, [(0, [(FIRE, 14, 0), (RIGHT, 14, 0), (LEFT, 15, 0)]), (0, [(FIRE, 16, 0)]),  # options
         (0, [(FIRE, 17, 0)]), (0, [(FIRE, 18, 0)]), (0, [(FIRE, PUSH, 25)]),
         (0, [(FIRE, PUSH, 14)]), (0, [(FIRE, 34, 0)])]),
    (2, [(0, [(FIRE, 33, 0)]), (0, [(FIRE, 11, 0)])]),  # career: continue, new
    (2, [(0, [(FOCUS, 28, k), (FIRE, PUSH, 22)]) for k in range(4)]),  # upgrade categories
    (2, [(0, [(FIRE, 24, 0)]), (0, [(FIRE, 43, 0)]), (0, [(FIRE, 44, 0)])]),  # event details
    (2, [(0, [(FOCUS, 42, 0), (FIRE, 31, 0)])]),  # after the tutorial: career event 0, map
]
GARAGE_KEYS = [(LEFT, 21, 0), (RIGHT, 20, 0)]

# node: (frame, group, entries); nodes 36-57 are RaceScreen's
NODES = {
    0: (0, 0, []),                                             # language, first start
    1: (1, -1, [(FIRE, MOVE, 4), (BACK, 13, 0)]),              # title
    2: (2, -1, [(DONE, MOVE, 7)]),                             # after the sound question
    4: (4, -1, []), 6: (4, -1, []),                            # loading; after a race
    5: (5, -1, [(DONE, MOVE, 12)]),                            # first loading done
    7: (7, 1, [(BACK, PUSH, 20)]), 8: (7, 1, [(BACK, PUSH, 20)]),  # main menu
    9: (9, 2, [(BACK, 9, 0)]),                                 # quick race menu
    10: (10, -1, GARAGE_KEYS + [(FIRE, PUSH, 21), (BACK, 37, 7)]),  # garage
    11: (11, 3, [(BACK, 9, 0)]),                               # options
    12: (12, -1, [(FIRE, 5, 0), (BACK, 5, 1)]),                # sound question
    13: (13, -1, [(UP, 55, 0), (DOWN, 56, 0), (LEFT, 53, 0), (RIGHT, 54, 0), (BACK, 9, 0)]),
    14: (14, -1, [(FIRE, 12, 0), (BACK, POP, 0)]),             # reset the career?
    15: (15, 4, [(BACK, POP, 0)]),                             # continue or new career
    16: (16, -1, [(FIRE, 34, 0), (BACK, 31, 0)]),              # tutorial offer (career)
    17: (17, -1, [(FIRE, 34, 0), (BACK, 6, 9)]),               # tutorial offer (quick race)
    18: (18, 7, []),                                           # tutorial done (career)
    19: (19, -1, [(FIRE, 6, 9)]),                              # tutorial done (quick race)
    20: (20, -1, [(FIRE, MOVE, 24), (BACK, POP, 0)]),          # quit?
    21: (21, 5, [(BACK, POP, 0)]),                             # upgrades
    22: (22, -1, [(FIRE, 29, 0), (BACK, POP, 0)]),             # buy the upgrade?
    25: (25, 0, [(BACK, POP, 0)]),                             # language, from the options
    26: (26, -1, [(FIRE, 6, 9)]),                              # tutorial done
    27: (27, -1, GARAGE_KEYS + [(FIRE, 22, 0), (BACK, 44, 0)]),  # car for the event
    28: (28, -1, [(LEFT, 48, 0), (RIGHT, 49, 0), (UP, 50, 0), (DOWN, 51, 0), (FIRE, 52, 0),
                  (BACK, 9, 0)]),                              # career map
    29: (29, 6, [(BACK, 44, 0)]),                              # event details
    30: (30, -1, [(BACK, 9, 0)]),                              # records
    31: (31, -1, [(UP, 8, 0), (DOWN, 7, 0), (RIGHT, REPLACE, 32), (BACK, 9, 0)]),  # help
    32: (32, -1, [(UP, 8, 0), (DOWN, 7, 0), (LEFT, REPLACE, 31), (BACK, 9, 0)]),   # about
    33: (33, -1, [(FIRE, 30, 0)]), 34: (34, -1, [(FIRE, 30, 0)]),  # message, hint
    35: (35, -1, GARAGE_KEYS + [(FIRE, 35, 0), (BACK, 6, 9)]),  # car for a quick race
}


def entries(items):
    return pack('b', len(items)) + b''.join(pack('bbh', *e) for e in items)


def flow_bin():
    """flow.bin (44): s8 nodes; s16 frame, s16 group, s8 n, n x (s8 when, s8 action, s16 value);
    then s8 groups; s8 mode (2 up/down), s8 items, items x (s16 visibility key, s8 n, entries)."""
    out = pack('b', 58)
    for n in range(58):
        frame, group, items = NODES.get(n, (-1, -1, []))
        out += pack('hh', frame, group) + entries(items)
    out += pack('b', len(GROUPS))
    for mode, items in GROUPS:
        out += pack('bb', mode, len(items)) + b''.join(pack('h', key) + entries(e) for key, e in items)
    return out


def layouts_bin():
    """layouts2.bin (56): s8 frames, s8 colours x 3 u8, s8 images x s16 id, s16 command, vertex,
    vertex key and keyframe totals (in shorts), then the frames (Frame.encode)."""
    frames = race_frames(menu_frames())
    count = 90
    body = b''.join((frames[k] if k in frames else Frame()).encode() for k in range(count))
    all_frames = [frames.get(k, Frame()) for k in range(count)]
    totals = (sum(f.slots for f in all_frames), sum(4 * len(f.vertices) for f in all_frames),
              sum(3 * len(f.edges) for f in all_frames), sum(3 * len(f.keys) for f in all_frames))
    return (pack('bb', count, len(LAYOUT_PALETTE)) + b''.join(bytes(c) for c in LAYOUT_PALETTE)
            + pack('b', 0) + pack('4h', *totals) + body)


# ---------------------------------------------------------------- race data (RaceScreen)
# A race: node 36 loading (frame 68 over it) -> 40 grid -> 37 -> 38 intro (3 s zoom) -> 48 the
# event pop-up -> 39 starting lights (animation frame 226) -> 41 racing -> 42-44 finish (4 s) ->
# 46 results (47 after a quick race) -> 50 -> the menus' node 6. 52 the pause menu (the right soft
# key), 53 its options, 56 "quit the race?".

import math

RACE_SCENE, RACE_RESULTS, RACE_POPUP, RACE_PAUSE, RACE_OPTIONS, RACE_QUIT = 38, 46, 48, 52, 53, 56
RACE_TRACK_FLAGS = 1                       # tracks.bin flags: bit 0 a circuit (laps are counted)
CAR_MODEL_FRAMES = [100, 101, 102, 103]    # each car from behind, 8 groups: its size by depth
CAR_WRECK_FRAMES = [104, 105, 106, 107]    # oncoming and wrecked, the same
PLAYER_FRAME, PLAYER_SIDE_FRAME, LEAN_FRAME = 108, 109, 110


def race_car_frames(k):
    """The animation frames of car k in its cars.bin record: model and shadow (after the icon),
    9 poses from behind, 9 from the side, the two spin leans."""
    return (pack('hh', CAR_MODEL_FRAMES[k], CAR_WRECK_FRAMES[k]) + pack('9h', *[PLAYER_FRAME] * 9)
            + pack('9h', *[PLAYER_SIDE_FRAME] * 9) + pack('hh', LEAN_FRAME, LEAN_FRAME))


def race_gears(gear_top):
    """Two gears (the race needs two at least): s32 acceleration (16.16 per s), s32 top speed
    (shown units; the game shifts it by 12)."""
    return pack('B', 2) + pack('ii', 0x30000, gear_top // 2) + pack('ii', 0x20000, gear_top)


def race_splines_bin():
    """splines.bin (67): road pieces of a single point (x, y, z 0) whose heading byte is the
    road's curve there (-3..3): 0 straight, 1 a right bend, 2 a left bend. The track files
    place one piece per section."""
    return b'\3' + b''.join(pack('4i', -4 << 16, -4 << 16, 4 << 16, 4 << 16) + b'\1' + pack('iiib', 0, 0, 0, curve)
                             for curve in (0, 1, -1))


def race_track_data():
    """A track file: a closed loop of 8 sections on a circle of radius 10 (a lap of about 60
    units); straights between a right and a left bend (pieces 0, 1, 2: file ids 4, 5, 6 through
    ButtonMap.buttonCodes), height 1.0 (flat), no scenery. Items: two speed trap markers (file id
    8, type 21) on sections 2 and 6, which only a speed trap (mode 3) places."""
    sections = b''
    points = [(int(10 * math.cos(2 * math.pi * k / 8) * 65536), int(10 * math.sin(2 * math.pi * k / 8) * 65536))
              for k in range(8)]
    for k, (px, pz) in enumerate(points):
        sections += pack('iihbhih', px, pz, 45 * k, 0, (4, 5, 4, 6)[k % 4], 0x10000, 0)
    items = b''.join(pack('iih', points[k][0], points[k][1], 8) for k in (2, 6))
    return b'\x08' + sections + pack('h', 2) + items


def race_trackimage_bin():
    """trackimage.bin (69): per depth row (far to near) the road's width in pixels, its half (the
    left edge from the centre), the width of the mirrored row and its half."""
    widths = [16 + 224 * k // 63 for k in range(64)]
    halves = [w // 2 for w in widths]
    return b'\4' + pack('64h', *widths) + pack('64h', *halves) + pack('64h', *widths) + pack('64h', *halves)


def race_images():
    """The road rows (71: 32 rows of up to 256 + 16 pixels) and the skylines behind it (64-66)."""
    files = {71: png(272, 32, (0x50, 0x50, 0x58))}
    for rid, rgb in ((64, (0x70, 0x90, 0xc0)), (65, (0xc0, 0xa0, 0x70)), (66, (0x40, 0x70, 0x40))):
        files[rid] = png(64, 24, rgb)
    return files


def race_animation(frames):
    """The race's animation frames: cars by depth, the player's car, the starting lights (226:
    three red, then green), the medal tier (256: gold, silver, bronze), the nitro icon (257:
    used, ready)."""
    def sizes(colour):
        return bytes([8]) + b''.join(box_group(colour, -4 * (k + 2), -6 * (k + 2), 8 * (k + 2), 6 * (k + 2))
                                     for k in range(8))
    for k, frame in enumerate(CAR_MODEL_FRAMES):
        frames[frame] = sizes(1 + k % 3)
    for frame in CAR_WRECK_FRAMES:
        frames[frame] = sizes(4)
    frames[PLAYER_FRAME] = b'\1' + box_group(2, -20, -24, 40, 24)
    frames[PLAYER_SIDE_FRAME] = b'\1' + box_group(3, -20, -24, 40, 24)
    frames[LEAN_FRAME] = b'\1' + box_group(2, -24, -20, 48, 20)
    frames[226] = b'\4' + b''.join(pack('hB', 700, 2) + pack('BB', 10, colour) + pack('B4h', 4, -30, 20, 60, 14)
                                   for colour in (1, 1, 1, 235))
    frames[256] = b'\3' + box_group(5, 0, 0, 12, 12) + box_group(6, 0, 0, 12, 12) + box_group(1, 0, 0, 12, 12)
    frames[257] = b'\2' + box_group(4, 0, 0, 12, 12) + box_group(2, 0, 0, 12, 12)
    return frames


def race_pair(f, label, value, r):
    """A label (getChild) at the left and a value (getChild) at the right of row r."""
    f.child(label, 6, top(r), RIGHT_EDGE, bottom(r), anchor=LEFT_ALIGN, one_line=0)
    f.child(value, LEFT_EDGE, top(r), x(-6, 255), bottom(r), anchor=RIGHT_ALIGN, one_line=0)


def race_frames(frames):
    """Layout frames of the race nodes: the scene and its HUD (race time and lap, messages, speed,
    medal tier, nitro, minimap), the loading screen (68, drawn until loaded), the event pop-up,
    the results, the pause menu, its options, the quit question."""
    scene = Frame()
    scene.layer(1, 0, 0)
    line(scene, 103, 0, child=True, font=BODY_FONT)
    line(scene, 169, 4, child=True, font=TITLE_FONT)
    line(scene, 107, 5, child=True, font=BODY_FONT)
    scene.child(101, MIDDLE, top(11), x(-4, 255), bottom(11), anchor=RIGHT_ALIGN, font=BODY_FONT)
    scene.layer(18, 4, top(11, 1))
    scene.layer(8, 20, top(11, 1))
    scene.layer(7, 36, top(11, 6))
    scene.sprite(2, x(-52, 255), top(1), x(-4, 255), bottom(3))
    frames[RACE_SCENE] = scene
    loading = screen()
    line(loading, 409, 5)
    frames[68] = loading
    pop = popup(None, 112, None, 113)
    pop.threshold(1500)
    frames[RACE_POPUP] = pop
    results = screen(None, 159)
    for k, (label, value) in enumerate(((140, 147), (141, 148), (142, 149), (143, 150), (144, 151), (145, 152))):
        race_pair(results, label, value, 1 + k)
    line(results, 146, 8, child=True)
    frames[RACE_RESULTS] = soft_keys(results, 408)
    frames[RACE_PAUSE] = soft_keys(menu(popup(24), [452, 453, 417, 421], 4), 404, 405)
    frames[RACE_OPTIONS] = soft_keys(menu(popup(417), [(424, 1), (425, 2)], 4), 404, 405)
    frames[RACE_QUIT] = soft_keys(popup(421, None, 454), 406, 407)
    return frames


# The pause menu's items (resume: act 46, restart: 45, options, quit) and its options (sound,
# vibration), after the menus' groups.
RACE_PAUSE_GROUP, RACE_OPTIONS_GROUP = len(GROUPS), len(GROUPS) + 1
GROUPS += [
    (2, [(0, [(FIRE, 46, 0)]), (0, [(FIRE, 45, 0)]), (0, [(FIRE, PUSH, RACE_OPTIONS)]),
         (0, [(FIRE, PUSH, RACE_QUIT)])]),
    (2, [(0, [(FIRE, 14, 0), (RIGHT, 14, 0), (LEFT, 15, 0)]), (0, [(FIRE, 16, 0)])]),
]
_RACING = (RACE_SCENE, -1, [(BACK, PUSH, RACE_PAUSE)])
_FINISH = (RACE_SCENE, -1, [])
_RESULTS = (RACE_RESULTS, -1, [(FIRE, MOVE, 50)])
NODES.update({38: _FINISH, 39: _RACING, 41: _RACING, 49: _RACING, 42: _FINISH, 43: _FINISH, 44: _FINISH,
              45: _RESULTS, 46: _RESULTS, 47: _RESULTS,
              RACE_POPUP: (RACE_POPUP, -1, [(DONE, POP, 0)]),
              RACE_PAUSE: (RACE_PAUSE, RACE_PAUSE_GROUP, [(BACK, 46, 0)]),
              RACE_OPTIONS: (RACE_OPTIONS, RACE_OPTIONS_GROUP, [(BACK, POP, 0)]),
              RACE_QUIT: (RACE_QUIT, -1, [(FIRE, MOVE, 50), (BACK, POP, 0)])})

# Texts of the race (getChild, messages); ids the menus' table has keep their text.
RACE_STRINGS = {
    29: 'Total', 47: 'Restart the race?', 48: 'Race', 52: 'Quit the race?', 79: 'Get ready',
    103: 'Circuit race', 104: 'Sprint race', 105: 'Pursuit', 106: 'Time trial', 107: 'Takedown',
    108: 'Knockout', 109: 'Speed trap', 177: 'Best lap', 183: 'Takedowns', 184: 'New record!',
    185: 'Winnings', 186: 'Bonus', 187: 'Bounty', 188: 'Speed', 189: 'Total', 191: 'Final lap!',
    192: 'Race lost', 193: 'Race won', 195: 'Time', 196: 'Target', 198: 'Quit the race?',
    203: 'Lap \\0/\\1', 204: 'Position \\0/\\1', 205: 'Yes', 207: 'Bonus ', 214: 'Tutorial',
    226: 'in the race', 228: 'Step \\0 of \\1', 231: 'Busted!', 236: 'Eliminated!', 239: 'Race over',
    242: 'Checkpoint', 243: 'Out of time', 244: 'Time up', 246: '\\0 cars left', 247: '1st place!',
    248: '2nd place', 249: '3rd place', 257: 'Speed trap ahead', 452: 'Resume', 453: 'Restart',
    454: 'Quit the race?',
}
for _k, _text in RACE_STRINGS.items():
    STRINGS.setdefault(_k, _text)


def race_files():
    """The race's files by id: the road piece, the tracks (one loop serves every theme), the
    shade tables, the race images."""
    files = {67: race_splines_bin(), 69: race_trackimage_bin()}
    for k in TRACK_FILES:
        files[k] = race_track_data()
    files.update(race_images())
    return files


# ---------------------------------------------------------------- files by id

def resources():
    """id -> bytes for every id 0..92 (93, /moregames, is the shooter's file)."""
    files = {0: animdata_bin(), 3: cars_bin(), 33: color_bin(), 43: events_bin(), 44: flow_bin(),
             53: image_bin(), 55: keyframes_bin(), 56: layouts_bin(), 61: objects_bin(),
             67: splines_bin(), 69: trackimage_bin(), 70: tracks_bin(), 72: tunershop_bin(),
             92: header(),
             74: font_image((0xf0, 0xd0, 0x40)), 75: font_data(0, 1),
             76: font_image((0xf0, 0xf0, 0xf0)), 77: font_data(8, 0),
             78: font_image((0xf0, 0xf0, 0xf0)), 79: font_data(8, 0)}
    for k in TRACK_FILES:
        files[k] = track_data()
    for k in range(80, 92):
        files[k] = music() if k in (86, 87, 90, 91) else effect()
    files.update(race_files())
    for k in range(93):
        files.setdefault(k, blank_image())
    return files


def main():
    """Writes the files of ids 0..92 and the string files, then every id's size into its
    dataTable entry of GameResources.java."""
    with open(GAME_RESOURCES) as f:
        source = f.read()
    paths = re.findall(r'"(/[^"]*)"', source)
    index = [int(v) for v in re.search(r'resourceIndex = \{([^}]*)\}', source).group(1).split(',')]
    sizes = {93: os.path.getsize(os.path.join(HERE, 'moregames'))}
    for rid, data in resources().items():
        with open(os.path.join(HERE, paths[index[rid]].lstrip('/')), 'wb') as f:
            f.write(data)
        sizes[rid] = len(data)
    for k in range(len(LANGUAGES)):
        with open(os.path.join(HERE, 'r%d.txt' % k), 'wb') as f:
            f.write(strings(k))
    start = source.index('dataTable = {')
    end = source.index('}', start)
    lines = source[start:end].split('\n')
    entries = [i for i, line in enumerate(lines) if re.match(r'\s*[0-9][0-9 +]*,\s*$', line)]
    for rid, size in sizes.items():
        lines[entries[index[rid]]] = re.sub(r'[0-9][0-9 +]*,', '%d,' % size, lines[entries[index[rid]]])
    with open(GAME_RESOURCES, 'w') as f:
        f.write(source[:start] + '\n'.join(lines) + source[end:])


if __name__ == '__main__':
    main()
