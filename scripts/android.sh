#!/usr/bin/env bash
# Called by the pom (generate-sources): puts the AndroidX AARs' classes on the class paths,
# compiles the resources with Debian's aapt and tells Robolectric where they are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aars" "$t/generated-sources/r" "$t/android"
mkdir -p "$t/aars" "$t/generated-sources/r" "$t/android/gen" "$t/classes" "$t/test-classes/com/android/tools"

res=()
packages=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aar-files/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$t/aars/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        rm -f "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out"/META-INF/versions/*/module-info.class
        [ "$scope" = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        if [ -d "$dir/res" ]; then
            # aapt v1 refuses <id name=".."/> and the API 31 attribute android:lStar.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' \
                -e '/<attr name="android:lStar"\/>/d' {} +
            res+=(-S "$dir/res")
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$t/android/gen" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -F "$t/android/resources.ap_"

# The libraries' R classes are compiled; the app's own R.java stays the hand-written one.
cp -r "$t/android/gen/." "$t/generated-sources/r/"
rm "$t/generated-sources/r/com/melmelor/militarymuscle/R.java"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/android/resources.ap_
android_custom_package=com.melmelor.militarymuscle
PROPS
