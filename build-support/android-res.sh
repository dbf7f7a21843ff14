#!/bin/bash
# Android bits Maven cannot do, run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin listed every AAR in target/aars/{main,test}.path.
#  1. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
#  2. Debian aapt 1 (linking against Debian framework-res) packages app res + every AAR res -> target/resources.ap_,
#     and R.java for every library package -> target/generated-sources/r (app R.java is committed)
#  3. Robolectric's com/android/tools/test_config.properties -> target/test-classes (+ test manifest)
# usage: android-res.sh BASEDIR TARGETDIR [APP_JAVA_SRC_DIR]
set -euo pipefail
B=$(cd "${1:-.}" && pwd); T=${2:-$B/target}; SRC=${3:-$B/src/main/java}
MANIFEST=$B/src/main/AndroidManifest.xml
APPRES=$B/src/main/res
ASSETS=$B/src/main/assets
# framework package to link against: Debian's (API 29)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$T/generated-sources/r

# ---- 1. unpack AARs, classes ------------------------------------------------------------------
# target/aars/{main,test}.path (maven-dependency-plugin build-classpath, ':'-separated .aar paths in ~/.m2)
# -> target/aars/<kind>/<name>/ ; test = test.path minus main.path
aars_of() { tr ':' '\n' < "$T/aars/$1.path" | grep -E '\.aar$' || true; }
MAIN_AARS=$(aars_of main)
TEST_AARS=$(comm -13 <(echo "$MAIN_AARS" | sort) <(aars_of test | sort))
USED=()   # unpacked dirs used by this build, main first
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  list=$MAIN_AARS; [ $kind = test ] && list=$TEST_AARS
  mkdir -p "$dest" "$T/aars/$kind"
  for f in $list; do
    name=$(basename "$f" .aar); d=$T/aars/$kind/$name
    USED+=("$d")
    # re-extract when the .aar is newer or $dest was wiped (marker lives in $dest)
    mark=$dest/META-INF/aars/$name
    if [ ! -f "$mark" ] || [ ! -d "$d" ] || [ "$f" -nt "$mark" ]; then
      rm -rf "$d"; mkdir -p "$d" "${mark%/*}"; unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then
          unzip -qo "$j" -d "$dest"
        fi
      done
      # aapt 1 predates the <id name=".."/> shorthand that aapt2-built AARs use in values
      # Debian's framework-res (API 29) has no android:lStar (API 31): drop it from androidx.core's
      # ColorStateListItem styleable; its R field is put back after aapt (see below)
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E -e 's#<id name=("[^"]*")[[:space:]]*/>#<item type="id" name=\1/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
      fi
      touch "$mark"
    fi
  done
done

# ---- 2. resources ----------------------------------------------------------------------------
if [ ! -f "$MANIFEST" ]; then
  echo "android-res.sh: no $MANIFEST, skipping aapt" >&2
else
  command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
  APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
  res=(); pkgs=()
  [ -d "$APPRES" ] && res+=(-S "$APPRES")          # first -S wins (app overrides libraries)
  for aar in "${USED[@]}"; do
    aar=$aar/
    [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ] && res+=(-S "${aar}res")
    # an R class is needed for every library whose code refers to R (non-empty R.txt)
    if [ -s "${aar}R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p")
    fi
  done
  # Robolectric (binary resources) parses the COMPILED manifest inside resources.ap_, so aapt gets a copy of the
  # app manifest plus the <activity> elements of test-only AARs (ui-test-manifest's androidx.activity.ComponentActivity for createComposeRule(),
  # androidx.test:core's Bootstrap/Empty activities) - the bit of manifest merging the tests need.
  TEST_MANIFEST=$T/test-manifest/AndroidManifest.xml; mkdir -p "${TEST_MANIFEST%/*}"
  acts=$(for aar in "${USED[@]}"; do
    case $aar in "$T/aars/test/"*) [ -f "$aar/AndroidManifest.xml" ] || continue
      awk '/<activity/{f=1; o=1} f{print; if (o) { if ($0 ~ /\/>/) f=0; else if ($0 ~ />/) o=0 } else if ($0 ~ /<\/activity>/) f=0 }' "$aar/AndroidManifest.xml";;
    esac; done)
  awk -v acts="$acts" '/<\/application>/{print acts} {print}' "$MANIFEST" > "$TEST_MANIFEST"
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  rm -rf "$GEN"; mkdir -p "$GEN" "$T/assets"
  assets=(-A "$T/assets"); [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
  set -x
  # linked against Debian's API-29 framework-res; android:lStar was dropped from androidx.core's values above
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M "$TEST_MANIFEST" -I "$FRAMEWORK" "${res[@]}" "${assets[@]}" \
    --extra-packages "$extra" -F "$T/resources.ap_" -m -J "$GEN" ${AAPT_EXTRA:-}
  { set +x; } 2>/dev/null
  # androidx.core reads R.styleable.ColorStateListItem_android_lStar: point it at the same styleable's own lStar
  CORE_R=$GEN/androidx/core/R.java
  if [ -f "$CORE_R" ] && ! grep -q 'ColorStateListItem_android_lStar' "$CORE_R"; then
    sed -i -E 's#^([[:space:]]*public static (final )?int ColorStateListItem_lStar[[:space:]]*=[[:space:]]*([0-9]+);)#\1\n    public static final int ColorStateListItem_android_lStar = \3;#' "$CORE_R"
  fi
  # the app's own R.java is committed (ids pinned via res/values/public.xml); drop the generated one
  if [ -f "$SRC/${APP_PKG//.//}/R.java" ]; then rm -f "$GEN/${APP_PKG//.//}/R.java"; fi

  # ---- 3. Robolectric binary-resources config ------------------------------------------------
  mkdir -p "$T/test-classes/com/android/tools"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$TEST_MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=${assets[1]}
android_custom_package=$APP_PKG
EOF
fi
