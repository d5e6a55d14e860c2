#!/usr/bin/env bash
# Android part of the Maven build (run by the pom in generate-sources):
#  1. unpacks every AAR that Maven fetched (target/aar-files) into target/aar/<name>/, and puts the
#     classes of each (classes.jar and libs/*.jar) into target/classes, where javac and the tests
#     find them;
#  2. runs Debian's aapt over src/main/res and the AARs' res/ to make R.java (for the app and for
#     every library package that reads its own R) and the resource apk Robolectric loads;
#  3. merges the app's assets with those the library jars carry (AMap's), as the APK would hold
#     them;
#  4. writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets="$target/merged-assets"
rm -rf "$assets"; mkdir -p "$assets"
for jar in "$target"/asset-jars/*.jar; do
  [ -f "$jar" ] || continue
  unzip -q -o "$jar" 'assets/*' -d "$target/asset-tmp" || true
done
[ -d "$target/asset-tmp/assets" ] && cp -r "$target/asset-tmp/assets/." "$assets/" && rm -rf "$target/asset-tmp"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
  -I "$framework" \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralvizo.hejing
PROPS
