#!/bin/sh
# Makes R.java (the app's package and the extra packages), the resource apk and Robolectric's test_config.properties.
# Run by Maven in generate-sources from the project root: sh tools/gen-r.sh
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"
PKGS="kp.cloud.game:kp.cloud.mini.ui"
for a in $T/aar/*.aar; do
  [ -e "$a" ] || continue
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $T/classes
    # aapt v1 reads no <id name=".."/> in values: rewrite it as an item
    for v in "$d"/res/values/values.xml; do
      [ -f "$v" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$v"
    done
  fi
  if [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    case "$p" in androidx.cardview|com.google.android.play.corecommon|"") ;; *) PKGS="$PKGS:$p"; RES="$RES -S $d/res";; esac
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$PKGS"
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$P/$T/resources.ap_
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_custom_package=com.sybedor.game
PROPS
