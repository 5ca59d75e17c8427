#!/bin/sh
# Unpacks the AARs and makes R with Debian's aapt. Called by the pom: aapt.sh <target dir> <classes dir>
set -e
target=$1; classes=$2; base=$(cd "$(dirname "$0")" && pwd)
cd "$target/aar"
res=""; pkgs="com.eraser.android:com.alnoza.templates:com.evnonex.photoeditorformen:com.photo.sharekit"
for a in *.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -q -o "$a" -d "$d"
  unzip -q -o "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    res="$res -S $target/aar/$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
mkdir -p "$target/generated-sources/r"
assets=""; [ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res $assets \
  --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
