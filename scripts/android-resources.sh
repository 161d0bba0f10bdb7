#!/usr/bin/env bash
# Runs from Maven (android-deps module, generate-sources phase, exec-maven-plugin).
#
#   android-resources.sh <aar-list> <target-dir> <AndroidManifest.xml> <app-res-dir> <app-assets-dir> <app-package> [<extra-packages>]
#
# <aar-list> is written by `dependency:list -DincludeTypes=aar -DoutputAbsoluteArtifactFilename=true`:
# one "group:artifact:aar:version:scope:/abs/path.aar" a line, in Maven's resolution order
# (a library before the libraries it depends on).
#
# It
#  1. unzips every AAR into <target>/aar/<group>_<artifact>/;
#  2. copies each AAR's classes.jar (and libs/*.jar) into <target>/classes, or <target>/test-classes for
#     test-scoped AARs, so the reactor hands them to the app module as a class directory;
#     META-INF/services files are concatenated, not overwritten;
#  3. runs aapt once: R.java for the app package and for every library package that has an R.txt,
#     plus a resource APK (<target>/resources.ap_) for Robolectric;
#  4. writes <target>/test-classes/com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail

LIST=$1 T=$2 MANIFEST=$3 APP_RES=$4 APP_ASSETS=$5 APP_PKG=$6 APP_EXTRA=${7:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

T=$(cd "$T" && pwd)
AAR_DIR=$T/aar GEN=$T/generated-sources/r ASSETS=$T/merged-assets
rm -rf "$AAR_DIR" "$GEN" "$ASSETS" "$T/aar-unzip"
mkdir -p "$AAR_DIR" "$GEN" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"

# copy_jar <jar> <dest-dir>: unzip into dest, appending META-INF/services files instead of replacing
copy_jar() {
  local tmp=$T/aar-unzip
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -q -o "$1" -d "$tmp"
  rm -f "$tmp"/META-INF/MANIFEST.MF "$tmp"/META-INF/*.SF "$tmp"/META-INF/*.RSA "$tmp"/META-INF/*.DSA
  if [ -d "$tmp/META-INF/services" ]; then
    mkdir -p "$2/META-INF/services"
    for s in "$tmp"/META-INF/services/*; do
      cat "$s" >> "$2/META-INF/services/$(basename "$s")"; echo >> "$2/META-INF/services/$(basename "$s")"
    done
    rm -rf "$tmp/META-INF/services"
  fi
  cp -R "$tmp"/. "$2"/
  rm -rf "$tmp"
}

# AAR resources are written for aapt2; rewrite the two aapt2-only forms that aapt1 rejects:
#  - <id name="x"/>                      -> <item type="id" name="x"/>  ("Found tag id where item is expected")
#  - <attr format="f" name="android:x"/> -> <attr name="android:x"/>   in a declare-styleable
#    (aapt1 takes it as a new definition: "Attribute "android:x" has already been defined")
#  - "@id/x" in layouts etc. -> "@+id/x": aapt2 allows forward references to ids, aapt1 does not
#    ("No resource found that matches the given name ... '@id/x'")
aapt1_compat() {
  local f
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  for f in "$1"/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -E -i \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
      "$f"
  done
}

# services files are appended to, so start them afresh on every run
rm -rf "$T/classes/META-INF/services" "$T/test-classes/META-INF/services"

# the app's res is copied too, so the same aapt1 fixes apply without touching the sources
APP_RES_COPY=$T/app-res
rm -rf "$APP_RES_COPY"; cp -R "$APP_RES" "$APP_RES_COPY"
aapt1_compat "$APP_RES_COPY"
RES_ARGS=(-S "$APP_RES_COPY")
PKGS=()
[ -d "$APP_ASSETS" ] && cp -R "$APP_ASSETS"/. "$ASSETS"/
n=0
while IFS= read -r line; do
  line=${line#"${line%%[![:space:]]*}"}          # strip leading blanks
  case "$line" in *:aar:*) ;; *) continue ;; esac
  IFS=: read -r g a _type v scope path <<<"$line"
  path=${path%% *}                                # drop any " -- module ..." suffix
  d=$AAR_DIR/${g}_${a}
  unzip -q -o "$path" -d "$d"
  dest=$T/classes; [ "$scope" = test ] && dest=$T/test-classes
  [ -f "$d/classes.jar" ] && copy_jar "$d/classes.jar" "$dest"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && copy_jar "$j" "$dest"; done
  if [ -d "$d/res" ]; then
    aapt1_compat "$d/res"
    RES_ARGS+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && cp -R "$d/assets"/. "$ASSETS"/
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && PKGS+=("$pkg")
  fi
  n=$((n+1))
done < "$LIST"

EXTRA=$( (printf '%s\n' "${PKGS[@]}"; tr ':' '\n' <<<"$APP_EXTRA") | grep . | sort -u | paste -sd: -)
echo "android-resources: $n AARs, R classes for $APP_PKG and ${#PKGS[@]} library packages"

# One aapt run: R.java for all packages + the resource APK. The first -S (the app's) wins;
# --auto-add-overlay lets later (library) dirs add resources the app does not define.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${RES_ARGS[@]}" -A "$ASSETS" \
  --custom-package "$APP_PKG" ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
# Robolectric 4.18.1 reads android_merged_manifest, android_resource_apk and android_custom_package;
# the other two keys are kept for older versions.
android_merged_manifest=$(cd "$(dirname "$MANIFEST")" && pwd)/$(basename "$MANIFEST")
android_merged_resources=$APP_RES_COPY
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
