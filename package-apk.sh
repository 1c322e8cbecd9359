#!/usr/bin/env bash
# Packs AndroidManifest.xml, res/ and assets/ with Debian's aapt into the apk that Robolectric reads
# (through com/android/tools/test_config.properties). The pay SDK's plugins are stand-ins (see
# stubs/): each is an apk holding only a signed manifest, packed as the asset zmfiles/<pkg>_v1.pl.
set -euo pipefail
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
out=target/apk
rm -rf "$out" && mkdir -p "$out/assets/zmfiles" target/test-classes/com/android/tools
[ -f target/plugin.jks ] || keytool -genkeypair -keystore target/plugin.jks -storepass android -keypass android \
  -alias plugin -dname CN=plugin -keyalg RSA -validity 10000 2>/dev/null
for pkg in com.mellario.pay.plugin.main com.mellario.pay.plugin.recordupload; do
  mkdir -p "$out/$pkg"
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s" android:versionCode="1"><application/></manifest>\n' \
    "$pkg" > "$out/$pkg/AndroidManifest.xml"
  aapt package -f -M "$out/$pkg/AndroidManifest.xml" -I "$framework" -F "$out/assets/zmfiles/${pkg}_v1.pl"
  jarsigner -keystore target/plugin.jks -storepass android "$out/assets/zmfiles/${pkg}_v1.pl" plugin >/dev/null
done
# for the tests: the main plugin signed with another key
[ -f target/foreign.jks ] || keytool -genkeypair -keystore target/foreign.jks -storepass android -keypass android \
  -alias foreign -dname CN=foreign -keyalg RSA -validity 10000 2>/dev/null
aapt package -f -M "$out/com.mellario.pay.plugin.main/AndroidManifest.xml" -I "$framework" -F "$out/foreign.apk"
jarsigner -keystore target/foreign.jks -storepass android "$out/foreign.apk" foreign >/dev/null
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets -A "$out/assets" \
  -I "$framework" -F "$out/app.apk"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/app.apk
android_custom_package=com.lorrivel.WhacAMole.zimon
PROPS
# the classes of the androidx.test monitor AAR that Robolectric brings, on the test class path
(cd target/monitor && jar xf monitor.aar classes.jar && cd ../test-classes && jar xf ../monitor/classes.jar)
