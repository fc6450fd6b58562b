#!/bin/bash
# Called by maven-antrun-plugin (phase generate-sources) after it copied the AAR dependencies
# into target/aar/main (compile scope) and target/aar/test (test scope).
# 1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes or target/test-classes
# 2. aapt (Debian) compiles src/main/res + every library res/ into target/resources.ap_ and writes
#    R.java for the app and for each library package whose code references its own R
# 3. writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
shopt -s globstar nullglob
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  # repository layout kept: android.arch.core:runtime and android.arch.lifecycle:runtime are both runtime-1.1.1.aar
  for aar in "$T"/aar/$scope/**/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do unzip -q -o "$jar" -d "$out"; done
    [ $scope = main ] || continue
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # (no grep -q here: with pipefail, unzip killed by SIGPIPE would read as "no match")
    if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -aF "${pkg//.//}/R\$" >/dev/null; then
      pkgs+=("$pkg")
    fi
  done
done
gen=$T/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S src/main/res "${res[@]}" "${assets[@]}" -I "$FW" \
  -J "$gen" ${extra:+--extra-packages "$extra"} -F "$T/resources.ap_"
cfg=$T/test-classes/com/android/tools
mkdir -p "$cfg"
ABS=$(cd "$T" && pwd)
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/$MANIFEST
android_resource_apk=$ABS/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: R for $APP_PKG${extra:+:$extra}; $((${#res[@]} / 2)) library res dirs; $T/resources.ap_"
