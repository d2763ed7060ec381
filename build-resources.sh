#!/usr/bin/env bash
# Called by the pom: unpacks the classes of the AARs that Maven copied into target/, then links their res/
# with the app's through aapt2 into target/resources.ap_ (read by Robolectric) and R.java for the app, for
# com.brareren.broadcast and for each library.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/res-zip $t/generated-sources/r
mkdir -p $t/aar-x $t/res-zip $t/classes $t/generated-sources/r
for a in $t/aar-all/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
    done
done
packages=com.brareren.broadcast
libraries=()
for a in $t/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$t/aar-x/$n
    packages+=:$(grep -o 'package="[^"]*"' "$d"/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    if [ -d "$d"/res ]; then
        aapt2 compile --dir "$d"/res -o $t/res-zip/$n.zip
        libraries+=(-R $t/res-zip/$n.zip)
    fi
done
aapt2 compile --dir src/main/res -o $t/res-zip/app.zip
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --java $t/generated-sources/r --extra-packages "$packages" \
    --auto-add-overlay "${libraries[@]}" -R $t/res-zip/app.zip
