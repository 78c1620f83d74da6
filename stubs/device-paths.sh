#!/bin/bash
# Stands in for the device paths that Robolectric lacks: the app's data folder, where the
# encoder is copied, and /system/bin/chmod, which marks it executable. Run as root.
set -e
mkdir -p /data/data/lotus.studio.minimoviemaker
mkdir -p /system/bin
[ -e /system/bin/chmod ] || ln -s "$(command -v chmod)" /system/bin/chmod
