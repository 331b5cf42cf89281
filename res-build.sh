#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt, and puts the AARs' classes on the class path.
# Called by Maven (pom.xml) in generate-sources: res-build.sh OUT CLASSES TESTLIB
set -euo pipefail
out=$1 classes=$2 testclasses=$3
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out/gen" "$classes" "$testclasses"
# Cordova's Java framework (the Activity API the code is written on) is built from the npm package's sources.
if [ ! -d "$out/cordova/package/framework/src" ]; then
  mkdir -p "$out/cordova" && (cd "$out/cordova" && npm pack -q cordova-android@8.1.0 >/dev/null && tar xzf cordova-android-8.1.0.tgz)
fi
res=() pkgs=com.alreza.lib:com.jalvirex.mobile.account:com.syvano.android.sdk.facerecognition:com.sensetime:com.sensetime.sample.common.motion.liveness
for file in "$out"/aars/*.aar; do
  name=$(basename "$file" .aar) aar=${file%.aar}
  rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  # androidx.test's AARs come with Robolectric and belong to the tests alone.
  dest=$classes; case "$name" in androidx.test*) dest=$testclasses;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$dest"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
# The stand-in server's certificate for every host name in stubs/hosts, and a trust store with it.
tls=$(dirname "$out")/stub-tls
if [ ! -f "$tls/trust.p12" ]; then
  mkdir -p "$tls"
  san=$(awk '{printf "%sdns:%s", (NR>1?",":""), $2}' "$here/stubs/hosts")
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=$san" \
    -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/stub.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file "$tls/stub.cer" -keystore "$tls/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
assets=(); [ -d "$here/src/main/assets" ] && assets=(-A "$here/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$here/src/main/AndroidManifest.xml" -S "$here/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/gen" -F "$out/app.ap_"
