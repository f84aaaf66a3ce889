#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project's root. Maven puts no AAR on a class
# path, so this unpacks each AAR's classes into target/classes (runtime) or target/test-classes
# (test only), then Debian's aapt makes R for the app and its libraries and target/resources.ap_,
# the resource apk that Robolectric loads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r" "$T/ids"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/ids/values"

aars() { tr ':' '\n' < "$1" | grep . || true; }
runtime=" $(aars "$T/aars-runtime.txt" | tr '\n' ' ')"
res_dirs=()
packages=()

unpack() { # $1: the AAR, $2: the class folder; prints the folder it was unpacked in
  local out="$T/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$out"
  for jar in "$out/classes.jar" "$out"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  echo "$out"
}

for aar in $runtime; do
  out=$(unpack "$aar" "$T/classes")
  if [ -d "$out/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attr.
    find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
      -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
    res_dirs+=(-S "$out/res")
  fi
  pkg=$(grep -o 'package="[^"]*"' "$out/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The first commit's androidx/recyclerview/R.java stands for RecyclerView's R.
  if [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && [ -f "$out/classes.jar" ] &&
     [ "$(unzip -p "$out/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)" != 0 ]; then
    packages+=("$pkg")
  fi
done

for aar in $(aars "$T/aars-test.txt"); do
  case "$runtime" in *" $aar "*) ;; *) unpack "$aar" "$T/test-classes" > /dev/null ;; esac
done

rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"

# Material's layouts use @id/x before @+id/x: declare every @+id in one values file.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$T/aar"/*/res 2>/dev/null | sort -u |
    sed 's/@+id\/\(.*\)/  <item type="id" name="\1"\/>/'
  echo '</resources>'
} > "$T/ids/values/ids.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_dirs[@]}" -S "$T/ids" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
