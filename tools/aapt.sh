#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aar, puts their classes on the class paths, then one
# aapt run makes R for the app and every AAR, and the resources apk (with the assets) that
# Robolectric loads. Usage: tools/aapt.sh <build dir> <framework-res.apk>; run from the project root.
set -e
b=$1
mkdir -p "$b/classes" "$b/test-classes/com/android/tools" "$b/generated-sources/r"
res=()
pkgs=fr.solrivo.smartguide
for scope in compile test; do
    [ -d "$b/aar/$scope" ] || continue
    out=classes
    [ $scope = test ] && out=test-classes
    for a in "$b/aar/$scope"/*.aar; do
        d="$b/aar/unpacked/$(basename "$a" .aar)"
        rm -rf "$d"
        mkdir -p "$d"
        unzip -q -o "$a" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -q -o "$j" -d "$b/$out"
        done
        if [ $scope = compile ] && [ -d "$d/res" ]; then
            res+=(-S "$(realpath --relative-to=. "$d/res")")
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" -S src/main/res "${res[@]}" \
    -A src/main/assets -J "$b/generated-sources/r" -F "$b/resources.ap_" --extra-packages "$pkgs"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=fr.solrivo.smartguide\n' \
    "$PWD/src/main/AndroidManifest.xml" "$(realpath "$b/resources.ap_")" \
    > "$b/test-classes/com/android/tools/test_config.properties"
