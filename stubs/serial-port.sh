#!/usr/bin/env bash
# STAND-IN for a serial port (a device, not rebuilt here): socat makes a pseudo-terminal pair,
# links one end to the device name SerialWrapper opens for ComPort (/dev/ttyS<ComPort-1>) and
# the other to the path the terminal stand-in opens. It also builds the parity shim that the
# library's JVM loads with LD_PRELOAD (see parity-shim.c).
#
# Run: bash stubs/serial-port.sh [COMPORT] [TERMINAL_END]   (defaults: 50 /tmp/baxi-terminal)
# It runs until it is stopped.
set -e
cd "$(dirname "$0")/.."
comport=${1:-50}
terminal_end=${2:-/tmp/baxi-terminal}
mkdir -p target
gcc -shared -fPIC -o target/parity-shim.so stubs/parity-shim.c -ldl
exec socat pty,raw,echo=0,link=/dev/ttyS$((comport - 1)) pty,raw,echo=0,link="$terminal_end"
