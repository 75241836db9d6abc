#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths, links the app's and
# the AARs' resources with Debian's aapt into R and a resource apk for Robolectric, and makes the
# backend stand-in's certificate, trust store and hosts file.
set -euo pipefail
base=$1
target=$base/target
work=$target/android
mkdir -p "$work/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
unpack() { # aar, class folder
  local name dir
  name=$(basename "$1" .aar)
  dir=$work/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -d "$dir/res" ] && python3 "$base/tools/aapt1-res.py" "$dir/res"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    local pkg
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" != androidx.viewpager ] && packages+=("$pkg")
  fi
  return 0
}
for aar in "$target"/aars/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars-test/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_dirs[@]}" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$work/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=com.king.playvipclub
EOF

# The backend stand-in answers for the hosts that the app's code names.
stand=$target/backend
hosts=$(sed -n 's/^hosts=//p' "$base/stubs/backend/settings.properties")
mkdir -p "$stand"
: > "$stand/hosts"
for h in $hosts; do echo "127.0.0.1 $h" >> "$stand/hosts"; done
if [ ! -f "$stand/keystore.p12" ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -keystore "$stand/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin \
    -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.example -ext "SAN=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore "$stand/keystore.p12" -storepass standin -alias standin -file "$stand/standin.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$stand/truststore.p12" -storetype PKCS12 -storepass standin \
    -alias standin -file "$stand/standin.cer" >/dev/null 2>&1
fi
