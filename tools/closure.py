#!/usr/bin/env python3
"""Gradle-style (highest version wins) dependency closure of Android artifacts, read from POMs.

Maven can't be trusted here: many Gradle-published AAR POMs list AAR dependencies without
<type>aar</type>, so Maven looks for a .jar that doesn't exist, and Maven's nearest-wins
mediation differs from Gradle's highest-wins.  This prints the flat closure so it can be
declared explicitly (each entry with <exclusions>*:*</exclusions>).

usage: closure.py [--pom] g:a:v [g:a:v ...]   (--pom prints <dependency> elements)     (POMs are fetched into ~/.m2 with mvn dependency:get)
"""
import tempfile
import os, subprocess, sys, re
import xml.etree.ElementTree as ET

M2 = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"

def vkey(v):
    m = re.match(r"^([0-9.]+)(?:-(.*))?$", v)
    nums, qual = (m.group(1), m.group(2)) if m else (v, None)
    n = [int(x) for x in nums.split(".") if x.isdigit()]
    n += [0] * (5 - len(n))
    # a release sorts above its own alpha/beta/rc
    return (n, 1 if qual is None else 0, qual or "")

def pom_path(g, a, v):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.pom")

def fetch_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-q", "-B", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom",
                        "-Dtransitive=false"], check=True, cwd=tempfile.gettempdir(), stdout=subprocess.DEVNULL)
    return p

def read_pom(g, a, v):
    root = ET.parse(fetch_pom(g, a, v)).getroot()
    packaging = (root.findtext(NS + "packaging") or "jar").strip()
    deps = []
    for d in root.findall(f"{NS}dependencies/{NS}dependency"):
        scope = (d.findtext(NS + "scope") or "compile").strip()
        if scope not in ("compile", "runtime"): continue
        if (d.findtext(NS + "optional") or "false").strip() == "true": continue
        dv = (d.findtext(NS + "version") or "").strip()
        dv = dv.strip("[]")          # Gradle writes [1.0.0] for strict versions
        if "," in dv or "$" in dv or not dv:
            print(f"# WARNING {g}:{a}:{v} has dependency with version '{dv}'", file=sys.stderr)
            continue
        deps.append((d.findtext(NS + "groupId").strip(), d.findtext(NS + "artifactId").strip(), dv, scope))
    return packaging, deps

def main(roots, pom=False):
    chosen = {}     # ga -> version
    pinned = set()
    for r in roots:
        g, a, v = r.split(":")
        chosen[(g, a)] = v; pinned.add((g, a))
    requested_by = {}
    changed = True
    while changed:
        changed = False
        for (g, a), v in list(chosen.items()):
            _, deps = read_pom(g, a, v)
            for dg, da, dv, _ in deps:
                k = (dg, da)
                requested_by.setdefault(k, set()).add(f"{g}:{a}:{v}->{dv}")
                if k not in chosen or (k not in pinned and vkey(dv) > vkey(chosen[k])):
                    chosen[k] = dv; changed = True
        # drop nothing: closure only grows
    # order: dependents before their dependencies (as Gradle/AGP rank library resources),
    # ties alphabetical; Maven keeps this order for build-classpath, and aapt's -S order follows it
    edges = {k: {(dg, da) for dg, da, _, _ in read_pom(k[0], k[1], v)[1]} for k, v in chosen.items()}
    indeg = {k: 0 for k in chosen}
    for k, ds in edges.items():
        for d in ds: indeg[d] += 1
    order, ready = [], sorted(k for k in chosen if indeg[k] == 0)
    while ready:
        k = ready.pop(0); order.append(k)
        for d in sorted(edges[k]):
            indeg[d] -= 1
            if indeg[d] == 0: ready.append(d); ready.sort()
    order += sorted(k for k in chosen if k not in order)   # cycles, if any
    for (g, a) in order:
        v = chosen[(g, a)]
        packaging, _ = read_pom(g, a, v)
        higher = [r for r in requested_by.get((g, a), []) if vkey(r.split("->")[1]) > vkey(v)]
        note = f"   # pinned; higher requested: {sorted(higher)}" if higher else ""
        if pom:
            t = "<type>aar</type>" if packaging == "aar" else ""
            print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>{note.replace('#', '<!--') + ' -->' if note else ''}")
        else:
            print(f"{packaging:4} {g}:{a}:{v}{note}")

if __name__ == "__main__":
    args = sys.argv[1:]
    pom = "--pom" in args
    main([a for a in args if a != "--pom"], pom)
