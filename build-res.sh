#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs that target/aars holds (their classes into
# target/classes, their res into target/aar-res), then has Debian's aapt write the R classes and
# the resources file (with the assets) that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qqo "$aar" -d $t/aar/$name
    [ -f $t/aar/$name/classes.jar ] && unzip -qqo $t/aar/$name/classes.jar -x 'META-INF/*' -d $t/classes
    for jar in $t/aar/$name/libs/*.jar; do [ -f "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d $t/classes; done
    package=$(grep -o 'package="[^"]*"' $t/aar/$name/AndroidManifest.xml | head -1 | cut -d'"' -f2)
    [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
    [ -d $t/aar/$name/res ] || continue
    # aapt 10 takes no <id name=…/>, no format= on android: attrs in styleables, no forward @id/.
    cp -r $t/aar/$name/res $t/aar-res/$name
    find $t/aar-res/$name -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find $t/aar-res/$name -path '*/layout*' -name '*.xml' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S $t/aar-res/$name)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.eltefen.ar_fr
EOF
