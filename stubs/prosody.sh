#!/bin/bash
# Starts the chat server (Debian's Prosody) for the app on 127.0.0.1:5222 unless it already runs.
# Its config and data live in target/prosody; accounts are made by the API server's replacement.
set -e
cd "$(dirname "$0")/.."
dir=$PWD/target/prosody
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
mkdir -p "$dir/data" "$dir/certs"
sed "s|@DIR@|$dir|g" stubs/prosody.cfg.lua > "$dir/prosody.cfg.lua"
nohup prosody --config "$dir/prosody.cfg.lua" -F > "$dir/stdout.log" 2>&1 &
for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0; sleep 0.2; done
echo "prosody did not start: see $dir" >&2; exit 1
