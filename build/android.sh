#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied (their classes
# onto the class paths), compiles the app's resources with the libraries' through Debian's aapt
# into target/resources.ap_ with R for the app and each library package, and builds the astrodroid
# JNI stand-in (stubs/astrodroid) with gcc into target/native.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
work=$t/aar-unpacked
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/native"
# One build at a time; nothing to do while no input is newer than the last run.
exec 9>"$t/.android.lock"
flock 9
stamp=$t/.android.stamp
if [ -f "$stamp" ] && [ -f "$t/resources.ap_" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" \
        "$base/src/main/AndroidManifest.xml" "$base/stubs/astrodroid" "$t/aars" "$0" -newer "$stamp" 2>/dev/null)" ]; then
    exit 0
fi
rm -rf "$work"
mkdir -p "$work"

unpack() { # aar, folder for its classes
    local d=$work/$(basename "$1" .aar)
    unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
    return 0
}

res=() pkgs=()
for aar in "$t"/aars/*.aar; do
    unpack "$aar" "$t/classes"
    d=$work/$(basename "$aar" .aar)
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    case $(basename "$aar") in
        com.android.support.*|android.arch.*) continue ;; # their res clash with core's
    esac
    [ -d "$d/res" ] || continue
    # Forms that aapt v1 rejects, rewritten in the copy.
    rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v3[0-9]
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
done
for aar in "$t"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done

mkdir -p "$base/src/main/assets"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$extra"

for c in "$base"/stubs/astrodroid/*.c; do
    [ -f "$c" ] || continue
    jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$t/native/libastrodroid.so" \
        "$base"/stubs/astrodroid/*.c -lm
    break
done
touch "$stamp"
