#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes beside the app's, and runs Debian's aapt
# over the app's and the libraries' resources: R for com.dorbenix.eye and each library package,
# and the resource apk that Robolectric loads (com/android/tools/test_config.properties).
set -e
aars=$(realpath "$1") gen=$(realpath -m "$2") apk=$(realpath -m "$3") framework=$4 target=$(realpath "$5")
base=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && unzip -qo "$aar")
  fi
  case "$name" in androidx.*) continue;; esac
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ])
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$gen" -F "$apk" ${extra:+--extra-packages "$extra"}
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_custom_package=com.dorbenix.eye
PROPS
