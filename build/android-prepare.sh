#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Steps:
#  1. unpack every AAR copied by maven-dependency-plugin (target/aar-files/{main,test}/*.aar)
#     to target/aar/<artifactId>/  (maven-dependency-plugin cannot unpack type aar itself)
#  2. unzip each AAR's classes.jar and libs/*.jar into target/classes (main AARs) or
#     target/test-classes (test AARs, i.e. androidx.test:monitor), which puts them on the
#     compile/test class paths
#  2c. write the framework classes the compiler sees without the members hidden from the public
#     SDK that clash with the app's own (build/HideApi.java; removed again after compiling)
#  3. link the app's res/ with every library's res/ using Debian's aapt 1 against
#     framework-res.apk (API 29), writing R.java for the app package and for every library
#     package that has resources (non-final ids), plus the binary resource apk Robolectric loads
# Usage: android-prepare.sh BUILD_DIR MANIFEST APP_RES FRAMEWORK_RES_APK [AAPT] [CONST_PKGS] [ANDROID_ALL_JAR]
#   CONST_PKGS: colon-separated extra packages that also get an R with final ids (besides the
#   manifest package), e.g. a merged module whose sources use R.id.x in annotations
set -euo pipefail
OUT=$1 MANIFEST=$2 APP_RES=$3 FW=$4 AAPT=${5:-aapt} CONST_PKGS=${6:-} ANDROID_ALL=${7:-}
AAR_FILES=$OUT/aar-files AAR_DIR=$OUT/aar GEN=$OUT/generated-sources/r APK=$OUT/resources.ap_

command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }
command -v "$AAPT" >/dev/null || { echo "$AAPT not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 1 + 2
for scope in main test; do
  classes=$OUT/classes; [ $scope = test ] && classes=$OUT/test-classes
  mkdir -p "$classes"
  for aar in "$AAR_FILES/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$AAR_DIR/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
  done
done

# 2b: pre-AndroidX jars (Glide 3) -> jetified into target/classes
for jar in "$AAR_FILES/jetify"/*.jar; do
  [ -e "$jar" ] || continue
  java -cp "$OUT/tools/*" "$(dirname "$0")/Jetify.java" "$jar" "$OUT/classes"
done

# 2c
if [ -n "$ANDROID_ALL" ]; then
  java -cp "$OUT/tools/*" "$(dirname "$0")/HideApi.java" "$ANDROID_ALL" "$OUT/classes"
fi

# 3
res_args=(-S "$APP_RES")   # the app first: on a clash the first -S wins, libraries are overlays
pkgs=()
for d in "$AAR_DIR"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class when R.txt lists resources
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
rm -rf "$GEN"; mkdir -p "$GEN"
extra=$(IFS=:; echo "${pkgs[*]}")
common=(package -f --auto-add-overlay -M "$MANIFEST" "${res_args[@]}" -I "$FW")
set -x
# library R classes: non-final ids (what AGP gives libraries); this run also writes the app's R ...
"$AAPT" "${common[@]}" -m -J "$GEN" --non-constant-id ${extra:+--extra-packages "$extra"}
# ... which this run overwrites with final ids (the app's @BindView(R.id.x) needs constants),
# and writes the resource apk, with the app's assets. Same inputs, so both runs assign the same ids.
assets=(); [ -d "$(dirname "$APP_RES")/assets" ] && assets=(-A "$(dirname "$APP_RES")/assets")
"$AAPT" "${common[@]}" -m -J "$GEN" ${CONST_PKGS:+--extra-packages "$CONST_PKGS"} -F "$APK" "${assets[@]}"
