#!/usr/bin/env bash
# Makes the local storm-feed server's key (stubs/server) and the trust store that runs and tests
# name in javax.net.ssl.trustStore, so the app's HTTPS calls to hurricanes.example reach this machine.
set -eu
d=target/local-server
[ -f "$d/truststore.p12" ] && exit 0
mkdir -p "$d"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=hurricanes.example \
  -ext SAN=dns:hurricanes.example,dns:localhost,ip:127.0.0.1 \
  -keystore "$d/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$d/server.p12" -storepass changeit -file "$d/server.cer"
keytool -importcert -noprompt -alias server -file "$d/server.cer" \
  -keystore "$d/truststore.p12" -storetype PKCS12 -storepass changeit
