#!/usr/bin/env python3
"""Rewrites an unpacked AAR's values files into the form Debian's aapt (v1) reads: <id name=".."/> becomes
<item type="id" name=".."/>, an attr named twice in one declare-styleable is kept once,
and a framework attr (android:...) loses the format a library gives it.
Usage: fix_library_res.py RES_DIR"""
import glob, re, sys

for path in glob.glob(sys.argv[1] + '/values*/*.xml'):
    text = open(path, encoding='utf-8').read()
    fixed = re.sub(r'<id name=', '<item type="id" name=', text)
    fixed = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r'\1/>', fixed)

    def dedupe(m):
        seen = set()
        def keep(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            return a.group(0)
        return re.sub(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', keep, m.group(0), flags=re.S)

    # an attr of the framework takes no format of its own
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', fixed)
    # android:lStar (API 31) is unknown to the Android 10 framework aapt links against: a local attr named
    # android_lStar keeps the styleable's field name (ColorStateListItem_android_lStar) that the classes read
    fixed = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', fixed)
    fixed = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe, fixed, flags=re.S)
    if fixed != text:
        open(path, 'w', encoding='utf-8').write(fixed)
