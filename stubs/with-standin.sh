#!/usr/bin/env bash
# Starts the stand-in of the Clover device, its authorization service and the code relay (standin.js),
# with a fresh self-signed certificate for 127.0.0.1 and a Java truststore made from it (stubs/run/),
# then runs the command given, from the project's root, and stops the stand-in; with no command it stays in the foreground.
# TENDER="Debit Card" sets the card label that the device answers.
set -e
cd "$(dirname "$0")"
[ -d node_modules ] || npm ci --silent --no-audit --no-fund
rm -rf run && mkdir run
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
	-keyout run/key.pem -out run/cert.pem 2>/dev/null
keytool -importcert -noprompt -alias clover-device -file run/cert.pem -keystore run/truststore.p12 \
	-storetype PKCS12 -storepass changeit >/dev/null 2>&1
if [ $# -eq 0 ]; then exec node standin.js "${TENDER:-Credit Card}"; fi
node standin.js "${TENDER:-Credit Card}" &
trap "kill $!" EXIT
until curl -s -o /dev/null http://127.0.0.1:7004/seen; do kill -0 $! && sleep 0.2; done
cd ..
"$@"
