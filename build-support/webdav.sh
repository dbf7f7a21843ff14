#!/bin/bash
# Local WebDAV server for the sync tests: Debian's apache2 with mod_dav, mod_dav_fs and Basic auth,
# at http://127.0.0.1:18473/dav/ (user jz, password jz-pass). Installs apache2 if missing (as root)
# and starts it with its own config under /var/tmp/jizhang-webdav; the system's apache config and
# port 80 are left alone. Does nothing when the server already answers.
set -euo pipefail
PORT=18473
BASE=/var/tmp/jizhang-webdav
MODS=/usr/lib/apache2/modules

answers() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }
answers && exit 0

if [ ! -x /usr/sbin/apache2 ] || [ ! -x /usr/bin/htpasswd ]; then
  export DEBIAN_FRONTEND=noninteractive
  # Keep the package's own start script from starting the default site on port 80.
  if [ ! -e /usr/sbin/policy-rc.d ]; then
    printf '#!/bin/sh\nexit 101\n' > /usr/sbin/policy-rc.d && chmod +x /usr/sbin/policy-rc.d
    trap 'rm -f /usr/sbin/policy-rc.d' EXIT
  fi
  apt-get install -y -q apache2 apache2-utils >/dev/null 2>&1 ||
    { apt-get update -q >/dev/null && apt-get install -y -q apache2 apache2-utils >/dev/null; }
fi

mkdir -p "$BASE/run" "$BASE/lock" "$BASE/root/dav"
htpasswd -bcB "$BASE/htpasswd" jz jz-pass 2>/dev/null
run_as=""
if [ "$(id -u)" = 0 ]; then
  chown -R www-data:www-data "$BASE/lock" "$BASE/root/dav"
  run_as=$'User www-data\nGroup www-data'
fi
cat > "$BASE/httpd.conf" <<EOF
ServerRoot /etc/apache2
ServerName 127.0.0.1
Listen 127.0.0.1:$PORT
DefaultRuntimeDir $BASE/run
PidFile $BASE/run/httpd.pid
ErrorLog $BASE/error.log
LogLevel warn
$run_as
LoadModule mpm_event_module $MODS/mod_mpm_event.so
LoadModule authz_core_module $MODS/mod_authz_core.so
LoadModule authn_core_module $MODS/mod_authn_core.so
LoadModule authn_file_module $MODS/mod_authn_file.so
LoadModule auth_basic_module $MODS/mod_auth_basic.so
LoadModule authz_user_module $MODS/mod_authz_user.so
LoadModule dav_module $MODS/mod_dav.so
LoadModule dav_fs_module $MODS/mod_dav_fs.so
DocumentRoot $BASE/root
DavLockDB $BASE/lock/DavLock
<Directory $BASE/root>
  Require all denied
</Directory>
<Directory $BASE/root/dav>
  Dav On
  AuthType Basic
  AuthName "jizhang"
  AuthUserFile $BASE/htpasswd
  Require valid-user
</Directory>
EOF
rm -f "$BASE/run/httpd.pid"
/usr/sbin/apache2 -f "$BASE/httpd.conf" -k start
for _ in $(seq 50); do answers && exit 0; sleep 0.2; done
echo "webdav.sh: apache2 did not start, see $BASE/error.log" >&2
exit 1
