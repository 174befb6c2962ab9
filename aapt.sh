#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res/ for aapt),
# makes R.java for the app and every AAR package with Debian's aapt, packs the resources for
# Robolectric and writes its test_config.properties.
set -e
t=${1:-target}; rm -rf $t/aar $t/generated-sources/r; mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
S=(-S src/main/res); pk=()
for a in $t/aars/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar/$n; mkdir -p $d; unzip -qo "$a" -d $d
  [ -f $d/classes.jar ] && { unzip -qqo $d/classes.jar -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  case $n in support-*) continue;; esac  # pre-AndroidX classes only (for the sliding-up panel); their res clash with androidx.core's
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then S+=(-S $d/res)
    find $d/res -name "*.xml" -path "*values*" -exec sed -i -E 's#<id name=("[^"]*")[^/]*/>#<item type="id" name=\1/>#g' {} +
    find $d/res -name "*.xml" -path "*values*" -exec sed -i '/name="android:lStar"/d' {} +; fi
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
  [ "$p" = net.lanlalin ] || pk+=($p)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages $(IFS=:; echo "${pk[*]}")
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.lanlalin\n' "$PWD/src/main/AndroidManifest.xml" "$(cd $t && pwd)/resources.ap_" \
  > $t/test-classes/com/android/tools/test_config.properties
mkdir -p $t/native
for l in avutil-54 swresample-1 avcodec-56 avformat-56 audiolocalizationapi; do gcc -shared -fPIC -o $t/native/lib$l.so stubs/native/stub.c; done
