#!/usr/bin/env bash
# Unpacks the support AARs that maven-dependency-plugin copied to target/aars, compiles
# src/main/res with their res/ through Debian's aapt into R.java and target/android/resources.ap_,
# and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null || [ ! -f "$framework" ] || ! command -v unzip >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip
fi

rm -rf "$t/aar-res" "$t/generated-sources/r" && mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/android" "$t/classes" "$t/test-classes"
res_args=(-S src/main/res)
packages=()
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$t/test-classes
    [ -f "$t/aars/main/$name.aar" ] && dest=$t/classes
    x=$t/aar-res/$name
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    if [ "$dest" = "$t/classes" ]; then
        [ -d "$x/res" ] && res_args+=(-S "$x/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$framework" -J "$t/generated-sources/r" -F "$t/android/resources.ap_" \
    --extra-packages "$extra"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/android/resources.ap_
android_custom_package=alrera.applock
PROPS
