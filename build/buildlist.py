#!/usr/bin/env python3
"""Regenerates the build's list (pom.xml's compiler <excludes>) after a run of ../shared/gaps.

Reads target/gaps/javac.log and sources.txt, builds a reference graph of the sources (what each file
names: imports, classes of its own package, qualified names), drops every file with an error and
every file that names one, compiles what remains alone (dropping what still fails, with what names
it), and writes into pom.xml one include of every source (**/*.java) and an exclude of each file out
of that closed set. Usage, from the project's root:
    python3 ../shared/gaps && python3 build/buildlist.py
"""
import collections, glob, os, re, subprocess, sys
sources = [s for s in open('target/gaps/sources.txt').read().split('\n') if s]
log = open('target/gaps/javac.log').read()
bad = set()
for m in re.finditer(r'^(\S[^\n]*?\.java):\d+: error:', log, re.M):
    bad.add(os.path.normpath(m.group(1)))
byfq = {}; bypkg = collections.defaultdict(dict); info = {}
for s in sources:
    s = os.path.normpath(s)
    src = open(s, encoding='utf-8', errors='replace').read()
    src_nc = re.sub(r'//[^\n]*|/\*.*?\*/|"(?:\\.|[^"\\])*"', ' ', src, flags=re.S)
    pm = re.search(r'^\s*package\s+([\w.]+)\s*;', src, re.M)
    pkg = pm.group(1) if pm else ''
    name = os.path.basename(s)[:-5]
    byfq[pkg + '.' + name] = s; bypkg[pkg][name] = s
    info[s] = (pkg, src_nc)
def add_owner(refs, parts, least):
    # the source file of the longest prefix of a qualified name that names a class
    for i in range(len(parts), least, -1):
        fq = '.'.join(parts[:i])
        if fq in byfq:
            refs.add(byfq[fq])
            return


edges = {}
for s, (pkg, src) in info.items():
    refs = set()
    imps = re.findall(r'^\s*import\s+(static\s+)?([\w.]+)(\.\*)?\s*;', src, re.M)
    wild = [pkg]
    for _, name, star in imps:
        if star:
            wild.append(name)
        add_owner(refs, name.split('.'), 0)
    body = re.sub(r'^\s*import[^;]*;', ' ', src, flags=re.M)
    # a name after a dot is a member or the tail of a qualified name, not a class of this package
    toks = set(re.findall(r'(?<![\w$.])[A-Za-z_$][\w$]*\b', body))
    # a single-type import names its own class: the token is not looked up in the package or the wildcards
    single = {name.split('.')[-1] for static, name, star in imps if not star and not static}
    for t in toks - single:
        for w in wild:
            if t in bypkg.get(w, {}): refs.add(bypkg[w][t])
    for fq in re.findall(r'\b(?:[a-z_][\w]*\.)+[A-Za-z_][\w]*', body):
        add_owner(refs, fq.split('.'), 1)
    refs.discard(s)
    edges[s] = refs
rev = collections.defaultdict(set)
for s, rs in edges.items():
    for r in rs: rev[r].add(s)
dead = set()


def kill(seed):
    # the files given, and every file that names one of them, directly or not
    stack = [x for x in seed if x not in dead]
    dead.update(stack)
    while stack:
        x = stack.pop()
        for y in rev[x]:
            if y not in dead:
                dead.add(y); stack.append(y)


kill(b for b in bad if b in edges)
good = [s for s in edges if s not in dead]
print(len(good), 'good of', len(edges), 'bad', len(bad), file=sys.stderr)
# javac stops before flow analysis (unreported exceptions ...) where a run has other errors, so the
# set is compiled once more alone, and what still fails goes out with what names it, until it passes
cp = [c for c in open('target/gaps/classpath.txt').read().strip().split(os.pathsep) if not c.endswith('.aar')]
cp += sorted(glob.glob('target/aar/**/*.jar', recursive=True))
while True:
    with open('target/gaps/closed.txt', 'w') as f:
        f.write('\n'.join(good))
    r = subprocess.run(['javac', '-J-Xmx6g', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '-Xmaxerrs',
                        '100000', '-d', 'target/gaps/closed', '-cp', os.pathsep.join(cp),
                        '@target/gaps/closed.txt'], capture_output=True, text=True)
    more = set(os.path.normpath(m) for m in re.findall(r'^(\S[^\n]*?\.java):\d+: error:', r.stdout + r.stderr, re.M))
    more = set(m for m in more if m in edges and m not in dead)
    if not more:
        break
    kill(more)
    good = [s for s in edges if s not in dead]
    print(len(good), 'good after a compile of the set alone', file=sys.stderr)
good = set(g.replace('target/generated-sources/stubs/', 'stubs/src/main/java/') for g in good if 'generated-sources/r/' not in g)
roots = ['src/main/java', 'stubs/src/main/java']
# the build compiles both source roots whole (**/*.java) less the files out of the closed set, one
# exclude each (a pattern holds for every root); every R.java stays in, as the generated ones do
out = set()
for r in roots:
    for d, _, fs in os.walk(r):
        for f in fs:
            if f.endswith('.java') and f != 'R.java':
                if os.path.join(d, f) not in good:
                    out.add(os.path.relpath(os.path.join(d, f), r))
lines = [f'<exclude>{p}</exclude>' for p in sorted(out)]
pom = open('pom.xml').read()
new = ('<!-- The build\'s list: src/main/java and stubs/src/main/java whole, less the files below, which\n'
       '               do not compile yet or name one that does not (the README names those that stay out\n'
       '               and why). build/buildlist.py writes it after a run of ../shared/gaps. -->\n'
       '          <includes>\n            <include>**/*.java</include>\n          </includes>\n'
       '          <excludes>\n' + ''.join('            ' + l + '\n' for l in lines) + '          </excludes>')
pom = re.sub(r"<!-- The build's list.*?</includes>(\s*<excludes>.*?</excludes>)?", lambda m: new, pom, count=1,
             flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(lines), 'exclude lines')
