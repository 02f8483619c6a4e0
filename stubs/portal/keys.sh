#!/usr/bin/env bash
# The portal stand-in's https key, with the https host names as SANs, and the trust store that
# the app's JVM is given (-Djavax.net.ssl.trustStore). Usage: keys.sh TARGET_DIR
set -euo pipefail
dir=$1
key=$dir/portal-key.p12
trust=$dir/portal-trust.p12
[ -f "$key" ] && [ -f "$trust" ] && exit 0
rm -f "$key" "$trust" "$dir/portal.cer"
keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 36500 \
  -dname CN=www.gallery.example -ext SAN=dns:www.gallery.example,dns:www.app-backend.example,dns:www.api-host.example,dns:www.app-host.example,dns:www.app-server.example,dns:www.backend.example,dns:www.photo-portal.example,dns:www.picture-gallery.example \
  -keystore "$key" -storetype PKCS12 -storepass midevo -keypass midevo
keytool -exportcert -alias portal -keystore "$key" -storepass midevo -file "$dir/portal.cer"
keytool -importcert -noprompt -alias portal -file "$dir/portal.cer" \
  -keystore "$trust" -storetype PKCS12 -storepass midevo
