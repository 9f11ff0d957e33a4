#!/bin/bash
# Unpacks the AARs that Maven copied (classes into the output folder, res/, assets and manifest for aapt), then makes R
# (app and every AAR's package) and the resource table (.ap_) that Robolectric loads, with Debian's aapt.
# usage: aapt.sh <target dir> <framework-res.apk> <classes dir>
set -e
target=$1
framework=$2
classes=$3
base=$(cd "$(dirname "$0")/../.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$gen" "$classes"
res_args=(-S "$base/src/main/res")
asset_args=(-A "$base/stubs/assets")
packages=(gr.mivilin.errormanager com.lanlavio.mvp gr.mivilin.siebenextrasutilities gr.jalrafen.guard gr.jalrafen.searchablespinner)
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' 'assets/*' -d "$dir" 2>/dev/null || true
    # aapt 1 reads no <id/> tag (aapt 2 writes them into AARs), nor attributes newer than its framework
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$classes/META-INF/aar-$(basename "$dir")" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes"
    mkdir -p "$classes/META-INF" && touch "$classes/META-INF/aar-$(basename "$dir")"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" -I "$framework" -F "$target/merchandize.ap_" --extra-packages "$extra"
