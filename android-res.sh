#!/usr/bin/env bash
# Puts the classes of the unpacked AARs on the class path and makes R (the app's and the polling
# SDK's, from the same res/) with Debian's aapt. Argument: the build folder (default target).
set -euo pipefail
cd "$(dirname "$0")"
t=${1:-target}; mkdir -p "$t/classes" "$t/generated-sources/r"
extra=(com.zenlavo.pollingsdk); libres=()
for a in "$t"/aar/*.aar; do
  d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d" classes.jar "res/*" AndroidManifest.xml 2>/dev/null || true
  [ -f "$d/classes.jar" ] && [ ! -f "$d/.unpacked" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$t/classes" && touch "$d/.unpacked"
  if [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && extra+=("$pkg") && libres+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.pelnenix.bearing
P
