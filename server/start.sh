#!/bin/bash
# Starts a local Prosody (127.0.0.1:5222) for the IM client, with test users
# alice, bob and carol (password "secret"). Safe to run again.
set -e

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
DIR=/tmp/im-prosody
CFG="$DIR/prosody.cfg.lua"

listening() {
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null
}

if listening; then
    exit 0
fi

if [ ! -f /usr/lib/prosody/modules/mod_vjud/mod_vjud.lua ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y prosody prosody-modules
    # the packaged system instance must not take port 5222
    service prosody stop >/dev/null 2>&1 || true
fi

mkdir -p "$DIR"
# a copy the prosody user can read wherever the checkout lives
cp "$HERE/prosody.cfg.lua" "$CFG"
# The packaged mod_vjud fails on a search without an e-mail field (jid_split(false)) and never
# answers; the config loads this copy first, which splits "" instead.
mkdir -p "$DIR/modules/mod_vjud"
cp /usr/lib/prosody/modules/mod_vjud/vcard.lib.lua "$DIR/modules/mod_vjud/"
sed 's/jid_split(email)/jid_split(email or "")/' /usr/lib/prosody/modules/mod_vjud/mod_vjud.lua \
    >"$DIR/modules/mod_vjud/mod_vjud.lua"
chown -R prosody:prosody "$DIR"

for user in alice bob carol; do
    prosodyctl --config "$CFG" register "$user" localhost secret
done

setsid runuser -u prosody -- prosody -F --config "$CFG" \
    >>"$DIR/console.log" 2>&1 < /dev/null &

for i in $(seq 1 40); do
    if listening; then
        exit 0
    fi
    sleep 0.5
done
echo "prosody did not start; see $DIR/prosody.log:" >&2
tail -n 20 "$DIR/prosody.log" "$DIR/console.log" >&2 || true
exit 1
