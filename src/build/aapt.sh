#!/usr/bin/env bash
# Puts each unpacked AAR's classes on the class path (in the class output) and makes R and the resource
# package with Debian's aapt from the app's resources and every AAR's.
set -e
out=$1
mkdir -p "$out/classes" "$out/generated-sources/r"
res=(); pkgs=()
for a in "$out"/aars/*.aar; do
    d=${a%.aar}/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && (cd "$out/classes" && unzip -qo "$j")
    done
    [ -d "$d"res ] && res+=(-S "$d"res)
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
    [ -s "$d"R.txt ] && [ "$pkg" != androidx.core ] && pkgs+=("$pkg")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
