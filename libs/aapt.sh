#!/usr/bin/env bash
# Runs in the project root: links the app's manifest and res with every AAR's res (listed by unpack-aars.sh)
# into target/res.apk, writes R.java for the app and each library package, and tells Robolectric where they are.
set -euo pipefail
libs=libs/target
gen=target/generated-sources/r
config=target/test-classes/com/android/tools
mkdir -p "$gen" "$config"
res=()
while read -r dir; do res+=(-S "$dir"); done < "$libs/res-dirs.txt"
packages=$(sort -u "$libs/packages.txt" | grep -vx com.ralrenor.showmd | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$packages" -J "$gen" -F target/res.apk
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/res.apk
android_custom_package=com.ralrenor.showmd
PROPS
