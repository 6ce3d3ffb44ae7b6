# Run by Maven: puts the AARs' classes into target/classes, mends what Debian's aapt (API 29) can't
# read in their resources, runs aapt, compiles the R classes and writes Robolectric's config.
import glob, os, re, shutil, subprocess, zipfile

T = os.path.abspath("target")
classes, work, gen = f"{T}/classes", f"{T}/aar", f"{T}/generated-r"
for d in work, gen:
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(gen)

libs = []
for aar in sorted(glob.glob(f"{T}/aars/*.aar")):
    out = f"{work}/{os.path.basename(aar)[:-4]}"
    zipfile.ZipFile(aar).extractall(out)
    for jar in [f"{out}/classes.jar"] + glob.glob(f"{out}/libs/*.jar"):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(classes)
    package = re.search(r'package="([^"]+)"', open(f"{out}/AndroidManifest.xml").read()).group(1)
    libs.append((package, out))

# aapt 1 reads neither macros nor the resources of API 30 and up
for d in glob.glob(f"{work}/*/res/*-v[3-9][0-9]"):
    shutil.rmtree(d)
xmls = glob.glob(f"{work}/*/res/*/*.xml")
macros = {}
for f in xmls:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
        macros[name] = value
for f in xmls:
    text = original = open(f).read()
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
    text = re.sub(r'<id name=', '<item type="id" name=', text)
    text = re.sub(r'<attr (?:format="[^"]*" )?(name="android:\w+")(?: format="[^"]*")?', r'<attr \1', text)
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if text != original:
        open(f, "w").write(text)

res_dirs = ["src/main/res"] + [f"{d}/res" for _, d in libs if os.path.isdir(f"{d}/res")]
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml",
                *sum((["-S", d] for d in res_dirs), []), "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen,
                "--output-text-symbols", gen, "-F", f"{T}/resources.apk"], check=True)

# An R a library, of the names in its R.txt
merged = {tuple(line.split(" ", 3)[1:3]): line.split(" ", 3)[3].strip() for line in open(f"{gen}/R.txt")}
for package, d in libs:
    path = f"{gen}/{package.replace('.', '/')}/R.java"
    if not os.path.exists(f"{d}/R.txt") or os.path.exists(path):
        continue
    types = {}
    for line in open(f"{d}/R.txt"):
        kind, type_, name, _ = line.rstrip("\n").split(" ", 3)
        value = merged.get((type_, name), "{}" if kind == "int[]" else "0")
        types.setdefault(type_, []).append(f"public static {kind} {name} = {value};")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as out:
        out.write(f"package {package};\npublic final class R {{\n")
        for type_, fields in types.items():
            out.write(f"public static final class {type_} {{\n" + "\n".join(fields) + "\n}\n")
        out.write("}\n")
subprocess.run(["javac", "-nowarn", "-d", classes, *glob.glob(f"{gen}/**/R.java", recursive=True)], check=True)

os.makedirs(f"{T}/assets", exist_ok=True)
os.makedirs(f"{classes}/com/android/tools", exist_ok=True)
with open(f"{classes}/com/android/tools/test_config.properties", "w") as out:
    out.write(f"android_resource_apk={T}/resources.apk\nandroid_merged_assets={T}/assets\n"
              f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
              "android_custom_package=tv.vhx\n")
