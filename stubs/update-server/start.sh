#!/bin/bash
# Stand-in for the app's update server: serves version.json (the update description that
# Updater reads) and the package it names from this folder, with python3's http.server on
# 127.0.0.1. Usage: bash stubs/update-server/start.sh [port]   (default 8765, Updater.serverUrl's)
cd "$(dirname "$0")" && exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1
