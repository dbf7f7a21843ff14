#!/bin/bash
# Debian packages the build needs besides Java 17 + Maven (run as root once per machine):
# aapt 1 and the framework resources it links against, unzip for the AARs.
set -euo pipefail
need=()
command -v aapt  >/dev/null || need+=(aapt)
command -v unzip >/dev/null || need+=(unzip)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -q
  apt-get install -y -q "${need[@]}"
fi
aapt v
