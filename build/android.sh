#!/usr/bin/env bash
# Android part of the Maven build (called from pom.xml in generate-sources):
# unpacks the library AARs that maven-dependency-plugin copied to TARGET/aars,
# puts their classes in TARGET/classes, and links the app's and the libraries'
# resources with Debian's aapt into TARGET/app.ap_ and R.java (one R per library package).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar $T/aar-res $T/classes $T/generated-sources/r
[ -s $T/android-attrs.txt ] || aapt dump resources "$FRAMEWORK" \
  | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > $T/android-attrs.txt
libres=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d $T/classes -x 'META-INF/*' 'module-info.class' 2>/dev/null || true
    done
    rm -rf "$T/aar-res/$name"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      python3 build/aar_res.py "$dir/res" "$T/aar-res/$name" $T/android-attrs.txt
    fi
  fi
  if [ -d "$T/aar-res/$name" ]; then
    libres+=(-S "$T/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/app.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melverix.wifimousefree
PROPS
