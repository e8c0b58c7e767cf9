#!/usr/bin/env python3
# Android build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar,
# puts their classes on the class path, makes R and the resource APK with Debian's aapt, and writes
# Robolectric's test_config.properties.
import glob, os, re, subprocess, zipfile

base = os.path.dirname(os.path.abspath(__file__))
target = os.path.join(base, "target")
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack(aar, classes_dir):
    out = os.path.join(target, "aar-unpacked", os.path.basename(aar)[:-4])
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                with open(values, "w", encoding="utf-8") as f:
                    f.write(fixed)
    os.makedirs(classes_dir, exist_ok=True)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/")])
    return out


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar"))):
    out = unpack(aar, os.path.join(target, "classes"))
    rtxt = os.path.join(out, "R.txt")
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
    if os.path.isdir(os.path.join(out, "res")):
        res_dirs.append(os.path.join(out, "res"))
main_aars = {os.path.basename(a) for a in glob.glob(os.path.join(target, "aar", "main", "*.aar"))}
for aar in sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar"))):
    if os.path.basename(aar) not in main_aars:
        unpack(aar, os.path.join(target, "test-classes"))

manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.ap_")
r_dir = os.path.join(target, "generated-sources", "r")
os.makedirs(r_dir, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch", "-M", manifest, "-I", framework,
       "-F", apk, "-J", r_dir, "-S", os.path.join(base, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
if packages:
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

config_dir = os.path.join(target, "test-config", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.landavio\n"
            % (manifest, apk))
