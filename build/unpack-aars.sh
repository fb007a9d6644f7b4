#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aar (their classes go to
# target/classes, where javac and the tests find them), makes R and target/resources.ap_ with
# aapt, writes Robolectric's test_config.properties, and builds the empty libpjsua.so.
set -euo pipefail
base=$1; target=$2
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-config/com/android/tools" "$target/native"
resdirs=(); pkgs=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_custom_package=org.galnonix.wicallapp
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
[ -f "$target/native/libpjsua.so" ] || gcc -shared -fPIC -o "$target/native/libpjsua.so" -x c /dev/null
