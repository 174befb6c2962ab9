#!/bin/sh
# Remakes server.p12 (key and self-signed certificate naming every host in ./hosts) and
# truststore.p12 (that certificate alone, for -Djavax.net.ssl.trustStore). Password: standin.
set -e
cd "$(dirname "$0")"
SAN=$(awk '!/^#/ && NF>1 {for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' hosts)ip:127.0.0.1
rm -f server.p12 truststore.p12 server.crt
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in backend" \
  -ext "SAN=$SAN" -keystore server.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore server.p12 -storepass standin -rfc -file server.crt
keytool -importcert -noprompt -alias standin -file server.crt -keystore truststore.p12 -storetype PKCS12 -storepass standin
rm server.crt
