#!/bin/sh
# Android resources for an app module ($1), run by Maven before compiling: unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes with the module's (test ones
# with its tests), and compiles the module's manifest and res/, with the AARs' res/, through
# Debian's aapt into R (one for each library with resources) and target/resources.ap_, which
# Robolectric finds through com/android/tools/test_config.properties.
set -e
cd "$1"
mkdir -p target/aar target/generated-sources/r target/test-classes/com/android/tools
res=""
packages=""
for scope in compile test; do
    [ $scope = compile ] && classes=target/classes || classes=target/test-classes
    for aar in target/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=target/aar/$scope/$(basename "$aar" .aar)
        rm -rf "$dir"
        python3 -m zipfile -e "$aar" "$dir"
        [ ! -f "$dir/classes.jar" ] || python3 -m zipfile -e "$dir/classes.jar" $classes
        if [ $scope = compile ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            res="$res -S $dir/res"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages ${packages#:}} \
    -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
    > target/test-classes/com/android/tools/test_config.properties
