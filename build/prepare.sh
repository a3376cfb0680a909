#!/bin/bash
# Makes the Android parts usable by a plain Maven build: unpacks the AARs into the class path,
# makes R with aapt, copies the sources that join the build (all but those in build/excluded.txt)
# and writes Robolectric's test_config.properties.
set -e
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r $T/android $T/generated-test-resources/com/android/tools
extra=()
res=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  out=$T/aar-x/$name
  case "$aar" in */test/*) [ -f $T/aar/main/$name.aar ] && continue; dest=$T/test-classes;; *) dest=$T/classes;; esac
  if [ ! -d "$out" ]; then
    mkdir -p "$out" && unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'; done
    [ -d "$out/res/values" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$out"/res/values/*.xml
  fi
  [ "$dest" = $T/classes ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && { extra+=("$pkg"); res+=(-S "$out/res"); }
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
IFS=: ; pkgs="${extra[*]}"; unset IFS
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$FRAMEWORK_RES" -J $T/generated-sources/r ${pkgs:+--extra-packages "$pkgs"} -F $T/android/resources.ap_
# aapt also writes Manifest.java for the manifest's <permission>s; src/main/java keeps that class already.
rm -f $T/generated-sources/r/com/dravozo/aike/Manifest.java
rm -rf $T/generated-sources/app && mkdir -p $T/generated-sources/app
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | grep -vxF -f ../../../build/excluded.txt \
  | while read -r f; do mkdir -p "../../../$T/generated-sources/app/$(dirname "$f")"; cp "$f" "../../../$T/generated-sources/app/$f"; done)
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.dravozo.aike
PROPS
