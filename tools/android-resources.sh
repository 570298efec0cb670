#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (no Gradle, no Android SDK):
#  1. unpack every AAR (Maven resolves them but puts no .aar on a class path, and
#     maven-dependency-plugin cannot unpack them: "No such archiver: 'aar'"); copy their classes.jar
#     (+ libs/*.jar) into target/classes (main AARs) or target/test-classes (test-only AARs such as
#     androidx.test:monitor, which Robolectric needs)
#  2. aapt2 (Debian package "aapt") compiles the app's and every library's res/ and links them:
#     R.java for the app package and for every library package (--extra-packages), and
#     target/resources.ap_ (binary resources) that Robolectric loads via test_config.properties.
# Run by exec-maven-plugin in generate-sources, in ${project.basedir}, after maven-dependency-plugin
# wrote target/aars.txt and target/aars-test.txt (build-classpath of type aar, in Maven's order).
#
# usage: tools/android-resources.sh <framework> [<build directory, default target>]
#   framework: a directory holding resources.arsc + AndroidManifest.xml (unpacked from
#   org.robolectric:android-all:13-robolectric-9030017 = API 33), or an .apk such as Debian's
#   /usr/share/android-framework-res/framework-res.apk (API 29)
set -euo pipefail

FRAMEWORK=$1
BASE=$(pwd)
TARGET=${2:-$BASE/target}
AARS=$TARGET/aars
FLAT=$TARGET/aapt2-compiled
GEN=$TARGET/generated-sources/aapt
APK=$TARGET/resources.ap_

for tool in aapt2 unzip jar; do
  if ! command -v "$tool" >/dev/null; then
    echo "$tool not found: apt-get install -y aapt unzip (jar comes with the JDK)" >&2
    exit 1
  fi
done
if [ -d "$FRAMEWORK" ]; then
  # android-all jars are ZIP64, which the Android 10 zip code inside Debian's aapt2 cannot open:
  # repack the two files aapt2 needs into a plain zip
  if [ ! -f "$FRAMEWORK.apk" ] || [ "$FRAMEWORK/resources.arsc" -nt "$FRAMEWORK.apk" ]; then
    rm -f "$FRAMEWORK.apk"
    (cd "$FRAMEWORK" && jar --create --no-manifest -0 --file "$FRAMEWORK.apk" AndroidManifest.xml resources.arsc)
  fi
  FRAMEWORK=$FRAMEWORK.apk
fi
if [ ! -f "$FRAMEWORK" ]; then
  echo "framework resources not found: $FRAMEWORK" >&2
  exit 1
fi

mkdir -p "$AARS" "$FLAT" "$TARGET/classes" "$TARGET/test-classes"
rm -rf "$GEN"
mkdir -p "$GEN"

lib_flats=()      # compiled library resources, in Maven's order (a library before its dependencies)
asset_args=()
packages=()

unpack_list() {   # $1 = file with ':'-separated .aar paths, $2 = where their classes go, $3 = yes: link resources
  local list=$1 classes=$2 link=$3 aar name dir jar pkg
  [ -s "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do   # the list has no final newline: keep its last entry
    [ -n "$aar" ] || continue
    # <last group segment>.<artifactId>-<version>: keeps androidx.core:core and androidx.test:core apart
    name=$(echo "$aar" | awk -F/ '{ print $(NF-3) "." $(NF-2) "-" $(NF-1) }')
    dir=$AARS/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" "$FLAT/$name.zip"
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ "$link" != yes ]; then continue; fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      if [ ! -f "$FLAT/$name.zip" ]; then aapt2 compile --dir "$dir/res" -o "$FLAT/$name.zip"; fi
      lib_flats+=("$FLAT/$name.zip")
    fi
    if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
    # a library whose code uses R (R.txt not empty) needs an R class in its own package
    if [ -s "$dir/R.txt" ]; then
      pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      if [ -n "$pkg" ]; then packages+=("$pkg"); fi
    fi
  done < <(tr ':' '\n' < "$list")
}
unpack_list "$TARGET/aars.txt" "$TARGET/classes" yes
unpack_list "$TARGET/aars-test.txt" "$TARGET/test-classes" no
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# the app's own resources, compiled anew each build
rm -f "$FLAT/app.zip"
aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets" ${asset_args[@]+"${asset_args[@]}"}); fi

# aapt2 overlays (-R): the LAST one that defines a resource wins. So: libraries in reverse Maven
# order (dependencies before the libraries that use them), the app last.
overlay_args=()
for (( i=${#lib_flats[@]}-1; i>=0; i-- )); do overlay_args+=(-R "${lib_flats[$i]}"); done
overlay_args+=(-R "$FLAT/app.zip")

# the paywall's code imports the app's R under com.obnomex.app: the same R class there as well
packages+=(com.obnomex.app)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

echo "aapt2 link against $FRAMEWORK: ${#lib_flats[@]} libraries with resources; R classes for: $extra"
aapt2 link \
  -o "$APK" \
  -I "$FRAMEWORK" \
  --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay \
  "${overlay_args[@]}" \
  ${asset_args[@]+"${asset_args[@]}"} \
  --java "$GEN" \
  --extra-packages "$extra" \
  --output-text-symbols "$TARGET/R.txt"
