#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class path
(target/classes), and links src/main/res with the res/ of each unpacked AAR through Debian's aapt (generate-sources).

Writes R.java for the app package and for each other package whose R the code or an AAR reads
(target/generated-sources/r), the linked resources (target/resources.ap_), and the file that tells
Robolectric where they are (com/android/tools/test_config.properties on the class path).
Packages whose R.java the sources hold already keep theirs: aapt makes no second one.
Usage: build/aapt.py FRAMEWORK_RES_APK
"""
import glob, io, os, re, subprocess, sys, zipfile

framework = sys.argv[1]
target = os.path.abspath("target")
manifest = os.path.abspath("src/main/AndroidManifest.xml")
assets = os.path.abspath("src/main/assets")
roots = ["src/main/java", "stubs/src/main/java"]

classes = os.path.join(target, "classes")
for f in sorted(glob.glob(os.path.join(target, "aar-files", "*.aar"))):
    out = os.path.join(target, "aar", os.path.basename(f)[:-4])
    if os.path.isdir(out):
        continue
    with zipfile.ZipFile(f) as aar:
        aar.extractall(out)
        for name in aar.namelist():
            if name == "classes.jar" or re.match(r"libs/[^/]+\.jar$", name):
                with zipfile.ZipFile(io.BytesIO(aar.read(name))) as jar:
                    jar.extractall(classes, [n for n in jar.namelist() if not n.startswith("META-INF/")])

res = [os.path.abspath(d) for d in ["src/main/res"] if os.path.isdir(d)]
packages = set()
for aar in sorted(glob.glob(os.path.join(target, "aar", "*"))):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml")).read())
    if m:
        packages.add(m.group(1))
    if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
        res.append(os.path.join(aar, "res"))

own = set()
for root in roots:
    for d, _, files in os.walk(root):
        for f in files:
            if not f.endswith(".java"):
                continue
            src = open(os.path.join(d, f), encoding="utf-8", errors="replace").read()
            pkg = re.search(r"^\s*package\s+([\w.]+)\s*;", src, re.M)
            if f == "R.java":
                own.add(pkg.group(1))
                continue
            packages.update(re.findall(r"^\s*import\s+([\w.]+)\.R(?:\.\w+)?\s*;", src, re.M))
            packages.update(p for p in re.findall(r"(?<![\w.])((?:[a-z_]\w*\.)+[a-z_]\w*)\.R\.\w+\.\w+", src)
                            if p != "android")
            if pkg and re.search(r"(?<![\w.])R\.\w+\.\w+", src):
                packages.add(pkg.group(1))

app = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
extra = sorted(packages - own - {app})
gen = os.path.join(target, "generated-sources", "r")
os.makedirs(gen, exist_ok=True)
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
       "-M", manifest, "-I", framework, "-J", gen, "-F", apk]
for r in res:
    cmd += ["-S", r]
if os.path.isdir(assets):
    cmd += ["-A", assets]
if extra:
    cmd += ["--extra-packages", ":".join(extra)]
r = subprocess.run(cmd, capture_output=True, text=True)
if r.returncode != 0:
    sys.stderr.write(r.stdout + r.stderr)
    sys.exit(r.returncode)

config = os.path.join(classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write(f"android_merged_manifest={manifest}\n"
            f"android_resource_apk={apk}\n"
            f"android_merged_assets={assets}\n"
            f"android_custom_package={app}\n")
