#!/bin/bash
# Compiles Android resources with Debian's aapt for the app package that runs them under
# Robolectric, and writes Robolectric's test_config.properties.
# usage: aapt.sh OUT_DIR CLASSES_DIR MANIFEST ASSETS_DIR "RES_DIR..." [EXTRA_PACKAGES]
set -e
out=$1 classes=$2 manifest=$3 assets=$4 res=$5 extra=$6
mkdir -p "$out/r" "$classes/com/android/tools"
args=()
for d in $res; do [ -d "$d" ] && args+=(-S "$d"); done
[ -d "$assets" ] && args+=(-A "$assets")
[ -n "$extra" ] && args+=(--extra-packages "$extra")
aapt package -f -m --auto-add-overlay -J "$out/r" -M "$manifest" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_merged_assets=$assets
PROPS
