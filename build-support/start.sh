#!/bin/bash
# Starts the app the way a launcher does, under Robolectric (the Android host here), and saves a
# picture of its first screen.   usage: bash build-support/start.sh [--add] [out.png]
#   --add   start through the quick-add intent (jizhang://add) instead: the record sheet opens
# The stand-in update server the app asks at start (stubs/update-server) runs meanwhile.
set -euo pipefail
cd "$(dirname "$0")/.."
add=false; [ "${1:-}" = "--add" ] && { add=true; shift; }
png=$(realpath -m "${1:-target/app.png}")
bash stubs/update-server/start.sh >/dev/null 2>&1 & srv=$!
trap 'kill $srv 2>/dev/null' EXIT
mvn -B -q test -Dtest=AppStart -Dapp.add=$add -Dapp.png="$png" -Dsurefire.failIfNoSpecifiedTests=false
