#!/usr/bin/env bash
# Android build steps that Maven lacks, run in generate-resources (pom.xml):
# unpacks the AARs' classes, merges the libraries' manifests into the app's, links all resources
# with Debian's aapt into the apk that Robolectric reads, and writes Robolectric's test_config.
set -euo pipefail
T=target; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, classes dir
  local n; n=$(basename "$1" .aar); mkdir -p "$A/$n"; unzip -qo "$1" -d "$A/$n"
  for j in "$A/$n/classes.jar" "$A/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || true
  done
  return 0
}
for f in $T/aars/main/*.aar; do unpack "$f" $T/classes; done
for f in $T/aars/test/*.aar; do [ -f "$T/aars/main/$(basename "$f")" ] || unpack "$f" $T/test-classes; done

# aapt 1 reads neither aapt2's <id name="x"/> nor android:lStar (API 31): rewrite the one, stub the other.
find $A -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
mkdir -p $T/lstar/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $T/lstar/AndroidManifest.xml
cat > $T/lstar/res/values/values.xml <<'X'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>
X
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk

python3 build/merge_manifest.py src/main/AndroidManifest.xml $T/AndroidManifest.xml $A/*/AndroidManifest.xml

RES=(); PKGS=()
for d in $A/*/; do
  [ -d "$d/res" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  RES+=(-S "$d/res"); PKGS+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -A src/main/assets -I $FW -I $T/lstar.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.apk
rm -r $T/generated-sources/r/com/solbetor  # the hand-written R.java and Manifest.java stay (ids pinned in res/values/public.xml)

cat > $T/test-classes/com/android/tools/test_config.properties <<X
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.solbetor
X
