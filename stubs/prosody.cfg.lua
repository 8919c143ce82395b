-- Minimal Prosody 0.12 config that Smack 3.2.1 logs in to on 127.0.0.1 (no TLS). @DIR@: a scratch folder (with certs/ made in it).
run_as_root = true                  -- we are root; otherwise mod_posix refuses to start
data_path = "@DIR@/data"
pidfile   = "@DIR@/prosody.pid"
log = { { levels = { min = "info" }, to = "file", filename = "@DIR@/prosody.log" } }

interfaces = { "127.0.0.1" }
c2s_ports  = { 5222 }
modules_enabled  = { "saslauth", "roster", "disco", "ping", "offline" }
modules_disabled = { "s2s", "s2s_auth_certs" }

authentication = "internal_hashed"
c2s_require_encryption = false      -- no TLS at all (mod_tls not loaded)
allow_unencrypted_plain_auth = true -- Smack 3.2.1 cannot do SCRAM; PLAIN must be offered

VirtualHost "localhost"
Component "conference.localhost" "muc"
