#!/usr/bin/env bash
# Starts the app under Robolectric against the exchange stand-in (stubs/exchange) on this machine:
# prints the texts of the screen the app opens and saves target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
