#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to <target>/aars (classes.jar and libs/*.jar) into target/aar-classes
(for kotlinc) and target/classes (for javac, tests and runtime), then runs aapt to make R and target/resources.ap_."""
import glob, io, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = sys.argv[1] if len(sys.argv) > 1 else os.path.join(base, "target")
aar_classes, classes, exploded = (os.path.join(target, d) for d in ("aar-classes", "classes", "aar-res"))
res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or re.match(r"libs/[^/]+\.jar$", entry):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    for out in (aar_classes, classes):
                        jar.extractall(out, [n for n in jar.namelist() if not n.startswith("META-INF/")])
        if any(n.startswith("res/") and not n.endswith("/") for n in z.namelist()):
            res = os.path.join(exploded, name)
            shutil.rmtree(res, ignore_errors=True)
            z.extractall(res, [n for n in z.namelist() if n.startswith("res/")])
            res_dirs.append(os.path.join(res, "res"))
        package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
        if package not in packages:
            packages.append(package)

r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
       "-S", os.path.join(base, "src/main/res"), "-S", os.path.join(base, "stubs/res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r_dir,
        "--extra-packages", ":".join(packages), "-F", os.path.join(target, "resources.ap_")]
code = subprocess.call(cmd)
# aapt writes Manifest.java for the declared permission; the source tree already holds that class
generated_manifest = os.path.join(r_dir, "styd", "saas", "staff", "Manifest.java")
if os.path.exists(generated_manifest):
    os.remove(generated_manifest)
sys.exit(code)
