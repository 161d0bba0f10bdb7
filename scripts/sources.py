#!/usr/bin/env python3
"""Lays out the sources the app module compiles, as hard links in one tree, less the files that README.md's
"Left out of the build" list names (paths from the repository root; a trailing /** takes a whole folder):
main: src/main/java and every stubs/<library>/ folder but stubs/server; test: src/test/java and stubs/server
(the stand-in backend, which only tests and the start command run).

    sources.py <repo-root> <out-dir> [main|test]
"""
import fnmatch, os, re, shutil, sys

root, out = sys.argv[1], sys.argv[2]
kind = sys.argv[3] if len(sys.argv) > 3 else 'main'
readme = open(os.path.join(root, 'README.md'), encoding='utf-8').read()
block = re.search(r'<!-- left-out:start -->(.*?)<!-- left-out:end -->', readme, re.S)
patterns = re.findall(r'^\s*- `([^`]+)`', block.group(1), re.M) if block else []

def left_out(rel):
    return any(fnmatch.fnmatchcase(rel, p) or (p.endswith('/**') and rel.startswith(p[:-2])) for p in patterns)

shutil.rmtree(out, ignore_errors=True)
trees = [os.path.join('src', kind, 'java')]
stubs = os.path.join(root, 'stubs')
if os.path.isdir(stubs):
    trees += [os.path.join('stubs', d) for d in sorted(os.listdir(stubs))
              if os.path.isdir(os.path.join(stubs, d)) and (d == 'server') == (kind == 'test')]
kept = dropped = 0
for tree in trees:
    base = os.path.join(root, tree)
    for d, _, files in os.walk(base):
        for f in files:
            if not f.endswith(('.kt', '.java')):
                continue
            src = os.path.join(d, f)
            rel = os.path.relpath(src, root).replace(os.sep, '/')
            if left_out(rel):
                dropped += 1
                continue
            dst = os.path.join(out, os.path.relpath(src, base))
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            try:
                os.link(src, dst)
            except OSError:
                shutil.copy2(src, dst)
            kept += 1
print(f'{kind} sources: {kept} files compiled, {dropped} left out (README.md)')
