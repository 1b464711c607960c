#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar/{main,test}. Unpacks each AAR's
# classes onto the class path (target/classes for the app's libraries, target/test-classes for test-only
# ones), links the app's resources with every library's in one call of Debian's aapt (v1), keeps the
# libraries' R classes as test sources and tells Robolectric where the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")"
target=target
work=$target/aar-unpacked
gen=$target/generated-test-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" $target/classes $target/test-classes/com/android/tools
overlays=()
packages=()
for file in $target/aar/test/*.aar; do
  name=$(basename "$file" .aar)
  out=$target/test-classes
  [ -e "$target/aar/main/$name.aar" ] && out=$target/classes
  dir=$work/$name
  unzip -qo "$file" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 knows no <id name="x"/>, and framework-res (API 29) has no android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar" *\/>/d' {} +
    overlays+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${overlays[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F $target/resources.ap_
# The app's own R.java is the hand-written one in src/main/java.
rm -f "$gen/com/lormerix/android/R.java"
cat > $target/test-classes/com/android/tools/test_config.properties <<CONFIG
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.lormerix.android
CONFIG
