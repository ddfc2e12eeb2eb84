#!/usr/bin/env bash
# Turns the Android libraries into something Maven can compile and Robolectric can run:
# unpacks each AAR (classes into target/classes, res for aapt), runs Debian's aapt for R.java and
# the resources APK, and writes Robolectric's test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
bd=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$bd/test-classes/com/android/tools"

res_dirs=() packages=()
for aar in "$bd"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  out="$bd/aar/$name"
  if [ ! -f "$out/.unpacked" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$bd/classes" -x "META-INF/*" 2>/dev/null || true; }
    done
    # aapt 10 rejects <id name="x"/> in values files.
    find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$out/.unpacked"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_dirs+=(-S "$out/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$bd/generated-sources/r" && mkdir -p "$bd/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$bd/generated-sources/r" -F "$bd/resources.ap_"

cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$bd/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.velbevel.naturalplus
PROPS
