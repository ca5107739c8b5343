#!/usr/bin/env bash
# Run by the POM in generate-sources: unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, and runs Debian's aapt over the manifest and the
# resources of the app and of each AAR. It makes R for com.Tourism.app, the same R for
# com.Tourism.aP5bva3 and each AAR's package, the resource APK target/app.ap_, and the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
pkgs=com.Tourism.aP5bva3
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    unzip -qo "$d/classes.jar" -d "$d/classes" -x 'META-INF/*' 'module-info.class' || true
    # an AAR built against the old support library refers to android.support: point it at androidx
    { grep -rlZ 'android/support/' "$d/classes" || true; } | xargs -0 -r python3 jetify.py
    cp -r "$d/classes/." "$T/classes/"
  fi
  if [ -d "$d/res" ]; then
    # aapt 1 reads <id name="x"/> in values only as <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
here=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$here/$T/app.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=com.Tourism.app
PROPS
