#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin
# copied the AARs into target/aar/{main,test}. It
#   1. unpacks each AAR's classes.jar (+ libs/*.jar) into target/aar-classes/{main,test} (the class
#      path given to kotlinc/kapt) and copies them into target/classes or target/test-classes
#      (what javac and surefire see),
#   2. runs Debian's aapt (v1) once over the app's res and every AAR's res, which writes
#      R.java for the app and for every library package (ids match the packaged resources),
#   3. writes com/android/tools/test_config.properties so Robolectric loads that resource APK.
# Needs: aapt and android-framework-res (apt-get install -y aapt android-framework-res unzip).
set -euo pipefail

BASE=${1:?project basedir}
PKG=${2:?app package}
T=${3:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}
X="$T/aar/exploded"
GEN="$T/generated-sources/r"
OUT="$T/android"

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$X" "$GEN" "$OUT" "$T/aar-classes"
mkdir -p "$X" "$GEN" "$OUT/assets" "$T/aar-classes/main" "$T/aar-classes/test" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
packages=()
for scope in main test; do
  classes="$T/aar-classes/$scope"
  for aar in "$T/aar/$scope"/*.aar; do
    d="$X/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      # skip missing and empty (22-byte) jars, e.g. sentry-android's classes.jar
      if [ -f "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ]; then unzip -qqo "$jar" -d "$classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt v1 does not know aapt2's <id name="x"/> shorthand; rewrite it to the equivalent <item type="id">.
      # aapt v1 also rejects a format on a reference to a framework attribute inside a declare-styleable
      # (constraintlayout: <attr format="dimension" name="android:translationX"/> "has already been
      # defined"); the framework declares the format, so drop it.
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
               -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
               -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' {} +
      res_args+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && cp -r "$d/assets/." "$OUT/assets/"
    if [ -s "$d/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
cp -r "$T/aar-classes/main/." "$T/classes/"
cp -r "$T/aar-classes/test/." "$T/test-classes/"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$OUT/assets/"

# Framework attributes newer than the API 29 framework-res.apk that Debian ships but that
# AAR resources reference (androidx.core's ColorStateListItem uses android:lStar, API 31).
# A tiny extra "android" package declares them with their real platform ids (android.R.attr
# in android-all 15), so aapt compiles the styleables exactly as a newer aapt would; at run
# time Robolectric's SDK 35 framework has the same ids.
mkdir -p "$OUT/fw-extra/res/values"
cat > "$OUT/fw-extra/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$OUT/fw-extra/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
"$AAPT" package -f -x -M "$OUT/fw-extra/AndroidManifest.xml" -S "$OUT/fw-extra/res" -F "$OUT/fw-extra.apk"

extra=$(IFS=:; echo "${packages[*]}")
# "ResourceType W ... entry index beyond type entryCount" (every lookup that falls through from
# framework-res.apk to fw-extra.apk) and "Package not found for resource #01010647" are harmless
# notices about fw-extra.apk's ids; they are filtered.
"$AAPT" package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" \
    -I "$FW" -I "$OUT/fw-extra.apk" \
    -S "$BASE/src/main/res" "${res_args[@]}" \
    -A "$OUT/assets" \
    --custom-package "$PKG" --extra-packages "$extra" \
    -J "$GEN" -F "$OUT/resources.ap_" 2>&1 | { grep -vE 'ResourceType W|Package not found for resource #0101' || true; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-prep: $(ls "$T"/aar/main/*.aar "$T"/aar/test/*.aar | wc -l) AARs, R for ${#packages[@]} library packages"
