#!/usr/bin/env python3
"""Swaps resource types 0x01 and 0x04 of the app package (0x7f) in a resource APK made by aapt and in the R.java files.

aapt (v1) requires attr to be the first type (0x01), while the code holds attr ids as 0x7f04xxxx and anim ids as 0x7f01xxxx
(src/main/res/values/public.xml pins them with the type bytes swapped). This moves every reference back: the type and
type-spec chunks and the type-name string order in resources.arsc, references, attribute and bag keys in resources.arsc, the
resource maps and typed values of the compiled XML files, and the numbers in R.java.
Usage: swap_attr_anim.py RESOURCES_APK R_JAVA_DIR
"""
import os, re, struct, sys, zipfile

A, B = 0x01, 0x04
REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def sw(v):
    if v >> 24 == 0x7f:
        t = (v >> 16) & 0xff
        if t in (A, B):
            return (v & 0xff00ffff) | ((B if t == A else A) << 16)
    return v


def patch_u32(buf, off):
    struct.pack_into('<I', buf, off, sw(struct.unpack_from('<I', buf, off)[0]))


def patch_value(buf, off):  # Res_value: size u16, res0 u8, dataType u8, data u32
    if buf[off + 3] in REF_TYPES:
        patch_u32(buf, off + 4)


def patch_type_chunk(buf, c, header_size):
    entry_count, entries_start = struct.unpack_from('<II', buf, c + 12)
    flags = buf[c + 9]
    if flags & 0x01:
        raise SystemExit('sparse type chunks are not handled')
    for i in range(entry_count):
        off = struct.unpack_from('<I', buf, c + header_size + 4 * i)[0]
        if off == 0xffffffff:
            continue
        e = c + entries_start + off
        size, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # complex: parent, count, then maps of name + Res_value
            patch_u32(buf, e + 8)
            count = struct.unpack_from('<I', buf, e + 12)[0]
            m = e + size
            for _ in range(count):
                patch_u32(buf, m)
                patch_value(buf, m + 4)
                m += 12
        else:
            patch_value(buf, e + size)


def patch_arsc(data):
    buf = bytearray(data)
    t_type, t_hsize, t_size = struct.unpack_from('<HHI', buf, 0)
    c = t_hsize
    while c < t_size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, c)
        if ctype == 0x0200:
            patch_package(buf, c, chsize, csize)
        c += csize
    return bytes(buf)


def patch_package(buf, p, hsize, size):
    pkg_id = struct.unpack_from('<I', buf, p + 8)[0]
    if pkg_id != 0x7f:
        return
    type_strings = struct.unpack_from('<I', buf, p + 268)[0]
    sp = p + type_strings  # swap the offsets of type names A and B (index = id - 1)
    sp_hsize = struct.unpack_from('<H', buf, sp + 2)[0]
    oa, ob = sp + sp_hsize + 4 * (A - 1), sp + sp_hsize + 4 * (B - 1)
    va, vb = struct.unpack_from('<I', buf, oa)[0], struct.unpack_from('<I', buf, ob)[0]
    struct.pack_into('<I', buf, oa, vb)
    struct.pack_into('<I', buf, ob, va)
    chunks = []  # (type id or 0, bytes) in order; regrouped so each type's chunks stay together, ordered by id
    c = p + hsize
    while c < p + size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, c)
        if ctype in (0x0201, 0x0202):
            tid = buf[c + 8]
            if tid in (A, B):
                buf[c + 8] = B if tid == A else A
            if ctype == 0x0201:
                patch_type_chunk(buf, c, chsize)
            chunks.append((buf[c + 8], bytes(buf[c:c + csize])))
        else:
            chunks.append((0, bytes(buf[c:c + csize])))
        c += csize
    head = [b for t, b in chunks if t == 0]
    typed = [b for t, b in sorted(((t, b) for t, b in chunks if t), key=lambda x: x[0])]
    body = b''.join(head) + b''.join(typed)
    buf[p + hsize:p + size] = body


def patch_xml(data):
    buf = bytearray(data)
    if len(buf) < 8 or struct.unpack_from('<H', buf, 0)[0] != 0x0003:
        return data
    hsize, size = struct.unpack_from('<HI', buf, 2)
    c = hsize
    while c < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, c)
        if ctype == 0x0180:  # resource map
            for o in range(c + chsize, c + csize, 4):
                patch_u32(buf, o)
        elif ctype == 0x0102:  # start element
            ext = c + chsize
            astart, asize, acount = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(acount):
                patch_value(buf, ext + astart + i * asize + 12)
        elif ctype == 0x0104:  # CDATA
            patch_value(buf, c + chsize + 4)
        c += csize
    return bytes(buf)


def patch_apk(path):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = zin.read(info.filename)
            if info.filename == 'resources.arsc':
                data = patch_arsc(data)
            elif info.filename.endswith('.xml'):
                data = patch_xml(data)
            zout.writestr(info, data, compress_type=info.compress_type)
    os.replace(tmp, path)


def patch_r(root):
    pat = re.compile(r'0x7f0([14])([0-9a-fA-F]{4})\b')
    for d, _, files in os.walk(root):
        for f in files:
            if f.endswith('.java'):
                p = os.path.join(d, f)
                s = open(p).read()
                n = pat.sub(lambda m: '0x7f0%s%s' % ('4' if m.group(1) == '1' else '1', m.group(2)), s)
                if n != s:
                    open(p, 'w').write(n)


if __name__ == '__main__':
    patch_apk(sys.argv[1])
    patch_r(sys.argv[2])
