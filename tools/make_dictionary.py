#!/usr/bin/env python3
"""Builds src/main/assets/dictionary_ar_fr-v4.db from Debian's FreeDict packages.

dict-freedict-eng-fra and dict-freedict-eng-ara (GPL-2.0-or-later) are joined on their English
headwords: each English word found in both gives one row, its first French and first Arabic
translation. Run: apt-get install dict-freedict-eng-ara dict-freedict-eng-fra; python3 tools/make_dictionary.py
"""
import gzip, os, re, sqlite3

DICTD = '/usr/share/dictd'
OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'dictionary_ar_fr-v4.db')
B64 = 'ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/'
DIACRITICS = re.compile('[\u0640\u064b-\u0652\u0670]')


def b64(text):
    value = 0
    for char in text:
        value = value * 64 + B64.index(char)
    return value


def first_translations(name):
    """English headword (lowercased) -> its first translation, from a dictd dictionary."""
    with gzip.open(f'{DICTD}/{name}.dict.dz') as f:
        data = f.read()
    words = {}
    with open(f'{DICTD}/{name}.index', encoding='utf-8') as index:
        for line in index:
            head, offset, length = line.rstrip('\n').split('\t')
            if head.startswith('00') or head.lower() in words:
                continue
            lines = data[b64(offset):b64(offset) + b64(length)].decode('utf-8').splitlines()[1:]
            if lines:
                first = re.sub(r'^\d+\.\s*', '', lines[0]).split(',')[0].strip()
                if first:
                    words[head.lower()] = first
    return words


def main():
    french, arabic = first_translations('freedict-eng-fra'), first_translations('freedict-eng-ara')
    pairs = sorted({(french[w], arabic[w]) for w in french if w in arabic}, key=lambda p: p[0].lower())
    seen, rows = set(), []
    for fr, ar in pairs:
        if fr.lower() not in seen:
            seen.add(fr.lower())
            rows.append((ar, fr, DIACRITICS.sub('', ar), 0, len(rows)))
    if os.path.exists(OUT):
        os.remove(OUT)
    db = sqlite3.connect(OUT)
    db.execute('CREATE TABLE dictionary (AR TEXT, FR TEXT, AR_PP TEXT, favorite INTEGER DEFAULT 0, '
               'Row_id INTEGER PRIMARY KEY)')
    db.executemany('INSERT INTO dictionary VALUES (?, ?, ?, ?, ?)', rows)
    db.commit()
    db.execute('VACUUM')
    db.close()
    print(f'{len(rows)} rows written to {os.path.normpath(OUT)}')


if __name__ == '__main__':
    main()
