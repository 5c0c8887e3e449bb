#!/usr/bin/env bash
# Build step (generate-sources): what the Android tool chain would do for this app.
# 1. unpacks each AAR that Maven copied to target/aar/{main,test}: its classes go to target/classes or
#    target/test-classes, its res/ to aapt;
# 2. runs Debian's aapt over the manifest, src/main/res, the AARs' res/ and src/main/assets: R.java for the app,
#    target/resources.ap_ for Robolectric, and one small R per library written from its R.txt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/generated-sources/r $T/aar-x
mkdir -p $T/generated-sources/r $T/aar-x $T/classes $T/test-classes

res_args=()
libs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $kind = main ]; then
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && libs+=("$pkg=$d/R.txt")
    fi
  done
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_

python3 - $T/R.txt $T/generated-sources/r "${libs[@]}" <<'PY'
import sys, os
app = {}
for line in open(sys.argv[1]):
    p = line.split(None, 3)
    if len(p) == 4: app[(p[1], p[2])] = (p[0], p[3].strip())
for spec in sys.argv[3:]:
    pkg, rtxt = spec.split("=", 1)
    if pkg == "com.example.lhf.master.work": continue
    types = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) == 4 and (p[1], p[2]) in app: types.setdefault(p[1], []).append(p[2])
    d = os.path.join(sys.argv[2], *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("package %s;\npublic final class R {\n" % pkg)
        for t, names in types.items():
            f.write(" public static final class %s {\n" % t)
            for n in names:
                jt, v = app[(t, n)]
                f.write("  public static final %s %s = %s;\n" % (jt, n, v if jt == "int" else "new int[]" + v))
            f.write(" }\n")
        f.write("}\n")
PY
