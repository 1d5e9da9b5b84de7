#!/usr/bin/env bash
# Unpacks the AARs (target/aars/NAME), puts their classes into target/classes (Maven puts no AAR on a class path),
# makes R.java (app and library packages) and the resource APK with Debian's aapt, then tells Robolectric where they
# are (com/android/tools/test_config.properties on the test class path). Called by the Maven build.
set -euo pipefail
cd "$(dirname "$0")/.."
t="$1"
extra="$2"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources
for f in $t/aar-files/*.aar; do
  d=$t/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'; done
  fi
  # Kotlin finds top-level functions (remember, viewModels, ...) only through META-INF/*.kotlin_module
  if [ -f "$d/classes.jar" ] && [ ! -f "$d/.kotlin-module" ]; then
    unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes >/dev/null 2>&1 || true; touch "$d/.kotlin-module"
  fi
done
for d in $t/aars/*; do
  [ -f "$t/aar-files/$(basename "$d").aar" ] || { rm -rf "$d"; continue; }
  if [ -d "$d/res" ] && [ ! -f "$d/.res-fixed" ]; then python3 scripts/fix_library_res.py "$d/res"; touch "$d/.res-fixed"; fi
done
args=()
[ -d src/main/res ] && args+=(-S src/main/res)
for d in $t/aars/*/res; do
  [ -n "$(ls -A "$d" 2>/dev/null)" ] && args+=(-S "$d")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $t/generated-sources/r
mkdir -p $t/generated-sources/r
[ -f src/main/AndroidManifest.xml ] || { echo "aapt.sh: no manifest yet, no resources" >&2; exit 0; }
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I "$fw" -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
# aapt (v1) needs attr as the first type; public.xml pins attr/anim with swapped type bytes, this swaps them back.
python3 scripts/swap_attr_anim.py $t/resources.ap_ $t/generated-sources/r
root=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.jalberio.im
PROPS
