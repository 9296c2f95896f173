#!/usr/bin/env bash
# Makes Maven understand .aar dependencies, and runs aapt. Called by exec-maven-plugin (see pom.xml)
# from the project's base directory:
#   android-prepare.sh main <target-dir>   (generate-sources)
#     - unzips each compile/provided-scope aar listed, in Maven's resolution order, in
#       <target>/aar-main.list into <target>/aar/<name>/
#     - extracts each aar's classes.jar and libs/*.jar into <target>/classes (compile + test classpath)
#     - aapt: R.java for the app package and for every aar's package into <target>/generated-sources/r,
#       and the binary resource apk <target>/resources.ap_ that Robolectric loads
#   android-prepare.sh test <target-dir>   (generate-test-resources)
#     - extracts each test-scope aar's classes.jar (androidx.test:monitor, ... which Robolectric needs)
#       into <target>/test-classes
# Needs: bash, unzip, aapt and /usr/share/android-framework-res/framework-res.apk
#   (Debian: apt-get install aapt android-framework-res unzip)
set -euo pipefail

mode=$1
target=$2
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

# unpack_aars LIST DIR CLASSES_DIR: unzips the aars; prints their directories, in list order.
unpack_aars() {
  local list=$1 dir=$2 classes=$3 aars=() aar out jar
  rm -rf "$dir"
  mkdir -p "$dir" "$classes"
  IFS=: read -r -a aars < "$list" || true   # one line, ':'-separated, no trailing newline
  for aar in "${aars[@]}"; do
    out="$dir/$(basename "$aar" .aar)"
    mkdir -p "$out"
    unzip -qo "$aar" -d "$out"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/MANIFEST.MF' -d "$classes"; fi
    done
    echo "$out"
  done
}

case "$mode" in
  main)
    command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
    [ -f "$framework_res" ] || { echo "$framework_res not found: apt-get install android-framework-res" >&2; exit 1; }
    unpack_aars "$target/aar-main.list" "$target/aar" "$target/classes" > "$target/aar-main.dirs"
    res_args=(-S src/main/res)   # the first -S wins: app resources override the libraries'
    asset_args=()
    if [ -d src/main/assets ]; then asset_args+=(-A src/main/assets); fi
    packages=()
    while read -r out; do
      if [ -n "$(ls -A "$out/res" 2>/dev/null)" ]; then res_args+=(-S "$out/res"); fi
      if [ -n "$(ls -A "$out/assets" 2>/dev/null)" ]; then asset_args+=(-A "$out/assets"); fi
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
    done < "$target/aar-main.dirs"
    extra_args=()
    if [ ${#packages[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=:; echo "${packages[*]}")"); fi
    gen="$target/generated-sources/r"
    rm -rf "$gen"
    mkdir -p "$gen"
    set -x
    aapt package -f -m --auto-add-overlay --no-version-vectors \
      -M src/main/AndroidManifest.xml "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
      -I "$framework_res" ${extra_args[@]+"${extra_args[@]}"} \
      -J "$gen" -F "$target/resources.ap_"
    ;;
  test)
    unpack_aars "$target/aar-test.list" "$target/aar-test" "$target/test-classes" > /dev/null
    ;;
  *)
    echo "usage: $0 main|test <target-dir>" >&2
    exit 2
    ;;
esac
