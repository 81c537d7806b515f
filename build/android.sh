#!/bin/bash
# Android steps Maven lacks: unpack the support AARs into target/classes, make R with aapt,
# Java from .aidl with aidl, and Robolectric's test_config.properties.
set -e
shopt -s nullglob
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/generated-sources/aidl
RES_ARGS=()
PKGS=()
for aar in $T/aars/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
    [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "../../$d/classes.jar")
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$(realpath "$j")"); done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/classes/META-INF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages $EXTRA} $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
for root in src/main/aidl stubs/aidl; do
  [ -d $root ] || continue
  find $root -name '*.aidl' | while read f; do
    grep -q '^\s*parcelable ' "$f" && continue
    aidl -I$root -Isrc/main/aidl -Istubs/aidl -o$T/generated-sources/aidl "$f"
  done
done
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
P
# the licence library's stand-in (stubs/native): always refuses
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "${c%.c}").so" "$c"
done
