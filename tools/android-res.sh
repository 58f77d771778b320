#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AAR dependencies, puts their classes on the
# class path, compiles the app's resources with every AAR's into one resource package with Debian's aapt,
# tells Robolectric where the manifest, assets and resources are, and turns the stubs' .aidl binder
# interfaces into Java with Debian's aidl.
set -euo pipefail
base=$1; target=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$base/src/main/assets"
packages="com.evsavio.firstsdk:com.evsavio.demoqcsdk"
resdirs=()
for aar in "$target"/aar/*.aar; do
  dir="$target/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 reads no <id name="x"/> shorthand in values.
    find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$target/classes"
    done
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${resdirs[@]}" -A "$base/src/main/assets" --extra-packages "$packages" \
  -m -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.ixronia.dmcen
PROPS
aidls=$(find "$base/stubs/billing/aidl" -name 'I*.aidl')
mkdir -p "$target/generated-sources/aidl"
aidl --lang=java -p"$base/stubs/billing/aidl/framework.aidl" -I"$base/stubs/billing/aidl" -o "$target/generated-sources/aidl" $aidls
