#!/usr/bin/env bash
# Makes the stand-in server's keys: <outDir>/server.p12 (its RSA key and self-signed certificate,
# with a SubjectAlternativeName for every host in the hosts file plus 127.0.0.1) and
# <outDir>/trust.p12 (a truststore holding that certificate, for the app's JVM).
# Usage: keystore.sh <outDir> <hostsFile>. Both stores use the password "standin".
set -euo pipefail
out=$1
hosts=$2
mkdir -p "$out"
rm -f "$out/server.p12" "$out/trust.p12"

# Every name after the address on each non-comment line of the hosts file.
san=$(sed 's/#.*//' "$hosts" | awk '{ for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }')
san="${san}IP:127.0.0.1"

keytool -genkeypair -keyalg RSA -keysize 2048 -alias standin -dname CN=standin -validity 3650 \
    -ext "SAN=$san" -storetype PKCS12 -keystore "$out/server.p12" -storepass standin -keypass standin
keytool -exportcert -rfc -alias standin -keystore "$out/server.p12" -storepass standin \
    | keytool -importcert -noprompt -alias standin -storetype PKCS12 -keystore "$out/trust.p12" \
        -storepass standin
