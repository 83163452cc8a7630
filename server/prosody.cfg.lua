-- Prosody 0.12 config for local testing of the IM client (127.0.0.1 only).
-- Runtime files live in /tmp/im-prosody (created by start.sh).

daemonize = false
pidfile = "/tmp/im-prosody/prosody.pid"
data_path = "/tmp/im-prosody"
log = { info = "/tmp/im-prosody/prosody.log" }
certificates = "/tmp/im-prosody"

plugin_paths = { "/tmp/im-prosody/modules", "/usr/lib/prosody/modules" }

-- "vcard" rather than "vcard_legacy": mod_vjud searches the vcard-temp store
modules_enabled = {
    "roster"; "saslauth"; "disco"; "vcard"; "ping";
    "private"; "time"; "version"; "uptime"; "posix";
}
modules_disabled = { "s2s" }

authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = {}

VirtualHost "localhost"

Component "conference.localhost" "muc"
    muc_room_locking = false
    restrict_room_creation = false

Component "search.localhost" "vjud"
    vjud_mode = "all"
