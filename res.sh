#!/bin/bash
# Called by maven-antrun: unpack androidx/media3 AARs and jars into target/(test-)classes,
# build resources with aapt v1, compile the R classes, write Robolectric's test_config.properties.
set -eu
shopt -s nullglob
B=$PWD T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
C=$T/test-classes/com/android/tools
# up to date: nothing changed since the last run
[ -f "$T/res.stamp" ] && [ -f "$T/classes/com/dalralia/layer/R.class" ] &&
  [ -z "$(find pom.xml res.sh src/main/AndroidManifest.xml src/main/res "$T/deps" -newer "$T/res.stamp" | head -1)" ] && exit 0

unpack() { # $1: deps subdir (main|test), $2: classes dir
  mkdir -p "$2"
  for f in "$T/deps/$1"/*; do
    case $f in
      *.jar) unzip -qo "$f" -d "$2" ;;
      *.aar) d=$T/aar/$1/$(basename "$f" .aar)
             rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
             for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qo "$j" -d "$2"; done ;;
    esac
  done
}
unpack main "$T/classes"
unpack test "$T/test-classes"

# aapt v1 fixes on copies of the AAR res: <id name=x/> and android:lStar (API 31)
R=$T/aar-res G=$T/generated-sources/r
rm -rf "$R" "$G"; mkdir -p "$R" "$G"
S=() P=()
for d in "$T"/aar/main/*; do
  P+=($(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2))
  [ -d "$d/res" ] && cp -r "$d/res" "$R/${d##*/}" && S+=(-S "$R/${d##*/}")
done
find "$R" -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"\s*\/>/d' -e 's# android:lStar="[^"]*"##g' {} +
PK=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${S[@]}" -J "$G" --extra-packages "$PK" -F "$T/resources.ap_"
find "$G" -name R.java -exec sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar\s*=\s*([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar=\2;/' {} +
javac -nowarn -encoding UTF-8 --release 17 -d "$T/classes" $(find "$G" -name R.java)

mkdir -p "$C"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalralia.layer\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" > "$C/test_config.properties"
touch "$T/res.stamp"
