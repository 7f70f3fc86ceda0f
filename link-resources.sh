#!/usr/bin/env bash
# Links the app's resources with those of every unpacked AAR using Debian's aapt (aapt 1), writes
# R.java for the app and each library package, and puts each AAR's classes where javac and
# Robolectric find them. Run by Maven in generate-sources, after the AARs are unpacked.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    if [ -f "$aar/classes.jar" ]; then
        # androidx.test:monitor serves the tests only
        case "$aar" in *monitor*) out=$target/test-classes ;; *) out=$target/classes ;; esac
        mkdir -p "$out"
        unzip -qo "$aar/classes.jar" -d "$out"
    fi
    [ -d "$aar/res" ] || continue
    # aapt 1 knows neither the short <id name=".."/> form nor Android 12 attributes
    [ -f "$aar/res/values/values.xml" ] &&
        sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$aar/res/values/values.xml"
    rm -rf "$aar/res/values-v31"
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -A src/main/assets -I "$framework" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.oblatix.odiatoodiadictionary
PROPS
