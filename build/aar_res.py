#!/usr/bin/env python3
"""Copies an AAR's res folder into a form that Debian's aapt (v1) links against Android 10.

usage: aar_res.py SRC_RES DEST_RES KNOWN_ANDROID_ATTRS_FILE

The libraries are built with aapt2 and newer frameworks, so:
- folders for API 30 and newer are left out;
- <id name=".."/> becomes <item type="id" name=".."/>, a % dimen an item of format fraction,
  <macro>s are put in place where used;
- inline <aapt:attr> resources are written to files of their own;
- an android: attribute that Android 10 lacks is dropped from XML files and styles; in a
  declare-styleable it becomes a plain attr "android_X", so the library's R field keeps its name;
- an attr listed twice in one declare-styleable is kept once, and an android: one takes no format;
- @id/ references in XML files become @+id/, since aapt only knows ids already declared.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
AAPT = "http://schemas.android.com/aapt"
src, dest, known_file = sys.argv[1:4]
known = set(open(known_file).read().split())
for prefix, uri in (("android", ANDROID), ("app", "http://schemas.android.com/apk/res-auto"),
                    ("tools", "http://schemas.android.com/tools"), ("aapt", AAPT),
                    ("xliff", "urn:oasis:names:tc:xliff:document:1.2")):
    ET.register_namespace(prefix, uri)
NEW_API = re.compile(r"-v(3[0-9]|[4-9][0-9])(-|$)")


def unknown_android(name):
    return name.startswith("{%s}" % ANDROID) and name.split("}")[1] not in known


macros = {}
files = []
for folder in sorted(os.listdir(src)):
    if NEW_API.search(folder):
        continue
    os.makedirs(os.path.join(dest, folder), exist_ok=True)
    for f in sorted(os.listdir(os.path.join(src, folder))):
        s, d = os.path.join(src, folder, f), os.path.join(dest, folder, f)
        if not f.endswith(".xml"):
            shutil.copyfile(s, d)
            continue
        tree = ET.parse(s)
        if folder.startswith("values"):
            root = tree.getroot()
            for m in root.findall("macro"):
                macros[m.get("name")] = (m.text or "").strip()
                root.remove(m)
        files.append((folder, f, tree))


def unmacro(text):
    while text and "@macro/" in text:
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    return text


def fix_values(root):
    for e in list(root):
        if e.tag == "id":
            e.tag = "item"
            e.set("type", "id")
        elif e.tag == "dimen" and (e.text or "").strip().endswith("%"):
            e.tag = "item"
            e.set("type", "dimen")
            e.set("format", "fraction")
        elif e.tag == "declare-styleable":
            seen = set()
            for a in list(e):
                n = a.get("name", "")
                if n in seen:
                    e.remove(a)
                    continue
                seen.add(n)
                if n.startswith("android:") and n[8:] not in known:
                    a.set("name", "android_" + n[8:])
                    a.set("format", "reference|string|integer|boolean|color|float|dimension|fraction")
                elif n.startswith("android:"):
                    a.attrib.pop("format", None)
        elif e.tag == "style":
            for item in list(e):
                n = item.get("name", "")
                if n.startswith("android:") and n[8:] not in known:
                    e.remove(item)
        for x in e.iter():
            x.text = unmacro(x.text)


def fix_file(folder, name, root):
    extracted = 0
    for e in list(root.iter()):
        for k in [k for k in e.attrib if unknown_android(k)]:
            del e.attrib[k]
        for k, v in e.attrib.items():
            e.set(k, unmacro(v).replace("@id/", "@+id/"))
        for inline in [c for c in e if c.tag == "{%s}attr" % AAPT]:
            child = inline[0]
            kind = ("animator" if child.tag in ("objectAnimator", "set", "animator")
                    else "interpolator" if child.tag.endswith("Interpolator") else "drawable")
            extracted += 1
            res = "%s_inline_%d" % (name[:-4], extracted)
            os.makedirs(os.path.join(dest, kind), exist_ok=True)
            fix_file(kind, res + ".xml", child)
            ET.ElementTree(child).write(os.path.join(dest, kind, res + ".xml"),
                                        encoding="utf-8", xml_declaration=True)
            attr = inline.get("name").replace("android:", "{%s}" % ANDROID)
            e.set(attr, "@%s/%s" % (kind, res))
            e.remove(inline)


for folder, f, tree in files:
    if folder.startswith("values"):
        fix_values(tree.getroot())
    else:
        fix_file(folder, f, tree.getroot())
    tree.write(os.path.join(dest, folder, f), encoding="utf-8", xml_declaration=True)
