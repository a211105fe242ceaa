#!/usr/bin/env python3
"""Stand-in for the game's combat log writer: the game itself is not rebuilt.

Appends lines to <game dir>/logs/<name>.txt in UTF-16BE, as the game's client writes its combat log:
each line stamped "[yyyy-MM-dd HH:mm:ss] " and ended with ".". The lines come from the arguments,
or from standard input, one a line, e.g.
  Anna hits Goblin for 40 points of fire damage
  Bren hits Goblin for 25 points of crushing damage and kills it
  Anna uses Fireball
  You loot 2 Iron Ore
  New quest: The Lost Ring
Usage: combatlog.py [--name NAME] [--delay SECONDS] GAME_DIR [LINE ...]
"""
import argparse
import datetime
import os
import sys
import time

parser = argparse.ArgumentParser(description="Appends lines to a combat log in UTF-16BE.")
parser.add_argument("--name", default="combatlog", help="the log file's name, without .txt")
parser.add_argument("--delay", type=float, default=0, help="seconds to wait after each line")
parser.add_argument("game_dir")
parser.add_argument("lines", nargs="*")
args = parser.parse_args()

logs = os.path.join(args.game_dir, "logs")
os.makedirs(logs, exist_ok=True)
with open(os.path.join(logs, args.name + ".txt"), "ab") as log:
    for line in args.lines or (l.rstrip("\n") for l in sys.stdin):
        stamp = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        log.write(f"[{stamp}] {line}.\n".encode("utf-16-be"))
        log.flush()
        time.sleep(args.delay)
