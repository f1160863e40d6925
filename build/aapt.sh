#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar, puts their classes into
# target/classes, and has Debian's aapt build R.java and the resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars="$target/aar"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# AARs that only the tests use (Robolectric's androidx.test parts) go on the test class path.
for aar in "$aars"-test/*.aar; do
  [ -f "$aars/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$target/test.jar" && unzip -qo "$target/test.jar" -d "$target/test-classes" -x 'META-INF/*'
done
rm -f "$target/test.jar"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=qa.isc.iEye
PROPS
