#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: every resource that src/main/res defines, pinned to the
id the committed R.java gives it, so that the packed resources carry the numbers the code uses.
Run it after adding or removing a resource: python3 tools/pin_resources.py"""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/soltano/health/R.java")

ids = {}
for cls, body in re.findall(r"public static final class (\w+) \{(.*?)\n    \}", open(R_JAVA).read(), re.S):
    for name, value in re.findall(r"public static final int (\w+) = (-?\d+);", body):
        ids[(cls, name)] = int(value)

defined = set()
for folder in sorted(os.listdir(RES)):
    kind = folder.split("-")[0]
    for f in sorted(os.listdir(os.path.join(RES, folder))):
        text = open(os.path.join(RES, folder, f), encoding="utf-8").read() if not f.endswith(".png") else ""
        if kind == "values":
            if f == "public.xml":
                continue
            for tag, name in re.findall(r"<(string|color|dimen|style|integer|string-array|array|attr|bool)\s[^>]*name=\"([\w.]+)\"", text):
                tag = {"string-array": "array"}.get(tag, tag)
                defined.add((tag, name.replace(".", "_")))
        else:
            defined.add((kind, f.split(".")[0]))
        for name in re.findall(r"@\+id/(\w+)", text):
            defined.add(("id", name))

missing = sorted(d for d in defined if d not in ids)
if missing:
    sys.exit("not in R.java: " + ", ".join("%s/%s" % m for m in missing))
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- Made by tools/pin_resources.py from R.java: do not edit by hand. -->", "<resources>"]
# aapt reads this file before the layouts, so the ids the layouts make are declared here too.
lines += ['    <item type="id" name="%s" />' % name for kind, name in sorted(defined) if kind == "id"]
for kind, name in sorted(defined, key=lambda d: ids[d]):
    xml_name = name
    if kind == "style":
        xml_name = [n for n in re.findall(r'<style\s+name="([\w.]+)"', open(os.path.join(RES, "values/styles.xml")).read()) if n.replace(".", "_") == name][0]
    lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (kind, xml_name, ids[(kind, name)]))
lines.append("</resources>")
open(os.path.join(RES, "values/public.xml"), "w").write("\n".join(lines) + "\n")
print("pinned %d resources" % len(defined))
