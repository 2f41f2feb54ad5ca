#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes.jar on the classpath (test-only ones on the
# test classpath) and links their resources and src/main/res with aapt2 into target/app.ap_ and the
# R classes of the app package, of every module package the code imports and of every AAR package.
set -euo pipefail
target=$1 base=$2 app=$3 packages=$4 framework=$5
mkdir -p "$target/aar" "$target/aapt" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
extra=$packages res=()
for f in "$target"/aar-files/main/*.aar; do
  n=$(basename "$f" .aar) d=$target/aar/$(basename "$f" .aar)
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    [ -f "$target/aapt/$n.zip" ] || aapt2 compile --dir "$d/res" -o "$target/aapt/$n.zip"
    res+=(-R "$target/aapt/$n.zip")
  fi
  extra=$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for f in "$target"/aar-files/test/*.aar; do
  n=$(basename "$f" .aar) d=$target/aar/$(basename "$f" .aar)
  [ ! -f "$target/aar-files/main/$n.aar" ] || continue
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$target/test-classes" -x 'META-INF/*'
done
aapt2 compile --dir "$base/src/main/res" -o "$target/aapt/app.zip"
# assets: the app's own, and the tests' own (src/test/resources/assets) for Robolectric
assets=()
for a in "$base/src/main/assets" "$base/src/test/resources/assets"; do [ ! -d "$a" ] || assets+=(-A "$a"); done
aapt2 link -I "$framework" --auto-add-overlay --manifest "$base/src/main/AndroidManifest.xml" \
  --java "$target/generated-sources/r" --extra-packages "$extra" "${res[@]}" -R "$target/aapt/app.zip" \
  "${assets[@]}" -o "$target/app.ap_"
