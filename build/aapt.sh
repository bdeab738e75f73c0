#!/bin/bash
# Unpacks the library AARs (classes into target/classes, or target/test-classes for test-only ones),
# fixes their resources for Debian's aapt 1 and compiles all resources once: R classes for the app
# and every library package, and the resource package that Robolectric loads.
set -euo pipefail
T=${1:-target}
A=$T/aars
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
runtime=$(tr ':' '\n' < $T/aar-runtime.txt)
testonly=$(tr ':' '\n' < $T/aar-test.txt | grep -vxF -f <(echo "$runtime") || true)
resdirs=()
packages=()
unpack() { # aar, classes dir
  local aar=$1 out=$2 d
  d=$A/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fixres "$d"
    resdirs+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
fixres() {
  local d=$1
  rm -rf "$d"/res/*-v3[1-9]* "$d"/res/*-v[4-9][0-9]*
  find "$d/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  if [ -f "$d/R.txt" ]; then
    { echo '<?xml version="1.0" encoding="utf-8"?><resources>'
      awk '$2=="id"{print "<item type=\"id\" name=\""$3"\"/>"}' "$d/R.txt"
      echo '</resources>'; } > "$d/res/values/aar-ids.xml.tmp"
    mkdir -p "$d/res/values"; mv "$d/res/values/aar-ids.xml.tmp" "$d/res/values/aar-ids.xml"
  fi
}
for aar in $runtime; do unpack "$aar" $T/classes; done
for aar in $testonly; do unpack "$aar" $T/test-classes; done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/syvonex.ap_
