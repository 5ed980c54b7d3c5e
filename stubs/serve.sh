#!/usr/bin/env bash
# Stand-in for the playlist, update and ad servers: a static file server over stubs/www on
# localhost:8765, the address that the app's settings name by default.
cd "$(dirname "$0")/www" && exec python3 -m http.server 8765 --bind 127.0.0.1
