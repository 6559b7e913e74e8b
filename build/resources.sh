#!/bin/bash
# Unpacks the androidx AARs that Maven copied to $1/aar-files: their classes go to $1/classes (on
# the compile and test class paths), their resources are merged with src/main/res by aapt into
# $1/resources.ap_, which Robolectric loads, and aapt writes the AARs' R classes. The app's own
# R.java is given in src/main/java (its ids are pinned in res/values/public.xml).
set -euo pipefail
T=$1; FRAMEWORK=$2
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-config/com/android/tools"
RES=(); PKGS=()
# Test-only AARs (androidx.test, which Robolectric brings) go to the test classes.
for f in "$T"/aar-files/*.aar "$T"/aar-test-files/*.aar; do
  d="$T/aar/$(basename "$f" .aar)"; out="$T/classes"
  case "$f" in */aar-test-files/*) out="$T/test-classes" ;; esac
  mkdir -p "$d" "$out"; (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
  done
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ]; then
    # Debian's aapt takes no <id> tag and its framework-res predates android:lStar.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e '/android:lStar/d' \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    RES+=(-S "$d/res")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$EXTRA" -F "$T/resources.ap_"
rm -f "$T/generated-sources/r/com/example/workbench/R.java"
cat > "$T/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.example.workbench
PROPS
