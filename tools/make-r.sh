#!/usr/bin/env bash
# Unpacks the AAR dependencies, makes R and the resource apk with aapt, writes Robolectric's
# test_config.properties and the localhost certificate that stubs/server serves HTTPS with.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-x
res_args=() packages=()
unpack() { # $1 aar, $2 classes dir
  local name dir; name=$(basename "$1" .aar); dir=$T/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$OLDPWD/$1")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
  done
  rm -rf "$2/META-INF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for a in $T/aar/*.aar; do [ -f "$a" ] && unpack "$a" $T/classes; done
for a in $T/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" ${extra:+--extra-packages "$extra"} "${assets[@]}" \
  -J $T/generated-sources/r -F $T/resources.apk
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
EOP
if [ ! -f $T/localhost-trust.p12 ]; then
  rm -f $T/localhost.p12 $T/localhost.cer
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=ip:127.0.0.1,dns:localhost -keystore $T/localhost.p12 -storetype PKCS12 \
    -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias localhost -keystore $T/localhost.p12 -storepass changeit -file $T/localhost.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias localhost -file $T/localhost.cer -keystore $T/localhost-trust.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
