#!/usr/bin/env python3
"""Rewrites an unpacked AAR's res/ in place into the XML that Debian's aapt (v1) reads."""
import pathlib
import re
import sys

for path in pathlib.Path(sys.argv[1]).rglob("*.xml"):
    text = path.read_text(encoding="utf-8")
    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
    new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
    if path.parent.name.startswith("layout"):
        new = new.replace('"@id/', '"@+id/')
    if new != text:
        path.write_text(new, encoding="utf-8")
